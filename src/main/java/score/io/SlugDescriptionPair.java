package score.io;

/**
 * A contest's data folder name (slug) and the contest's name.
 */
public class SlugDescriptionPair
{
	/**
	 * This is the folder name under data/, and it is compared with the current contest slug from
	 * the preferences.
	 */
	public String slug;
	public String description;
}
