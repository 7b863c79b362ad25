package score.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner that wraps around: stepping past the last value gives the first, and back from the
 * first gives the last. A right-click offers all the values in a menu.
 */
@SuppressWarnings("serial")
public class RolloverSpinner extends JSpinner
{
    /** Spins over the numbers from min to max. */
    public RolloverSpinner(int min, int max)
    {
        super(new SpinnerNumberModel(min, min, max, 1)
        {
            @Override
            public Object getNextValue()
            {
                Object next = super.getNextValue();
                // The model returns null past the end, which becomes a wrap. From 1 to 5, the
                // value after 5 is 1 and the one before 1 is 5.
                return next == null ? getMinimum() : next;
            }

            @Override
            public Object getPreviousValue()
            {
                Object previous = super.getPreviousValue();
                return previous == null ? getMaximum() : previous;
            }
        });
        // There are max - min + 1 values: 3 to 7 gives 5. They are boxed as Integer to match the
        // model, so choosing one from the menu sets an equal value.
        Object[] values = new Object[max - min + 1];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = min + i;
        }
        buildPopup(values);
    }

    /** Spins over the given texts. */
    public RolloverSpinner(String[] values)
    {
        super(new SpinnerListModel(values)
        {
            @Override
            public Object getNextValue()
            {
                Object next = super.getNextValue();
                // The same wrap applies to texts: after the last comes the first.
                return next == null ? getList().get(0) : next;
            }

            @Override
            public Object getPreviousValue()
            {
                Object previous = super.getPreviousValue();
                return previous == null ? getList().get(getList().size() - 1) : previous;
            }
        });
        buildPopup(values);
    }

    /**
     * The number shown, or for a spinner of texts the position of the text shown.
     */
    public int getIntValue()
    {
        if (getModel() instanceof SpinnerNumberModel)
        {
            return (Integer)getValue();
        }
        // This is -1 if the shown value is not in the list.
        return getIndex();
    }

    /**
     * Show a number, or for a spinner of texts the text at that position.
     */
    public void setIntValue(int value)
    {
        if (getModel() instanceof SpinnerNumberModel)
        {
            setValue(value);
        }
        else
        {
            // value must be a valid position in the list, or this throws.
            setValue(((SpinnerListModel)getModel()).getList().get(value));
        }
    }

    /** For a spinner of texts, the position (from 0) of the text shown among all the texts. */
    public int getIndex()
    {
        return ((SpinnerListModel)getModel()).getList().indexOf(getValue());
    }

    /**
     * The right-click menu holds every value; choosing one shows it. The editor and the arrow
     * buttons inherit the menu from the spinner.
     */
    private void buildPopup(Object[] values)
    {
        JPopupMenu popup = new JPopupMenu();
        for (final Object choice : values)
        {
            JMenuItem item = new JMenuItem(String.valueOf(choice));
            item.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Each menu item keeps its own value.
                    setValue(choice);
                }
            });
            popup.add(item);
        }
        // The editor's text field must take the spinner's menu explicitly. This cast assumes the
        // spinner keeps its default editor.
        setComponentPopupMenu(popup);
        ((JSpinner.DefaultEditor)getEditor()).getTextField().setInheritsPopupMenu(true);
    }
}
