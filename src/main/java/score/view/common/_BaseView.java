package score.view.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import score.core.RecordChangeListener;
import score.core._BaseCollection;
import score.ui.GblPanel;

/**
 * Base of the views shown in the main window's tabs. A view shows the current record of a
 * collection in the fields of its registered panels: it loads the record into them when the
 * record changes, and saves them back into the record whenever the user leaves a field or clicks a
 * button, box or spinner in them. Enter in a text field moves on to the next field.
 */
@SuppressWarnings("serial")
public abstract class _BaseView extends GblPanel implements RecordChangeListener
{
    /**
     * The view's grid starts with a left margin in column 0 and the title banner in row 1;
     * subclasses place their content from row 3 and column 1 on.
     */
    protected _BaseView(String title)
    {
        // These spacers hold the left margin at row 0, column 0, and the gap row 2 below the
        // banner.
        add(new JLabel("  "), 0, 0);
        addCentered(buildBannerPanel(title, 18), 1, 1, 5, 1);
        add(new JLabel(" "), 0, 2);
    }

    /**
     * A strip holding a bold heading.
     * @param text the heading
     * @param points font size
     */
    public GblPanel buildBannerPanel(String text, int points)
    {
        GblPanel panel = new GblPanel();
        JLabel label = new JLabel(text, JLabel.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD, (float)points));
        panel.addCentered(label, 0, 0);
        return panel;
    }

    /**
     * Make a panel's fields edit the current record: leaving a text field, or using a button, box,
     * combo box or spinner inside the panel saves the screen to the record.
     */
    protected void register(GblPanel panel)
    {
        registeredPanels.add(panel);
        // Only the components inside the panel now get listeners. Any added to it later are
        // neither saved nor enabled by this view.
        listenTo(panel);
    }

    private void listenTo(Container container)
    {
        for (Component c : container.getComponents())
        {
            // Every text component saves when it loses focus. Only JTextFields take part in Enter
            // navigation, so Enter in a text area still types a new line.
            if (c instanceof JTextComponent)
            {
                c.addFocusListener(saveHandler);
                if (c instanceof JTextField)
                {
                    textFields.add((JTextField)c);
                    c.addKeyListener(enterHandler);
                }
            }
            else if (c instanceof JToggleButton)
            {
                ((JToggleButton)c).addActionListener(saveHandler);
            }
            else if (c instanceof JComboBox)
            {
                ((JComboBox<?>)c).addActionListener(saveHandler);
            }
            else if (c instanceof JSpinner)
            {
                ((JSpinner)c).addChangeListener(saveHandler);
            }
            else if (c instanceof Container)
            {
                // Spinners and combo boxes are matched before this branch, so their inner editors
                // get no listeners of their own.
                listenTo((Container)c);
            }
        }
    }

    /**
     * Show the collection's current record. The fields of the registered panels are enabled only
     * while there is a record to edit; then the view loads the record and sets up its controls.
     */
    public void handleRecordChange(_BaseCollection<?> collection)
    {
        unlessBusy(() -> {
            // Enabled before the view sets up its own controls, disabled after it.
            boolean hasRecord = collection.getCurrentRecord() != null;
            // Inputs are enabled before loading, so postLoadOnRecordChange can still disable
            // single controls. Without a record, everything is disabled afterwards, overriding
            // what it set.
            if (hasRecord)
            {
                enableInputs(true);
            }
            // Loading runs while busy, so the events fired by filling the fields (a spinner's
            // change, a box's action) do not save back into the record.
            loadObjectToScreen();
            postLoadOnRecordChange();
            if (!hasRecord)
            {
                enableInputs(false);
            }
        });
    }

    /**
     * A field of the current record was changed elsewhere: show it again. Changes made by our own
     * save (every setter notifies) or while loading are ignored, or the screen would be reloaded
     * with the half-saved record.
     */
    public void handleFieldChange()
    {
        unlessBusy(this::loadObjectToScreen);
    }

    /** Run the job unless the screen is already being loaded or saved. */
    private void unlessBusy(Runnable job)
    {
        // Nothing is queued. A call made while the view is busy is dropped, for example a
        // spinner's stateChanged during loading.
        if (busy)
        {
            return;
        }
        busy = true;
        try
        {
            job.run();
        }
        finally
        {
            // Reset in finally, so an exception in a job does not block every later load and save.
            busy = false;
        }
    }

    private void enableInputs(boolean enabled)
    {
        for (GblPanel panel : registeredPanels)
        {
            enableInputs(panel, enabled);
        }
    }

    private void enableInputs(Container container, boolean enabled)
    {
        for (Component c : container.getComponents())
        {
            // AbstractButton covers plain buttons as well as toggles. Labels and plain panels keep
            // their state and are only walked into.
            if (c instanceof JTextComponent || c instanceof AbstractButton || c instanceof JComboBox
                    || c instanceof JSpinner)
            {
                c.setEnabled(enabled);
            }
            else if (c instanceof Container)
            {
                enableInputs((Container)c, enabled);
            }
        }
    }

    private void saveScreen()
    {
        unlessBusy(this::saveScreenToObject);
    }

    /**
     * Move the focus on from the field where Enter was pressed: to the next registered text field
     * that can take it, or, when currentFocusIndex is 999 or there is none, the way Tab would.
     */
    protected void advanceFocus(KeyEvent evt)
    {
        if (currentFocusIndex != 999)
        {
            // The search starts after the field that last gained focus. When that was a text area
            // (index -1), it starts at the first text field.
            for (int i = currentFocusIndex + 1; i < textFields.size(); i++)
            {
                JTextField next = textFields.get(i);
                // Fields on a hidden tab, disabled fields and fields that cannot take focus are
                // passed over.
                if (next.isShowing() && next.isEnabled() && next.isFocusable())
                {
                    next.requestFocusInWindow();
                    return;
                }
            }
        }
        ((Component)evt.getSource()).transferFocus();
    }

    /** Fill the screen from the current record (it may be null). */
    protected void loadObjectToScreen()
    {
    }

    /** Copy the screen into the current record (it may be null). */
    protected void saveScreenToObject()
    {
    }

    /** Set up controls that depend on the record just loaded. */
    protected void postLoadOnRecordChange()
    {
    }

    private class SaveHandler implements FocusListener, ActionListener, ChangeListener
    {
        @Override
        public void focusGained(FocusEvent e)
        {
            // Registered text components that are not JTextFields give -1 here.
            currentFocusIndex = textFields.indexOf(e.getSource());
        }

        @Override
        public void focusLost(FocusEvent e)
        {
            saveScreen();
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Toggle buttons fire after their state flips, and combo boxes after the selection
            // changes, so the new value is what gets saved.
            saveScreen();
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            // A spinner fires on every step, so each arrow click saves the record.
            saveScreen();
        }
    }

    private class EnterHandler extends KeyAdapter
    {
        @Override
        public void keyPressed(KeyEvent e)
        {
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
            {
                advanceFocus(e);
            }
        }
    }

    /**
     * Position among the registered text fields of the one that last gained focus; 999 asks
     * advanceFocus for the default focus traversal.
     */
    protected int currentFocusIndex = 999;

    /** True while the screen is being loaded or saved. */
    private boolean busy;
    private final ArrayList<GblPanel> registeredPanels = new ArrayList<GblPanel>();
    private final ArrayList<JTextField> textFields = new ArrayList<JTextField>();
    private final SaveHandler saveHandler = new SaveHandler();
    private final EnterHandler enterHandler = new EnterHandler();
}
