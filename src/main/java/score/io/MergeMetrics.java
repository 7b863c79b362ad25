package score.io;

/**
 * What a merge of one collection into another did (or would do, on a dry run).
 */
public class MergeMetrics
{
	/** Records that the incoming collection replaces. */
	public int replaceCount;
	/** Records that are changed to make room for incoming ones. */
	public int updateCount;
}
