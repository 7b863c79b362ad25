package score.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * An input field for a whole number between a minimum and a maximum. Only digits can be typed, no
 * more of them than the maximum has.
 */
@SuppressWarnings("serial")
public class InputFieldInt extends InputField
{
    /**
     * @param columns width of the field in characters
     * @param initial value shown at first
     * @param min smallest value returned by getValue
     * @param max largest value returned by getValue
     * @param showZero false to show a zero as an empty field
     */
    public InputFieldInt(int columns, int initial, int min, int max, boolean showZero)
    {
        super(columns);
        this.min = min;
        this.max = max;
        this.showZero = showZero;
        // The length limit is the number of digits in max. With max 100, up to 3 digits can be
        // typed, so 999 is accepted and getValue holds it to 100.
        final int maxLength = String.valueOf(max).length();
        ((PlainDocument)getDocument()).setDocumentFilter(new DocumentFilter()
        {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                    throws BadLocationException
            {
                // An insert is a replace of zero characters, so one test covers both.
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException
            {
                String old = fb.getDocument().getText(0, fb.getDocument().getLength());
                // The test applies to the whole text as it would be after the edit. Inserting "3"
                // at offset 1 of "12" gives "132".
                String result = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
                // Anything but digits, or too long a number, is refused.
                if (result.length() <= maxLength && result.matches("\\d*"))
                {
                    // The bypass writes without calling this filter again.
                    fb.replace(offset, length, text, attrs);
                }
            }
        });
        // This runs after the filter is installed, so the initial value is tested too. A negative
        // or too long initial value is refused and leaves the field empty.
        setValue(initial);
    }

    /**
     * The number in the field, held to the range; an empty field counts as zero.
     */
    public int getValue()
    {
        int value = 0;
        try
        {
            // An empty field fails to parse and counts as zero.
            value = Integer.parseInt(getText().trim());
        }
        catch (NumberFormatException e)
        {
            // empty: zero
        }
        // With min 1 and max 20, "35" gives 20 and an empty field gives 1.
        return Math.max(min, Math.min(max, value));
    }

    public void setValue(int value)
    {
        // A hidden zero reads back as zero, before it is held to min.
        setText(value == 0 && !showZero ? "" : String.valueOf(value));
    }

    private final int min;
    private final int max;
    private final boolean showZero;
}
