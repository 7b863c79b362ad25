/*
 * Lays out a channel field with a spread-spectrum check box under it, and keeps the field disabled
 * while the box is ticked. User clicks reach the box's action listener; values loaded through
 * setSpreadSpectrum set the field's state directly.
 */
package score.view.pilot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import score.ui.GblPanel;
import score.ui.InputFieldInt;

/**
 * The pilot's radio: a channel number, or spread spectrum, which has no channel.
 */
@SuppressWarnings("serial")
public class FrequencyPanel extends GblPanel
{
    public FrequencyPanel()
    {
        super("Frequency");
        add(new JLabel("Channel: "), 0, 0);
        add(freqInput, 1, 0);
        // The check box spans both columns, under the label and the field.
        add(spreadSpectrumCheckBox, 0, 1, 2, 1);
        spreadSpectrumCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                freqInput.setEnabled(!spreadSpectrumCheckBox.isSelected());
            }
        });
    }

    public int getChannel()
    {
        // Returns what the field holds even while spread spectrum is ticked; read
        // getSpreadSpectrum to know whether it applies.
        return freqInput.getValue();
    }

    public void setChannel(int channel)
    {
        freqInput.setValue(channel);
    }

    public boolean getSpreadSpectrum()
    {
        return spreadSpectrumCheckBox.isSelected();
    }

    /** The channel field is disabled for spread spectrum. */
    public void setSpreadSpectrum(boolean spreadSpectrum)
    {
        spreadSpectrumCheckBox.setSelected(spreadSpectrum);
        // setSelected fires no action event, so the listener never runs here and the field's state
        // must be set by hand.
        freqInput.setEnabled(!spreadSpectrum);
    }

    /** Channel number; blank for none. */
    final InputFieldInt freqInput = new InputFieldInt(3, 0, 0, 999, false);
    private final JCheckBox spreadSpectrumCheckBox = new JCheckBox("Spread Spectrum (2.4 GHz)");
}
