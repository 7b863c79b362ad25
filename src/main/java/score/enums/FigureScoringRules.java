package score.enums;

/**
 * How the score of a figure may be graded: halves, whole points or tenths, from 0 to 10.
 * The first constant is the default rule: figures are scored in half points; FlightView numbers
 * only the rows scored in halves or tenths.
 */
public enum FigureScoringRules { HALF,WHOLE,TENTHS;

	/**
	 * @param whole whole part of a score.
	 * @param frac tenths of a score (0-9).
	 * @return a message when the score is not valid under this rule, null when it is.
	 */
	public String errorFor(int whole, int frac) {
		// This range check applies to every rule. 10 is valid only as 10.0, so (10, 5) and (9, 10)
		// are both rejected.
		if (whole < 0 || whole > 10 || frac < 0 || frac > 9 || (whole == 10 && frac != 0))
			return "score must be between 0 and 10";
		switch(this) { 
			// Only .0 and .5 are allowed: 7.5 passes, 7.3 does not.
			case HALF  : if (frac != 0 && frac != 5) return "score must be in half points"; break;
			case WHOLE : if (frac != 0) return "score must be a whole number"; break;
			case TENTHS: break;
		}
		return null;
	}
	public String label() {
		String ret_val = null;
		switch(this) { 
			case HALF  : ret_val = "Half"; break;
			case WHOLE : ret_val = "Whole"; break;
			case TENTHS: ret_val = "Tenths"; break;
		}
		return ret_val;
	}
	public String toolTip() {
		String ret_val = null;
		switch(this) { 
			case HALF  : ret_val = "Scored in half points"; break;
			case WHOLE : ret_val = "Scored in whole points"; break;
			case TENTHS: ret_val = "Scored in tenths of a point"; break;
		}
		return ret_val;
	}
}
