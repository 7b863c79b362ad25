/*
 * Lays out one radio button per browser launch type, with a field for the program's path placed
 * under the second button. A click on a button, or the field losing focus, writes to Main.appPrefs
 * and then has the dialog refresh every panel. refresh reads the preferences back, selects the
 * matching button and enables the field only for the explicit type. The constructor fills in no
 * values; the controls show the preferences only once refresh runs.
 */
package score.ui.prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import score.Main;
import score.enums.BrowserLaunchTypes;
import score.ui.GblPanel;
import score.ui.InputField;

/**
 * Panel for the file system preferences: how reports and the help file are opened in a web
 * browser.
 */
@SuppressWarnings("serial")
public class FileSystemPrefPanel extends BasePrefPanel
{
    public FileSystemPrefPanel(PrefDialog parentDialog)
    {
        super("File System", parentDialog);

        add(new JLabel(" "), 0, 0);
        GblPanel browserPanel = new GblPanel("Web Browser");
        ButtonGroup group = new ButtonGroup();
        // Buttons 0 and 1 take rows 0 and 1, and button 2 takes row 3. Each spans two columns, so
        // the indented field in column 1 sits under the second button.
        for (int i = 0; i < LAUNCH_TYPES.length; i++)
        {
            launchButtons[i] = new JRadioButton(LAUNCH_LABELS[i]);
            group.add(launchButtons[i]);
            // Row 2 is left for the program's name, under the choice that uses it.
            browserPanel.add(launchButtons[i], 0, i < 2 ? i : i + 1, 2, 1);
            launchButtons[i].addActionListener(new LaunchTypeHandler(LAUNCH_TYPES[i]));
        }
        browserPanel.add(new JLabel("      "), 0, 2);
        browserPanel.add(browserName, 1, 2);
        add(browserPanel, 0, 1);
        add(new JLabel(" "), 0, 2);

        browserName.addFocusListener(new BrowserNameHandler());
        browserName.setToolTipText("Full path of the browser program");
    }

    @Override
    protected void refresh()
    {
        BrowserLaunchTypes type = Main.appPrefs.getBrowserLaunchType();
        for (int i = 0; i < LAUNCH_TYPES.length; i++)
        {
            // A type that matches no entry leaves every button unselected.
            launchButtons[i].setSelected(LAUNCH_TYPES[i] == type);
        }
        browserName.setText(Main.appPrefs.getBrowserProgramName());
        // The field is enabled only for EXPLICIT, so a path can be typed only when that choice is
        // made.
        browserName.setEnabled(type == BrowserLaunchTypes.EXPLICIT);
    }

    private class LaunchTypeHandler implements ActionListener
    {
        LaunchTypeHandler(BrowserLaunchTypes type)
        {
            this.type = type;
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            Main.appPrefs.setBrowserLaunchType(type);
            // The program's name is kept too, in case its field has not reported losing focus yet.
            Main.appPrefs.setBrowserProgramName(browserName.getText().trim());
            // The refresh re-reads the new type, so the field's enabled state follows the button
            // just chosen.
            refreshAll();
        }

        private final BrowserLaunchTypes type;
    }

    private class BrowserNameHandler extends FocusAdapter
    {
        @Override
        public void focusLost(FocusEvent event)
        {
            Main.appPrefs.setBrowserProgramName(browserName.getText().trim());
            refreshAll();
        }
    }

    /**
     * LAUNCH_TYPES and LAUNCH_LABELS are read by the same index and must keep the same order and
     * length. launchButtons is sized from LAUNCH_TYPES, and the layout places the field under
     * index 1.
     */
    private static final BrowserLaunchTypes[] LAUNCH_TYPES =
            {BrowserLaunchTypes.IMPLICIT, BrowserLaunchTypes.EXPLICIT, BrowserLaunchTypes.MANUAL};
    private static final String[] LAUNCH_LABELS =
            {"Open reports with the system's default browser",
             "Open reports with this browser program:",
             "Do not open reports (open them yourself from the reports folder)"};

    private final JRadioButton[] launchButtons = new JRadioButton[LAUNCH_TYPES.length];
    private final InputField browserName = new InputField(30);
}
