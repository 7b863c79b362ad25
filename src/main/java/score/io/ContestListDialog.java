package score.io;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import score.Main;
import score.ui.BaseOptionsDialog;
import score.ui.GblPanel;
import score.util.Popup;

/**
 * Modal dialog listing the contests found in the data folder, for the user to pick one. After
 * setVisible(true) returns, choice holds the position of the chosen contest in the list given,
 * or -1 when the dialog was cancelled.
 */
@SuppressWarnings("serial")
public class ContestListDialog extends BaseOptionsDialog
{
    public ContestListDialog(ArrayList<SlugDescriptionPair> slugs)
    {
        super("Switch to Different Contest");

        String[] lines = new String[slugs.size()];
        // Stays -1 when the current contest is not in the list, so nothing starts selected.
        int current = -1;
        for (int i = 0; i < lines.length; i++)
        {
            SlugDescriptionPair pair = slugs.get(i);
            // For example, "Club Contest   (data/club)".
            lines[i] = pair.description + "   (data/" + pair.slug + ")";
            if (pair.slug.equals(Main.appPrefs.getCurrentContestSlug()))
            {
                current = i;
            }
        }
        list = new JList<String>(lines);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Shows between 5 and 15 rows: 3 contests still get 5 rows, and 40 get 15 rows with a
        // scroll bar.
        list.setVisibleRowCount(Math.min(Math.max(lines.length, 5), 15));
        list.setSelectedIndex(current);
        // Enter and Escape work in the list too; a double-click chooses the contest.
        list.addKeyListener(this);
        list.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    okHandler();
                }
            }
        });

        GblPanel panel = new GblPanel();
        panel.add(new JLabel("Choose the contest to switch to:"), 0, 0);
        panel.addFill(new JScrollPane(list), 0, 1);
        setCoreContent(panel);
    }

    @Override
    protected boolean okayToClose()
    {
        // Pressing OK with nothing selected keeps the dialog open instead of closing without a
        // choice.
        if (list.getSelectedIndex() < 0)
        {
            Popup.message(Popup.Level.INFO, "Select a contest, or Cancel.", false);
            return false;
        }
        // choice is set only here, so it stays -1 when the dialog is cancelled.
        choice = list.getSelectedIndex();
        return true;
    }

    /** Position of the chosen contest in the list given, or -1 when cancelled. */
    public int choice = -1;
    private final JList<String> list;
}
