/*
 * Lists the languages a programme can be in and converts each between its position, its short code
 * and its long name; fromString accepts short and long forms, so the output of toString or
 * toLongString parses back to the same constant.
 */
package sputnik.notauscore.enums;

/**
 * Langages supportés pour les programmes figuratifs
 *
 */
public enum ProgrammeLanguages {
    ENG,
    FRA,
    ESP,
    ITA,
    DEU,
    RUS,
    NLD,
    AUS;

    public static int getCount() {
        return values().length;
    }

    /**
     * Indexes by declaration order, so 1 gives FRA and reordering the constants changes what every
     * stored number means; a value outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    public static ProgrammeLanguages fromInt(int i) {
        return ProgrammeLanguages.values()[i];
    }

    /**
     * Renvoi la chaine minifié
     * @return un abréviation du langage
     */
    @Override
    public String toString() {
        switch(this) {
            case FRA: return "FRA";
            case ESP: return "ESP";
            case ITA: return "ITA";
            case DEU: return "DEU";
            case RUS: return "RUS";
            case NLD: return "NLD";
            case AUS: return "AUS";
            case ENG:
            default: return "ENG";
        }
    }

    /**
     * Renvoi le nom long
     * @return le nom long du langage
     */
    public String toLongString() {
        // As in toString, every constant here has its own case.
        switch(this) {
            case FRA: return "Française";
            case ESP: return "Española";
            case ITA: return "Italiana";
            case DEU: return "Deutsche";
            case RUS: return "Russian";
            case NLD: return "Nederlands";
            case AUS: return "English (Aus)";
            case ENG:
            default: return "English";
        }
    }

    public static ProgrammeLanguages fromString(String s) {
        // Matching is exact and case-sensitive, and any string not listed, such as "fra" or "ENG",
        // falls to the default and yields ENG; a null argument throws NullPointerException from
        // the switch.
        switch(s) {
            case "FRA":
            case "French":
            case "Française": return FRA;
            case "ESP":
            case "Spanish":
            case "Española": return ESP;
            case "ITA":
            case "Italian":
            case "Italiana": return ITA;
            case "DEU":
            case "German":
            case "Deutsche": return DEU;
            case "RUS":
            case "Russian": return RUS;
            case "NL":
            case "NLD":
            case "Nederlands": return NLD;
            case "AUS":
            case "English (Aus)" : return AUS;

            case "English":
            default: return ENG;
        }
    }
}
