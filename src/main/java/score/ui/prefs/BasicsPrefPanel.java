/*
 * Builds the "Basics" preferences panel, which edits contest settings held in Main.contestPrefs
 * and application settings held in Main.appPrefs. The constructor lays out the controls and
 * attaches one listener to each. Each listener writes its value into the preference object when a
 * text field loses focus or a box is clicked, and the contest listeners then call refreshAll.
 * refresh copies every stored value back into the controls. The region spinner shows descriptions
 * while the preferences store short codes, so both directions go through regionTextPairs, and
 * handlersDisabled keeps the spinner's listener from writing back while refresh sets it.
 */
package score.ui.prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;

import score.Main;
import score.ui.GblPanel;
import score.ui.InputField;
import score.ui.RolloverSpinner;
import score.util.ScoreLoggerFactory;

/**
 * Panel to allow editing of the basic contest and application preferences.
 */

public class BasicsPrefPanel extends BasePrefPanel
{

    /**
     * Lays out three titled groups plus loose check boxes, then wires the listeners and tooltips.
     */
    public BasicsPrefPanel(PrefDialog parentDialog)
    {
        super("Basics", parentDialog);

        // Blank labels act as vertical spacers between groups in the grid.
        add(new JLabel(" "), 0, 0);

        GblPanel namePanel = new GblPanel("Contest");
        namePanel.add(new JLabel("Name: "), 0, 0);
        // The name field spans two columns so it is as wide as the region spinner plus its hint
        // label below it.
        namePanel.add(contestName, 1, 0, 2, 1);
        namePanel.add(new JLabel("Region: "), 0, 1);
        namePanel.addPacked(regionSpinner, 1, 1);
        namePanel.add(new JLabel(" (right-click for choices)"), 2, 1);
        add(namePanel, 0, 1);
        add(new JLabel(" "), 0, 2);
        GblPanel orgPanel = new GblPanel("Organizations (*)");
        orgPanel.add(new JLabel("Primary: "), 0, 0);
        orgPanel.add(primaryOrgName, 1, 0);
        orgPanel.add(new JLabel("Secondary: "), 0, 1);
        orgPanel.add(secondaryOrgName, 1, 1);
        orgPanel.add(secondaryRequiredCB, 1, 2);
        add(orgPanel, 0, 3);
        add(new JLabel(" "), 0, 4);
        GblPanel divPanel = new GblPanel("Custom Classes (*)");
        divPanel.add(customName0, 0, 0);
        divPanel.add(customName1, 0, 1);
        divPanel.add(multiDivsCB, 0, 2);
        add(divPanel, 0, 5);
        add(new JLabel(" "), 0, 6);
        add(reverseRoundsCB, 0, 7);
        add(autoPointCB, 0, 8);
        add(new JLabel(" "), 0, 9);
        // Placement follows the grid row, not the call order, so the blank label at row 11 still
        // lands between the services box (row 10) and the extended-sequences box (row 12).
        add(enableServicesCB, 0, 10);
        add(extendedSequencesCB, 0, 12);
        add(new JLabel(" "), 0, 11);

        // Text fields commit on focus loss, not on each keystroke, so a value is stored only once
        // the user leaves the field.
        contestName.addFocusListener(new ContestNameHandler());
        regionSpinner.addChangeListener(new RegionHandler());

        primaryOrgName.addFocusListener(new PrimaryOrgNameHandler());
        secondaryOrgName.addFocusListener(new SecondaryOrgNameHandler());
        secondaryRequiredCB.addActionListener(new SecondaryRequiredHandler());

        DivHandler dh = new DivHandler();
        customName0.addFocusListener(dh);
        customName1.addFocusListener(dh);
        multiDivsCB.addActionListener(new MutexHandler());
        reverseRoundsCB.addActionListener(new ReverseHandler());
        autoPointCB.addActionListener(new AutoPointHandler());
        enableServicesCB.addActionListener(new EnableServicesHandler());
        extendedSequencesCB.addActionListener(new ExtendedSequencesHandler());

        multiDivsCB.setToolTipText("If SET, pilots will appear in a \"standard\" class AND any custom " +
                "classes");
        reverseRoundsCB.setToolTipText("Counts DOWN (321) on pilot reports and data entry");
        autoPointCB.setToolTipText("Allows \"85\" instead of \"8.5\"");
        enableServicesCB.setToolTipText("Enable Services tab for use with AeroJudge scoring units");
        extendedSequencesCB.setToolTipText("Sequence descriptions, language and spoken figure texts (from the next start)");
    }

