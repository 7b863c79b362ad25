package score.ui;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A framed pair of spinners choosing a range from 1 to a maximum, such as the rounds a sequence
 * or a report covers. At first the whole range is chosen.
 */
@SuppressWarnings("serial")
public class RangePanel extends GblPanel
{
    /**
     * @param label title of the frame
     * @param max largest value either end of the range can take
     */
    public RangePanel(String label, int max)
    {
        super(label);
        // max must be at least 1, or the model refuses a range whose value lies outside it.
        minSpinner = new JSpinner(new SpinnerNumberModel(1, 1, max, 1));
        // The two spinners are independent, so From can be set above To. Callers must allow for
        // that.
        maxSpinner = new JSpinner(new SpinnerNumberModel(max, 1, max, 1));
        add(new JLabel("From: "), 0, 0);
        add(minSpinner, 1, 0);
        add(new JLabel("  To: "), 2, 0);
        add(maxSpinner, 3, 0);
    }

    public int getMin()
    {
        // The models were built with ints, so the values are Integers.
        return (Integer)minSpinner.getValue();
    }

    public void setMin(int min)
    {
        minSpinner.setValue(min);
    }

    public int getMax()
    {
        return (Integer)maxSpinner.getValue();
    }

    public void setMax(int max)
    {
        maxSpinner.setValue(max);
    }

    private final JSpinner minSpinner;
    private final JSpinner maxSpinner;
}
