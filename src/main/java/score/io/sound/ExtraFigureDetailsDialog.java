package score.io.sound;

import java.util.Objects;

import javax.swing.JLabel;

import org.slf4j.Logger;

import score.Main;
import score.core.Sequence;
import score.ui.BaseOptionsDialog;
import score.ui.GblPanel;
import score.ui.InputField;
import score.util.ScoreLoggerFactory;

/**
 * Edits the spoken description of one figure of the current sequence: the text that is turned
 * into the figure's audio file and sent with the FlightLine upload.
 */
@SuppressWarnings("serial")
public class ExtraFigureDetailsDialog extends BaseOptionsDialog
{
    private ExtraFigureDetailsDialog(Sequence sequence, int index, String spoken)
    {
        // The title numbers figures from 1, while the index counts from 0.
        super("Figure " + (index + 1) + " Details");
        spokenText.setText(spoken);
        spokenText.addFocusListener(this);
        spokenText.addKeyListener(this);

        GblPanel panel = new GblPanel();
        panel.add(new JLabel("Description: "), 0, 0);
        panel.add(new JLabel(sequence.getFigureDescription(index)), 1, 0);
        panel.add(new JLabel("Spoken text: "), 0, 1);
        panel.add(spokenText, 1, 1);
        setCoreContent(panel);
    }

    /**
     * Show the dialog for a figure of the current sequence and keep its spoken text on OK.
     * @param figure the figure's index (0-based), as the detail button's action command holds it
     */
    public static void showDialog(String figure)
    {
        Sequence sequence = Main.sequences.getCurrentRecord();
        if (sequence == null)
        {
            // With no current sequence there is nothing to edit, so no dialog is shown.
            return;
        }
        // A non-numeric action command throws NumberFormatException.
        int index = Integer.parseInt(figure);
        // A null spoken text is shown as "" and is compared as "" below. OK on an empty field
        // therefore stores nothing.
        String spoken = Objects.toString(sequence.getFigureSpokenDescription(index), "");
        ExtraFigureDetailsDialog dlg = new ExtraFigureDetailsDialog(sequence, index, spoken);
        dlg.setVisible(true);
        // Only a changed text is kept, so an unchanged OK neither dirties the sequence nor creates the figure.
        if (dlg.close == CLOSE_OK && !dlg.spokenText.getText().equals(spoken))
        {
            logger.debug("Spoken text of figure " + (index + 1) + ": " + dlg.spokenText.getText());
            sequence.setFigureSpokenDescription(index, dlg.spokenText.getText());
        }
        // The dialog is disposed only after its text has been read.
        dlg.dispose();
    }

    @Override
    protected boolean okayToClose()
    {
        // Any text is accepted, including an empty one.
        return true;
    }

    private static final Logger logger = ScoreLoggerFactory.make();
    private final InputField spokenText = new InputField(30);
}