    /**
     * Pulls every control's value from the preference objects.
     */
    @Override
    protected void refresh()
    {
        contestName.setText(Main.contestPrefs.getContestName());
        // Setting the spinner fires its change listener; the flag makes RegionHandler return early
        // so the region is not written back during a refresh.
        handlersDisabled = true;
        String shortName = Main.contestPrefs.getRegionName();
        boolean found = false;
        // Maps the stored short code to its description, e.g. stored "SC" matches row 3 and the
        // spinner shows "US-SouthCentral".
        for (int i = 0; i < regionTextPairs.length; i++)
        {
            if (shortName.equals(regionTextPairs[i][0]))
            {
                regionSpinner.setValue(regionTextPairs[i][1]);
                found = true;
                break;
            }
        }
        // A code with no match in the table, e.g. "XX", selects the last row, index 8, "Not
        // Specified".
        if (!found)
        {
            regionSpinner.setIntValue(regionTextPairs.length - 1);
        }
        handlersDisabled = false;
        primaryOrgName.setText(Main.contestPrefs.getPrimaryOrgName());
        secondaryOrgName.setText(Main.contestPrefs.getSecondaryOrgName());
        // setSelected does not fire action events, so these calls do not trigger the toggle
        // handlers below.
        secondaryRequiredCB.setSelected(Main.contestPrefs.getSecondaryIdRequired());
        customName0.setText(Main.contestPrefs.getCustomDivName(0));
        customName1.setText(Main.contestPrefs.getCustomDivName(1));
        multiDivsCB.setSelected(Main.contestPrefs.getMultipleDivsOkay());
        reverseRoundsCB.setSelected(Main.contestPrefs.getReverseRoundOrder());
        autoPointCB.setSelected(Main.appPrefs.getAutoPoint());
        enableServicesCB.setSelected(Main.appPrefs.getLoadServicesTab());
        extendedSequencesCB.setSelected(Main.appPrefs.getExtendedSequences());
    }

    /**
     * Stores the contest name when the field loses focus and refreshes all panels.
     */
    private class ContestNameHandler implements FocusListener
    {
        @Override
        public void focusGained(FocusEvent event)
        {
        }

        @Override
        public void focusLost(FocusEvent event)
        {
            Main.contestPrefs.setContestName(contestName.getText());
            refreshAll();
        }
    }

    private class RegionHandler implements ChangeListener
    {
        @Override
        public void stateChanged(ChangeEvent event)
        {
            // Set only while refresh is positioning the spinner.
            if (handlersDisabled)
            {
                return;
            }
            // Converts the spinner position back to the stored code, e.g. index 6 stores "Nat".
            int index = regionSpinner.getIndex();
            String shortName = regionTextPairs[index][0];
            Main.contestPrefs.setRegionName(shortName);
            refreshAll();
        }
    }


    private class PrimaryOrgNameHandler implements FocusListener
    {
        @Override
        public void focusGained(FocusEvent event)
        {
        }

        @Override
        public void focusLost(FocusEvent event)
        {
            Main.contestPrefs.setPrimaryOrgName(primaryOrgName.getText());
            refreshAll();
        }
    }


    private class SecondaryOrgNameHandler implements FocusListener
    {
        @Override
        public void focusGained(FocusEvent event)
        {
        }

