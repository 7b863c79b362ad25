/*
 * Lists the three rule sets a contest can follow, with conversions to and from ordinals,
 * mnemonics, short and long names, plus the rule-specific query of whether scale is required.
 */
package score.enums;

import org.slf4j.Logger;

import score.util.ScoreLoggerFactory;

//------------------------------------------------------------------------
//
// ENUM CONSTANTS
//
//------------------------------------------------------------------------
public enum ContestRules { IMAC,F3A,TAS;
	// Statics
	private static final Logger logger = ScoreLoggerFactory.make();
	
	// Methods
	public static int getCount() {return ContestRules.values().length;}
	/**
	 * Standard means ordinal up to TAS, the last constant, so getStandardCount is 3, equal to
	 * getCount, and isStandard holds for every constant.
	 */
	public static int getStandardCount() {return TAS.ordinal()+1;}
	public boolean isStandard() { return (this.ordinal() <= TAS.ordinal()); }
	public static ContestRules fromInt(int ordinal) {
		return ContestRules.values()[ordinal];
	}	

	public char toMnemonicChar() {
		char ret_char = 0;
		switch(this) { 
			case IMAC: ret_char = 'I'; break;
			case F3A:  ret_char = 'F'; break;
			case TAS:  ret_char = 'T'; break;
		}
		return ret_char;
	}
	/**
	 * Cuts the long name to three characters: "Tucson Aerobatic Shootout" gives "Tuc", "IMAC"
	 * gives "IMA", and "F3A" comes back unchanged.
	 */
	public String toShortString() {
		int len = 3;
		String s = toLongString();
		if (s != null && s.length() > len) {
			s = s.substring(0,len);
		}
		return s;
	}
	public String toLongString() {
		String ret_val = null;
		switch(this) { 
			case IMAC: ret_val = "IMAC"; break;
			case F3A:  ret_val = "F3A"; break;
			case TAS:  ret_val = "Tucson Aerobatic Shootout"; break;
		}
		return ret_val;
	}	

	/**
	 * Matching is case-insensitive; unknown names yield null, and null input throws
	 * NullPointerException from toUpperCase.
	 */
	public static ContestRules fromString( String value ){
		switch(value.toUpperCase()) {
			case "IMAC" : return IMAC;
			case "F3A"  : return F3A;
			case "TAS"  : return TAS;
			default     : return null;
		}
	}	

	//------------------------
	// Specific Rules Methods
	//------------------------
	public boolean requiresScale() {
		// Only IMAC requires scale.
		boolean ret_val = false;
		switch(this) { 
			case IMAC: ret_val = true; break;
			case F3A:  ret_val = false; break;
			case TAS:  ret_val = false; break;
		}
		return ret_val;
	}	
	
}
