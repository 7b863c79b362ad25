/*
 * Base for modal form dialogs. The constructor builds a grid frame with spacer labels and a
 * centred OK/Cancel row. A subclass adds its form through setCoreContent and decides through
 * okayToClose whether OK may close the dialog. OK (button or Enter) and Cancel (button, Escape or
 * window close) set the public close field and hide the dialog. Because the dialog is modal,
 * setVisible(true) blocks until one of these hides it, and close then tells which path ended it.
 */
package score.ui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.slf4j.Logger;

import score.util.ScoreLoggerFactory;

/**
 * BaseOptionsDialog provides a basic UI for a modal dialog
 * containing a simple form.
 */
public abstract class BaseOptionsDialog
extends JDialog
implements ActionListener, FocusListener, KeyListener
{
    /**
     * Constructor
     */
    public BaseOptionsDialog(String title)
    {
        // No owner frame is given; the final true makes the dialog modal.
        super((Frame)null, title, true);
        // Positioned again in setCoreContent, after pack has given the dialog its real size.
        setLocationRelativeTo(MainWindow.singleton);

        // Spacers around the core content
        content.add(new JLabel("     "), 0,0);
        // Columns 0 and 2 hold spacers; column 1 holds the core content at row 1 and the buttons
        // at row 3.
        content.add(new JLabel("     "), 2,0);
        content.add(new JLabel(" "), 1,2);

        GblPanel buttonsPanel = new GblPanel();
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        // With the dialog as the buttons' key listener, Enter or Escape pressed while a button has
        // focus goes through keyTyped.
        okButton.addKeyListener(this);
        okButton.setMnemonic('O');
        Gbc gbc = new Gbc(0, 0);
        gbc.center(); buttonsPanel.add(okButton, gbc);
        buttonsPanel.add(new JLabel("        "), 1, 0);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.addKeyListener(this);
        cancelButton.setMnemonic('C');
        gbc = new Gbc(2, 0);
        gbc.center(); buttonsPanel.add(cancelButton, gbc);
        gbc = new Gbc(1, 3);
        gbc.center(); content.add(buttonsPanel, gbc);

        content.add(new JLabel(" "), 1,4);
        setContentPane(content);
        // Closing from the title bar is treated exactly like Cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cancelHandler();
            }
        });

        // By default, disallow the resize of the dialog.
        setResizable(false);
        okButton.requestFocus();
    }

    //--------------------------------------------------------------------------

    /**
     * Set the GblPanel object which contains the dialog-specific content.
     */
    protected void setCoreContent(GblPanel coreContent)
    {
        // The core content goes into cell (1,1), between the spacers. pack resizes the dialog
        // around it, and the dialog is then re-centred over the main window.
        content.add(coreContent, 1, 1);
        pack();
        setLocationRelativeTo(MainWindow.singleton);
    }

    //--------------------------------------------------------------------------

    /** Check whether the dialog may be closed with 'OK' */
    protected abstract boolean okayToClose();

    /** Handler for 'OK' button */
    protected void okHandler()
    {
        // When validation fails, the dialog stays visible and close keeps its previous value.
        if (okayToClose())
        {
            close = CLOSE_OK;
            setVisible(false);
        }
    }

    /** Handler for 'Cancel' button */
    protected void cancelHandler()
    {
        close = CLOSE_CANCEL;
        setVisible(false);
    }

    //--------------------------------------------------------------------------
    // ActionListener methods
    //--------------------------------------------------------------------------

    /** Handle notifications */
    public void actionPerformed(ActionEvent event)
    {
        // Events are told apart by source identity, since both buttons share this listener.
        if (event.getSource() == okButton)
        {
            okHandler();
        }
        else if (event.getSource() == cancelButton)
        {
            cancelHandler();
        }
    }

    //--------------------------------------------------------------------------
    // FocusListener methods
    //--------------------------------------------------------------------------

    /** Select the whole text of a field when it gains focus */
    public void focusGained(FocusEvent event)
    {
        // Acts only on components that register this dialog as their focus listener; non-text
        // sources are ignored.
        Object source = event.getSource();
        if (source instanceof JTextField)
        {
            ((JTextField)source).selectAll();
        }
    }

    /** Clear the selection of a field when it loses focus */
    public void focusLost(FocusEvent event)
    {
        Object source = event.getSource();
        if (source instanceof JTextField)
        {
            ((JTextField)source).select(0, 0);
        }
    }

    //--------------------------------------------------------------------------
    // KeyListener methods
    //--------------------------------------------------------------------------

    public void keyPressed(KeyEvent event)
    {
    }

    public void keyReleased(KeyEvent event)
    {
    }

    /** Enter acts as 'OK', escape as 'Cancel' */
    public void keyTyped(KeyEvent event)
    {
        // '\n' is Enter and 27 is Escape. Only components carrying this key listener report these
        // events: the two buttons here, plus any the subclass registers.
        if (event.getKeyChar() == '\n')
        {
            okHandler();
        }
        else if (event.getKeyChar() == (char)(27)) // escape
        {
            cancelHandler();
        }
    }

    //--------------------------------------------------------------------------

    public static final int CLOSE_CANCEL = 0;
    public static final int CLOSE_OK = 1;
    /**
     * Defaults to 0, which equals CLOSE_CANCEL until OK succeeds.
     */
    public int close;

    /** Private storage */
    private static final Logger logger = ScoreLoggerFactory.make();
    /**
     * Created at field initialisation, so it already exists when the constructor body adds the
     * spacers.
     */
    private GblPanel content = new GblPanel();
    private JButton okButton;
    private JButton cancelButton;
}
