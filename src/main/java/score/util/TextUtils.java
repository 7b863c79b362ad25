package score.util;

import org.slf4j.Logger;

/**
 * Text utilities.
 */
public class TextUtils
{
    /**
     * Classes: alpha [A-Za-z]
     */
    public static boolean isAlpha(char c)
    {
        // ASCII letters only; accented and other non-ASCII letters give false.
        return ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'));
    }

    /**
     * Classes: Digit [0-9]
     */
    public static boolean isDigit(char c)
    {
        return (c >= '0') && (c <= '9');
    }

    /**
     * Classes: alpha as above, digit as above.
     * NOTE: Neither space nor cntrl is alpha nor digit.
     */
    public static boolean isAlnum(char c)
    {
        return isAlpha(c) || isDigit(c);
    }

    /**
     * Classes: graph [ <excl mark> - <tilde> ]
     * space and cntrl are not graphic
     */
    public static boolean isGraph(char c)
    {
        // Printable ASCII from 0x21 to 0x7E; space, control characters and non-ASCII give false.
        return (c > ' ') && (c <= '~');
    }

    public static boolean isPunct(char c)
    {
        return isGraph(c) && (!isAlnum(c));
    }

    /**
     * A count of zero or less gives an empty string.
     */
    public static String repeat(String s, int count)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Turns spaces into newlines so that no line runs past column, where a break is possible. For
     * example, wrap("aaa bbb ccc", 5) gives "aaa\nbbb\nccc".
     */
    public static String wrap(String s, int column)
    {
        if (s.length() <= column)
        {
            return s;
        }
        StringBuilder sb = new StringBuilder(s);
        int index = column;
        boolean okay = true;

        // Stops when a segment holds no space to break at. Any text after that is left as it is,
        // even past column.
        while ((index < sb.length()) && okay)
        {
            okay = false;
            while ((index >= 0) && (sb.charAt(index) != ' ') && (sb.charAt(index) != '\n'))
            {
                index--;
            }
            // Stopping on an existing '\n' ends wrapping; the text after that newline is not
            // rewrapped.
            if ((index >= 0) && (sb.charAt(index) == ' '))
            {
                sb.setCharAt(index, '\n');
                okay = true;
                // The next search starts column + 1 characters past the break, just after a full
                // line that follows the newline.
                index = index + column + 1;
            }
        }
        return sb.toString();
    }

    /**
     * Returns available languages.  By API contract, this
     * routine must return a MUTABLE COPY of the array.
     */
    public static String[] getSupportedLanguages()
    {
        // A new array is built on every call, so callers may change it.
        return new String[]{"Dutch", "English", "French", "German", "Italian", "Japanese", "Portuguese", "Spanish",
                "Swedish", "Turkish", "Russian", "Australian"};
    }

    /**
     * Converts ISO639-1 (2 character) language name to ISO639-2 (3 character) Language name.
     * @param lang Input language name.
     * @return converted language name.
     */
    public static String ISO639_1ToISO639_2(String lang)
    {
        // Unknown codes, including "EN", map to "eng". lang must not be null.
        switch (lang.toUpperCase())
        {
            case "JA": return "jpn";
            case "SV": return "swe";
            case "TR": return "tur";
            case "DE": return "deu";
            case "PT": return "por";
            case "ES": return "spa";
            case "IT": return "ita";
            case "FR": return "fra";
            case "NL": return "nld";
            default:
            case "EN": return "eng";
        }
    }

    /**
     * Converts ISO639-2 (3 character) language name to ISO639-1 (2 character) Language name.
     * @param lang Input language name.
     * @return converted language name.
     */
    public static String ISO639_2ToISO639_1(String lang)
    {
        switch (lang.toUpperCase())
        {
            case "JPN": return "ja";
            case "SWE": return "sv";
            case "TUR": return "tr";
            case "DEU": return "de";
            case "POR": return "pt";
            case "ESP": // fallthrough
            case "SPA": return "es";
            case "ITA": return "it";
            case "FRA": return "fr";
            case "NLD": return "nl";
            case "RUS": return "ru";
            // Anything unrecognised maps to "en".
            default:
            case "AUS": // fallthrough
            case "ENG": return "en";
        }
    }

    /**
     * Converts language to ISO639 (2 or 3 character) name.
     * @param lang Input language name.
     * @param sendPartOne boolean true if desired 2 character name, false if desire 3 character name
     * @return converted language name.
     */
    public static String langToISO639(String lang, boolean sendPartOne)
    {
        // Names not listed, such as "Australian", fall through to English.
        switch (lang.toUpperCase())
        {
            case "JAPANESE": return sendPartOne ? "ja" : "jpn";
            case "SWEDISH": return sendPartOne ? "sv" : "swe";
            case "TURKISH": return sendPartOne ? "tr" : "tur";
            case "GERMAN": return sendPartOne ? "de" : "deu";
            case "SPANISH": return sendPartOne ? "es" : "spa";
            case "PORTUGUESE": return sendPartOne ? "pt" : "por";
            case "ITALIAN": return sendPartOne ? "it" : "ita";
            case "FRENCH": return sendPartOne ? "fr" : "fra";
            case "DUTCH": return sendPartOne ? "nl" : "nld";
            case "RUSSIAN": return sendPartOne ? "ru" : "rus";
            default:
            case "ENGLISH": return sendPartOne ? "en" : "eng";
        }    }

    /**
     * Converts ISO639 2 letter language names to local names.
     * @param lang Input language name.
     * @return converted language name.
     */
    public static String ISO639ToLang(String lang)
    {
        switch (lang.toUpperCase())
        {
            case "JA": return "Japanese";
            case "SV": return "Swedish";
            case "TR": return "Turkish";
            case "PT": return "Portuguese";
            case "ES": return "Spanish";
            case "DE": return "German";
            case "IT": return "Italian";
            case "FR": return "French";
            case "RU": return "Russian";
            case "NL": return "Dutch";
            // Unknown codes give "English".
            default:
            case "EN": return "English";
        }
    }

    private static final Logger logger = ScoreLoggerFactory.make();
}
