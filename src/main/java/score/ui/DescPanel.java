package score.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.slf4j.Logger;

import score.Main;
import score.io.sound.SequenceDirUtils;
import score.util.ScoreLoggerFactory;
import score.util.TextUtils;

/**
 * A panel for entering and editing sequence descriptions.  This
 * implementation currently uses a single, variable-length, text field to
 * display the full sequence description.
 */
public class DescPanel extends EnumPanel
{
    /**
     * Constructor
     * @param labelPrefix Identifying string to be used so pilot can know what
     *              this control is used for and in any error messages.
     * @param controlType How this control is being used. Ignored.
     */
    public DescPanel(String labelPrefix, ControlTypes controlType)
    {
        super(labelPrefix + "Sequence Desc");

        // Build control
        longDesc = new InputField(15); // just a place-holder size
        // The short description is held to 8 characters by the key listener below.
        shortDesc = new InputField(8);
        languageComboBox = new JComboBox(LANGUAGES);

        // create listeners
        KeyListener shortDescListener = new MaxLengthListener(8);
        FocusListener shortDescChecker = new ShortDescChecker();
        ItemListener languageItemListener = new LanguageItemListener();

        // Lay out controls
        add(new JLabel("Desc:"), 0, 0);
        add(longDesc, 1, 0);
        add(new JLabel("Short Desc:"),0,1);
        add(shortDesc,1,1);
        add(new JLabel("Language:"),0,2);
        add(languageComboBox,1,2);

        // add listeners now
        shortDesc.addKeyListener(shortDescListener);
        shortDesc.addFocusListener(shortDescChecker);

        languageComboBox.addItemListener(languageItemListener);
    }

    /**
     * Get the description entered by the pilot within this control
     * @return The sequence description, or the empty string if there is none
     */
    public String getDescription()
    {
        return longDesc.getText();
    }

    /**
     * Set the description string value displayed by this control
     */
    public void setDescription(String description)
    {
        longDesc.setText(description);
    }

    /**
     * Get the short description entered by the pilot within this control
     * @return The short description, or the empty string if there is none
     */
    public String getShortDescription()
    {
        return shortDesc.getText();
    }

    /**
     * Set the short description string value displayed by this control
     */
    public void setShortDescription(String description)
    {
        shortDesc.setText(description);
    }

    /**
     * Get the language selected by the pilot within this control
     * @return The ISO 639 code of the selected language.
     */
    public String getLanguage()
    {
        return TextUtils.langToISO639(languageComboBox.getSelectedItem().toString(),true);
    }

    /**
     * Set the language displayed by this control based on the
     * ISO 639 language code passed in.
     * @param lang ISO 639 language code
     */
    public void setLanguage(String lang)
    {
        languageComboBox.setSelectedItem(TextUtils.ISO639ToLang(lang));
        // The language stub is refreshed here as well as in the item listener, so the
        // short-description check uses the newly set language.
        currentLangStub = TextUtils.langToISO639(languageComboBox.getSelectedItem().toString(),false);
    }

    private class ShortDescChecker implements FocusListener
    {
        private String lastVal;

        /**
         * Save the last valid string value in the field
         */
        public void focusGained(FocusEvent e)
        {
            lastVal = shortDesc.getText();
        }

        /**
         * Check the new string value. If it is rejected, restore the
         * previous valid string and return focus to the field.
         */
        public void focusLost(FocusEvent e)
        {
            // Nothing to check for an empty field
            if (shortDesc == null || shortDesc.getText().equals(null) || "".equals(shortDesc.getText()))
            {
                return;
            }
            logger.debug("Checking: " + shortDesc.getText());

            // ignore a current short description if on current sequence
            if (shortDesc.getText().equals(Main.sequences.getCurrentRecord().getShortDescription()))
            {
                return;
            }

            // A rejected name restores the value the field had when it gained focus and pulls
            // focus back to the field, so the user cannot leave it with a bad value.
            if (!SequenceDirUtils.checkSequenceDir(currentLangStub, shortDesc.getText()))
            {
                shortDesc.setText(lastVal);
                shortDesc.requestFocus();
            }
        }
    }

    private class MaxLengthListener implements KeyListener
    {
        private int length;

        public MaxLengthListener() {}

        public MaxLengthListener(int length)
        {
            this();
            this.length = length;
        }

        public void keyTyped(KeyEvent keyEvent) {}

        /** If the text we've got is too long, chop it off. */
        public void keyReleased(KeyEvent keyEvent)
        {
            Object obj = keyEvent.getSource();
            // Only an exact InputField is truncated; the class is compared exactly, so a subclass
            // would not be.
            if (obj.getClass().equals(InputField.class))
            {
                InputField theField = (InputField) obj;
                // Text is trimmed after each key release, so a paste longer than the limit is also
                // cut to the first length characters.
                if (theField.getText().length() > length)
                {
                    theField.setText(theField.getText().substring(0, length));
                }
            }
        }

        public void keyPressed(KeyEvent keyEvent) {}
    }
    private class LanguageItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            Object o = e.getSource();
            if (o.equals(languageComboBox))
            {
                // Changing the combo box writes the language straight into the current sequence
                // record.
                Main.sequences.getCurrentRecord().setLanguage(getLanguage());
                // Change current langStub so checks can be done correctly
                currentLangStub = TextUtils.langToISO639(languageComboBox.getSelectedItem().toString(),false);
            }
        }
    }

    private static final Logger logger = ScoreLoggerFactory.make();
    private final InputField longDesc;
    private final InputField shortDesc;
    private String currentLangStub;
    private final String[] LANGUAGES = TextUtils.getSupportedLanguages();
    private final JComboBox languageComboBox;

}
