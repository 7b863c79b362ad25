/*
 * Enumerates the two connection kinds and converts them to and from ordinals, one-letter
 * mnemonics, display names and case-insensitive names. Parsing returns null for unknown names
 * rather than throwing.
 */
package score.enums;

import org.slf4j.Logger;

import score.util.ScoreLoggerFactory;

public enum Connections {
	FLIGHTLINE,
	NOTAUSCORE;
	
	/* ===========================================================================
	    PRIVATE
	   =========================================================================== */
	private final static Logger logger = ScoreLoggerFactory.make();
	
	/* ===========================================================================
	    PUBLIC
	   =========================================================================== */
	public static int getCount() {
		return Connections.values().length;
	}
	/**
	 * Indexes values(), so only 0 and 1 are valid; any other ordinal throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Connections fromInt(int ordinal) {
		return Connections.values()[ordinal];
	}
	public char toMnemonicChar() {
		switch(this) { 
			case FLIGHTLINE: return 'F';
			case NOTAUSCORE: return 'N';
		}
		// Reached only if a constant is added without a case above.
		return 'N';
	}
	public String toString(){
		switch(this) { 
			case FLIGHTLINE: return "Flightline";
			case NOTAUSCORE: return "NotauScore";
		}
		return null;
	}
	/**
	 * Upper-cases first, so toString output round-trips, e.g. "NotauScore" becomes "NOTAUSCORE"; a
	 * null argument throws NullPointerException.
	 */
	public static Connections fromString( String value ){
		value = value.toUpperCase();
		if (value.equals("FLIGHTLINE")){ 
			return FLIGHTLINE; 
		}else if (value.equals("NOTAUSCORE")){ 
			return NOTAUSCORE; 
		}else{ 
			return null; 
		}
	}
	
	
}
