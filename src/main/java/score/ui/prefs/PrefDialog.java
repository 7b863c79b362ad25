package score.ui.prefs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.slf4j.Logger;

import score.ui.MainWindow;
import score.util.ScoreLoggerFactory;

/**
 * Modal preferences dialog: one tab per preference panel. Edits take effect at once; the
 * constructor returns when the user closes the dialog.
 */
@SuppressWarnings("serial")
public class PrefDialog extends JDialog
{
    public PrefDialog()
    {
        // With no owner and modality on, the dialog blocks input to the other windows of the
        // application, and setVisible(true) below does not return until it is closed.
        super((Frame)null, "Preferences", true);
        // The panels must exist before refreshAll, which walks this array.
        panels = new BasePrefPanel[] {new BasicsPrefPanel(this), new FileSystemPrefPanel(this)};

        JTabbedPane tabs = new JTabbedPane();
        for (BasePrefPanel panel : panels)
        {
            // The flow layout keeps each panel at its own size at the top of its tab.
            JPanel wrapper = new JPanel();
            wrapper.add(panel);
            tabs.addTab(panel.getTabTitle(), wrapper);
        }
        JButton closeButton = new JButton("Close");
        closeButton.setMnemonic('C');
        closeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);

        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The panels get their current values before pack, so they are sized with what they will
        // show.
        refreshAll();
        pack();
        setLocationRelativeTo(MainWindow.singleton);
        logger.debug("Showing preferences");
        // Last step. On a modal dialog this call blocks, so nothing placed after it would run
        // until the user closes the dialog.
        setVisible(true);
    }

    /** Show the current preferences in every panel. */
    void refreshAll()
    {
        for (BasePrefPanel panel : panels)
        {
            panel.refresh();
        }
    }

    private static final Logger logger = ScoreLoggerFactory.make();
    private final BasePrefPanel[] panels;
}
