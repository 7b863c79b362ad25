package score.ui;

import javax.swing.JToggleButton;

import score.enums.Types;

/**
 * Base of the framed panels that offer one button per value of an enumeration (types, classes,
 * connection types). The subclass fills in the buttons, indexed by the enum ordinal.
 */
@SuppressWarnings("serial")
public class EnumPanel extends GblPanel
{
    /**
     * How the buttons of a panel behave: all radio buttons (one choice), all check boxes (any
     * choices), or a mix of both.
     */
    public enum ControlTypes
    {
        RADIO, CHECKBOX, MIX
    }

    /**
     * @param label title of the panel's frame
     */
    protected EnumPanel(String label)
    {
        super(label);
    }

    /** Mark or unmark the button of one type. */
    public void setSelected(Types types, boolean state)
    {
        // The button array must be in Types order, because the ordinal is used as the index. A
        // panel without buttons throws here.
        buttons[types.ordinal()].setSelected(state);
    }

    /**
     * The value of the first selected button, or null when none is selected; subclasses return
     * their own enumeration.
     */
    public Object getValue()
    {
        // The base class has no enumeration of its own.
        return null;
    }

    /** Whether the button of one type is selected. */
    public boolean getValue(Types types)
    {
        return buttons[types.ordinal()].isSelected();
    }

    /** Enabling or disabling the panel does the same to its buttons. */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Panels without buttons leave the array null.
        if (buttons != null)
        {
            for (JToggleButton button : buttons)
            {
                button.setEnabled(enabled);
            }
        }
    }

    /** One button per enum value, indexed by ordinal; null for panels without buttons. */
    protected JToggleButton[] buttons;
}
