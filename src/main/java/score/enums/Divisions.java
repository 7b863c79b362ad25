/*
 * Lists eight pilot divisions, six standard ones and two custom ones whose names come from
 * Main.contestPrefs. Besides conversions to and from ordinals, mnemonics and names, it decides
 * which divisions the active contest rules allow and gives each division its scale requirement and
 * box and break penalties. Custom divisions have no mnemonic, need no scale and carry zero
 * penalties.
 */
package score.enums;

import org.slf4j.Logger;

import score.Main;
import score.util.ScoreLoggerFactory;

//-----------------------------------------------------------------------------
//
// Div Types
//
//-----------------------------------------------------------------------------
public enum Divisions { BASIC,SPORTSMAN,INTERMEDIATE,ADVANCED,UNLIMITED,INVITATIONAL,CUSTOM1,CUSTOM2;
	// STATICS
	private final static Logger logger = ScoreLoggerFactory.make();
	
	// METHODS
	public static int getCount() {return Divisions.values().length;}
	/**
	 * The six constants up to INVITATIONAL are standard, so getStandardCount is 6 while getCount
	 * is 8, and CUSTOM1 and CUSTOM2 fail isStandard.
	 */
	public static int getStandardCount() {return INVITATIONAL.ordinal()+1;}
	public boolean isStandard() { return (this.ordinal() <= INVITATIONAL.ordinal()); }
	public static Divisions fromInt(int ordinal) {
		return Divisions.values()[ordinal];
	}	
	
	public char toMnemonicChar() {
		char ret_char = 0;
		switch(this) { 
			case BASIC 		 : ret_char = 'B'; break;
			case SPORTSMAN 	 : ret_char = 'S'; break;
			case INTERMEDIATE: ret_char = 'I'; break;
			case ADVANCED 	 : ret_char = 'A'; break;
			case UNLIMITED 	 : ret_char = 'U'; break;
			case INVITATIONAL: ret_char = 'V'; break;
			// Custom divisions have no mnemonic letter and return the zero char.
			case CUSTOM1	 : ret_char = 0; break;
			case CUSTOM2 	 : ret_char = 0; break;
		}
		return ret_char;
	}
	/**
	 * Takes the first three letters of the long name, e.g. "Intermediate" gives "Int"; custom
	 * names of three characters or fewer pass through whole, and a null custom name stays null.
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
			case BASIC 		 : ret_val = "Basic"; break;
			case SPORTSMAN 	 : ret_val = "Sportsman"; break;
			case INTERMEDIATE: ret_val = "Intermediate"; break;
			case ADVANCED 	 : ret_val = "Advanced"; break;
			case UNLIMITED 	 : ret_val = "Unlimited"; break;
			case INVITATIONAL: ret_val = "Invitational"; break;
			// Custom names are read from the contest preferences on each call, using zero-based
			// indexes 0 and 1.
			case CUSTOM1	 : ret_val = Main.contestPrefs.getCustomDivName(0); break;
			case CUSTOM2	 : ret_val = Main.contestPrefs.getCustomDivName(1); break;
		}
		return ret_val;
	}	

	public static Divisions fromString( String value ){
		value = value.toUpperCase();
		if (value.equals("BASIC")){ 
			return BASIC; 
		}else if (value.equals("SPORTSMAN")){ 
			return SPORTSMAN; 
		}else if (value.equals("INTERMEDIATE")){ 
			return INTERMEDIATE; 
		}else if (value.equals("ADVANCED")){ 
			return ADVANCED; 
		}else if (value.equals("UNLIMITED")){ 
			return UNLIMITED; 
		}else if (value.equals("INVITATIONAL")){ 
			return INVITATIONAL; 
		}else if (value.equals("CUSTOM0")){ 
			return CUSTOM1;
		}else if (value.equals("CUSTOM1")){ 
			return CUSTOM2; 
		}else{ 
			return null; 
		}
	}
	
	//-------------------
	// Rules Specifics
	//-------------------
	public static Divisions getFirstAllowed() {
		// Scans in ordinal order against the current rules: under IMAC the result is BASIC, under
		// F3A or TAS it is SPORTSMAN; null only if no division passes.
		for (int i=0;i<Divisions.getCount();i++) {
			if (Divisions.fromInt(i).isAllowed()) {
				return Divisions.fromInt(i);
			}
		}
		return null;
	}
	public boolean isAllowed() {
		// Reads the rules from Main.contestPrefs on every call, so the answer follows any change
		// to the contest rules.
		return isAllowedByRules(Main.contestPrefs.getContestRules());
	}
	public boolean isAllowedByRules(ContestRules rules) {
		// Every division starts allowed and each rule set only removes some: IMAC drops
		// INVITATIONAL; TAS and F3A drop BASIC and both custom divisions. A null rules argument
		// throws NullPointerException at the switch.
		boolean allowed = true;
		switch(rules) {
			case IMAC:
				if (this.equals(Divisions.INVITATIONAL)) { allowed = false; }
				break;
			case TAS:
				if (this.equals(Divisions.BASIC)) {
					allowed = false;
				}
				if (this.equals(Divisions.CUSTOM1)) {
					allowed = false;
				}
				if (this.equals(Divisions.CUSTOM2)) {
					allowed = false;
				}
				break;
			case F3A:
				if (this.equals(Divisions.BASIC)) {
					allowed = false;
				}
				if (this.equals(Divisions.CUSTOM1)) {
					allowed = false;
				}
				if (this.equals(Divisions.CUSTOM2)) {
					allowed = false;
				}
				break;
		}
		return allowed;
	}
	public boolean requiresScale() {
		// Every standard division except BASIC requires scale; BASIC and the custom divisions fall
		// to the default of false.
		boolean ret_val = false;
		switch(this) { 
			case SPORTSMAN 	 	: ret_val = true; break;
			case INTERMEDIATE	: ret_val = true; break;
			case ADVANCED 		: ret_val = true; break;
			case UNLIMITED 		: ret_val = true; break;
			case INVITATIONAL 	: ret_val = true; break;
			default				: ret_val = false;
		}
		return ret_val;
	}	
	public double getBoxPenalty() {
		// Rises by 2 per standard division, from 2 for BASIC to 12 for INVITATIONAL; custom
		// divisions keep 0.
		double ret_val = 0;
		switch(this) { 
			case BASIC 			: ret_val =  2; break;
			case SPORTSMAN 	 	: ret_val =  4; break;
			case INTERMEDIATE	: ret_val =  6; break;
			case ADVANCED 		: ret_val =  8; break;
			case UNLIMITED 		: ret_val = 10; break;
			case INVITATIONAL 	: ret_val = 12; break;
		}
		return ret_val;
	}
	public double getBreakPenalty() {
		// Runs 10, 20, 40, 70, 100 and 140 from BASIC to INVITATIONAL; custom divisions keep 0.
		double ret_val = 0;
		switch(this) { 
			case BASIC 			: ret_val =  10; break;
			case SPORTSMAN 	 	: ret_val =  20; break;
			case INTERMEDIATE	: ret_val =  40; break;
			case ADVANCED 		: ret_val =  70; break;
			case UNLIMITED 		: ret_val = 100; break;
			case INVITATIONAL 	: ret_val = 140; break;
		}
		return ret_val;
	}

}
