package score.ui;

import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A text field that also tells listeners when text was cut from it or pasted into it.
 */
@SuppressWarnings("serial")
public class InputField extends JTextField
{
    public InputField(int columns)
    {
        super(columns);
    }

    /**
     * The listener's stateChanged runs after each cut or paste, with the field's new text in place.
     */
    public void addCutPasteListener(ChangeListener listener)
    {
        // Listeners are called in the order they were added. There is no way to remove one.
        cutPasteListeners.add(listener);
    }

    /** Keyboard and menu cuts (ctrl-X, shift-delete) come through here. */
    @Override
    public void cut()
    {
        super.cut();
        // The listeners run after the cut, so they see the new text. They run even when nothing
        // was selected to cut.
        fireCutPaste();
    }

    /** Keyboard and menu pastes (ctrl-V, shift-insert) come through here. */
    @Override
    public void paste()
    {
        super.paste();
        fireCutPaste();
    }

    private void fireCutPaste()
    {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : cutPasteListeners)
        {
            listener.stateChanged(event);
        }
    }

    private final ArrayList<ChangeListener> cutPasteListeners = new ArrayList<ChangeListener>();
}
