package score.ui;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import org.slf4j.Logger;

import score.enums.Divisions;
import score.util.ScoreLoggerFactory;

/**
 * This class creates and manages the collection of JCheckBox and/or JRadioButton
 * controls used for the determination of which divisions a pilot participates
 * in.
 */
public class DivisionPanel extends EnumPanel
{
    /**
     * Constructor
     * @param labelPrefix Identifying string to be used so pilot can know what
     *              this control is used for and in any error messages.
     * @param controlType How this control is being used: radio buttons,
     *              check boxes, or a mix of both.
     */
    public DivisionPanel(String labelPrefix, ControlTypes controlType)
    {
        super(labelPrefix + "Class");
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Create the buttons
        buttons = new JToggleButton[Divisions.getCount()];
        for (int i = 0; i < buttons.length; ++i)
        {
            Divisions div = Divisions.fromInt(i);
            if (controlType == ControlTypes.RADIO)
            {
                // In radio mode every division is exclusive through a single shared group.
                buttons[i] = new JRadioButton(div.toLongString());
                group.add(buttons[i]);
            }
            else if (controlType == ControlTypes.CHECKBOX)
            {
                buttons[i] = new JCheckBox(div.toLongString());
            }
            else // Mixed solution - single standard, multiple other
            {
                // In mixed mode the first getStandardCount divisions are mutually exclusive
                // radios, and the rest are independent check boxes.
                if (i < Divisions.getStandardCount())
                {
                    buttons[i] = new JRadioButton(div.toLongString());
                    group.add(buttons[i]);
                }
                else
                {
                    buttons[i] = new JCheckBox(div.toLongString());
                }
            }

            // Add it to the panel
            add(buttons[i], 0, i);
            char mc = div.toMnemonicChar();
            // A null character means the division has no mnemonic.
            if (mc != '\0')
            {
                buttons[i].setMnemonic(mc);
            }
        }

        // The buttons are created for every division, and those not allowed are then hidden rather
        // than left out.
        setVisibilityOfDivisions();
    }

    /**
     * Mark or unmark a single division
     * @param division The division which we're selecting/unselecting
     * @param state True to select the division; false to unselect it
     */
    public void setSelected(Divisions division, boolean state)
    {
        int i = division.ordinal();
        // Ordinals at or beyond getCount have no button and are ignored.
        if (i < Divisions.getCount())
        {
            // A radio button in the group can only be unselected by clearing the group.
            if (!state && group.isSelected(buttons[i].getModel()))
                group.clearSelection();
            buttons[i].setSelected(state);
        }
    }

    //--------------------------------------------------------------------------

    /**
     * Show only the divisions which are allowed, and hide the rest.
     */
    public void setVisibilityOfDivisions()
    {
        for (int i = 0; i < buttons.length; ++i)
        {
            Divisions div = Divisions.fromInt(i);
            // A hidden button keeps its selected state, so getValue can still report a division
            // that is not shown.
            if (div.isAllowed())
            {
                buttons[i].setVisible(true);
            }
            else
            {
                logger.debug("Hiding division " + div.toLongString());
                buttons[i].setVisible(false);
            }
        }
        repaint();
    }

    /**
     * Get an indication of which division an entrant flies
     * @return Divisions enum of which division the pilot's participating in,
     *         or null if none is chosen. Note that if multiple were to get
     *         selected, only the topmost one is returned.
     */
    public Divisions getValue()
    {
        // Buttons are scanned in ordinal order, so when several are selected the lowest ordinal is
        // returned.
        for (int i = 0; i < buttons.length; ++i)
        {
            if (buttons[i].isSelected())
            {
                return Divisions.fromInt(i);
            }
        }

        return null;
    }

    public boolean getValue(Divisions divisions)
    {
        // Guard against an ordinal beyond the buttons we created
        int i = divisions.ordinal();

        if (i < buttons.length)
        {
            return buttons[i].isSelected();
        }

        return false;
    }

    /** Private storage */
    private static final Logger logger = ScoreLoggerFactory.make();
    private final ButtonGroup group = new ButtonGroup();
}