        @Override
        public void focusLost(FocusEvent event)
        {
            Main.contestPrefs.setSecondaryOrgName(secondaryOrgName.getText());
            refreshAll();
        }
    }


    private class SecondaryRequiredHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // Inverts the stored flag rather than reading the box, relying on refresh having set
            // the box from that same flag.
            Main.contestPrefs.setSecondaryIdRequired(!Main.contestPrefs.getSecondaryIdRequired());
            refreshAll();
        }
    }

    /**
     * Shared by both custom-name fields; whichever field loses focus, both names are saved.
     */
    private class DivHandler implements FocusListener
    {
        @Override
        public void focusGained(FocusEvent event)
        {
        }

        @Override
        public void focusLost(FocusEvent event)
        {
            Main.contestPrefs.setCustomDivName(0, customName0.getText());
            Main.contestPrefs.setCustomDivName(1, customName1.getText());
            refreshAll();
        }
    }

    private class MutexHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            Main.contestPrefs.setMultipleDivsOkay(!Main.contestPrefs.getMultipleDivsOkay());
            refreshAll();
        }
    }

    private class ReverseHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            Main.contestPrefs.setReverseRoundOrder(!Main.contestPrefs.getReverseRoundOrder());
            refreshAll();
        }
    }

    private class AutoPointHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // The three application-level toggles store their flag without calling refreshAll.
            Main.appPrefs.setAutoPoint(!Main.appPrefs.getAutoPoint());
        }
    }

    private class EnableServicesHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            Main.appPrefs.setLoadServicesTab(!Main.appPrefs.getLoadServicesTab());
        }
    }

    private class ExtendedSequencesHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            Main.appPrefs.setExtendedSequences(!Main.appPrefs.getExtendedSequences());
        }
    }

    private static final Logger logger = ScoreLoggerFactory.make();

    /**
     * Column 0 is the code stored in the contest preferences, column 1 the text shown in the
     * spinner; refresh falls back to the last row, so "N/A" must stay last.
     */
    private static String[][] regionTextPairs =
            {{"NW", "US-NorthWest"},
                    {"SW", "US-SouthWest"},
                    {"NC", "US-NorthCentral"},
                    {"SC", "US-SouthCentral"},
                    {"NE", "US-NorthEast"},
                    {"SE", "US-SouthEast"},
                    {"Nat", "National"},
                    {"Intl", "International"},
                    {"N/A", "Not Specified"}};

    private static String[] regionDescArray;

    /**
     * Runs at class load, before any instance field initializer, so regionDescArray is filled when
     * regionSpinner is built; it follows regionTextPairs in the source, which it reads.
     */
    static  // Init regionDescArray for spinner lists
    {
        int n = regionTextPairs.length;
        regionDescArray = new String[n];
        for (int i = 0; i < n; i++)
        {
            regionDescArray[i] = regionTextPairs[i][1];
        }
    }

    private InputField contestName = new InputField(20);
    private RolloverSpinner regionSpinner = new RolloverSpinner(regionDescArray);

    /**
     * Starts false, so spinner changes made by the user are stored.
     */
    private boolean handlersDisabled;
    private InputField primaryOrgName = new InputField(20);
    private InputField secondaryOrgName = new InputField(20);
    private JCheckBox secondaryRequiredCB = new JCheckBox("Require secondary number for each pilot");
    private InputField customName0 = new InputField(10);
    private InputField customName1 = new InputField(10);
    private JCheckBox multiDivsCB = new JCheckBox("Show pilots in all classes on report");
    private JCheckBox reverseRoundsCB = new JCheckBox("Reverse Round Order");
    private JCheckBox autoPointCB = new JCheckBox("Auto-decimal point on data entry");
    private JCheckBox enableServicesCB = new JCheckBox("Enable Services for AeroJudge");
    private JCheckBox extendedSequencesCB = new JCheckBox("Extended sequences");
}
