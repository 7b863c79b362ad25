package score.core;

import org.slf4j.Logger;

import score.enums.FigureScoringRules;
import score.util.ScoreLoggerFactory;

/**
 * Represents a figure being performed in a sequence. Note that this
 * is one hierarchy below the Sequence class.
 *
 */
class SequenceFigure
{
	/**
	 * Default constructor.
	 */
	public SequenceFigure()
	{
		reset();
	}
	
	/**
	 * Resets the K factor, description and scoring rule back to their initial defaults.
	 */
	public void reset()
	{
		// The short and spoken descriptions are not reset here, so they stay null on a new figure
		// until set.
		kFactor = 0;
		description = "";
		// The first enum constant is the default scoring rule.
		rule = FigureScoringRules.values()[0];
	}
	
	
	/**
	 * "Copy" constructor
	 * 
	 * @param other SequenceFigure object to copy fields from.
	 */
	public SequenceFigure(SequenceFigure other)
	{
		// Fields are copied by value; strings are immutable, so the two figures share no
		// changeable state.
		kFactor = other.kFactor;
		description = other.description;
		shortDescription = other.shortDescription;
		spokenDescription = other.spokenDescription;
		rule = other.rule;
	}

	
	/**
	 * Get the K factor for the figure defined for the sequence.
	 * @return the K factor.
	 */
	public int getKFactor()
	{
		return kFactor;
	}

	
	/**
	 * Set the K factor for the figure defined for the sequence.
	 * @param kFactor
	 */
	public void setKFactor(int kFactor)
	{
		this.kFactor = kFactor;
	}
	
	
	/**
	 * Long version of the figure description, such as "Double Loop".
	 */
	public String getDescription()
	{
		return description;
	}
	
	
	/**
	 * Long version of the figure description, such as "Double Loop".
	 * @param description
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	
	/**
	 * Short version of the the figure description, if any, such as "DblLP".
	 */
	public String getShortDescription()
	{
		return shortDescription;
	}


	/**
	 * Short version of the the figure description, if any, such as "DblLP".
	 * @param shortDescription
	 */
	public void setShortDescription(String shortDescription)
	{
		this.shortDescription = shortDescription;
	}
	
	
	/**
	 * Spoken version of the the figure description, if any.
	 */
	public String getSpokenDescription()
	{
		return spokenDescription;
	}

	

	/**
	 * Spoken version of the the figure description, if any.
	 * @param spokenDescription
	 */
	public void setSpokenDescription(String spokenDescription)
	{
		this.spokenDescription = spokenDescription;
	}


	
	/**
	 * Get the scoring rule to apply to this figure when a judge gives the K factor
	 * scores.
	 * @return the scoring rule.
	 */
	public FigureScoringRules getScoringRule()
	{
		return rule;
	}

	
	
	/**
	 * Set the scoring rule to apply to this figure when a judge gives the K factor
	 * scores.
	 * @param rule
	 */
	public void setScoringRule(FigureScoringRules rule)
	{
		this.rule = rule;
	}
	
	private static final Logger logger = ScoreLoggerFactory.make();

	/**
	 * K factor is a plain int; no range is enforced here.
	 */
	private int kFactor;	// scale value of this figure
	private String description;	// long description, eg "Double Loop"
	private String shortDescription; // short description, eg "DblLP"
	private String spokenDescription; // spoken description
	private FigureScoringRules rule;	// scoring rule for this figure
}
