package score.enums;

//-----------------------------------------------------------------------------
//
// Flight Types
//
//-----------------------------------------------------------------------------
public enum Types { KNOWN,UNKNOWN,FREESTYLE;

	// METHODS
	public static int getCount() {return Types.values().length;}
	/**
	 * Throws for an out-of-range ordinal; ordinals follow declaration order.
	 */
	public static Types fromInt(int ordinal) {
		return Types.values()[ordinal];
	}
	/**
	 * The value is the declaration ordinal, so reordering the constants changes every constant's
	 * int.
	 */
	public int toInt() {return this.ordinal();}

	/**
	 * 'N' for unknown, as 'U' is taken by the Unlimited division in the same dialogs.
	 */
	public char toMnemonicChar() {
		// 0 is returned only for a constant that has no case below.
		char ret_char = 0;
		switch(this) { 
			case KNOWN 	 : ret_char = 'K'; break;
			case UNKNOWN : ret_char = 'N'; break;
			case FREESTYLE: ret_char = 'F'; break;
		}
		return ret_char;
	}
	public String toShortString() {
		// The first three letters of the long name: "Kno", "Unk", "Fre".
		return toLongString().substring(0,3);
	}
	public String toLongString() {
		String ret_val = null;
		switch(this) { 
			case KNOWN 	 : ret_val = "Known"; break;
			case UNKNOWN : ret_val = "Unknown"; break;
			case FREESTYLE: ret_val = "Freestyle"; break;
		}
		return ret_val;
	}

	/**
	 * Freestyle sequences are shared by all divisions.
	 */
	public boolean isDivisionSpecific() { return (this != FREESTYLE); }

	/**
	 * Only unknown rounds are flown as several sequences ("R1 S2").
	 */
	public boolean hasSequences() { return (this == UNKNOWN); }
}
