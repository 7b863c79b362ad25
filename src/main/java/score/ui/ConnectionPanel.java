package score.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import org.slf4j.Logger;

import score.Main;
import score.core.RemoteConnection;
import score.enums.Connections;
import score.util.ScoreLoggerFactory;
import score.view.connection.ConnectionView;

/**
 * Picks one of the known remote connections (Main.connections) as the current one, or enters a
 * new one: its name, URL, API key and type. The type buttons set which of the Connections view's
 * buttons apply.
 */
@SuppressWarnings("serial")
public class ConnectionPanel extends EnumPanel
{
    /**
     * @param label title of the panel's frame
     * @param controlType ignored: the type is always one choice
     */
    public ConnectionPanel(String label, ControlTypes controlType)
    {
        super(label);

        GblPanel typePanel = new GblPanel();
        // Button i must stand for Connections.fromInt(i) and for that value's ordinal. choose
        // selects by ordinal, while getConnectionType reads by index.
        buttons = new JToggleButton[Connections.getCount()];
        TypeHandler typeHandler = new TypeHandler();
        // The group keeps at most one type selected.
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < buttons.length; i++)
        {
            Connections type = Connections.fromInt(i);
            buttons[i] = new JRadioButton(type.toString());
            buttons[i].setMnemonic(type.toMnemonicChar());
            buttons[i].addActionListener(typeHandler);
            group.add(buttons[i]);
            typePanel.add(buttons[i], i, 0);
        }
        // FLIGHTLINE starts selected, so a type is chosen before any connection is shown.
        buttons[Connections.FLIGHTLINE.ordinal()].setSelected(true);

        add(new JLabel("Connection: "), 0, 0);
        add(connectionComboBox, 1, 0);
        add(new JLabel("Name: "), 0, 1);
        add(nameInput, 1, 1);
        add(new JLabel("URL: "), 0, 2);
        add(urlInput, 1, 2);
        add(new JLabel("API Key: "), 0, 3);
        add(apiKeyInput, 1, 3);
        add(new JLabel("Type: "), 0, 4);
        add(typePanel, 1, 4);
        add(saveButton, 1, 5);

        connectionComboBox.addActionListener(new ComboBoxHandler());
        saveButton.addActionListener(new SaveHandler());
    }

    /**
     * Fill the list from Main.connections and show the connection last selected (else the
     * current one), making it current.
     */
    public void refreshRemoteConnectionsComboBox()
    {
        // This is the fallback when no connection is flagged last selected. If several are
        // flagged, the last one in the list wins.
        RemoteConnection chosen = Main.connections.getCurrentRecord();
        // Refilling the list changes its selection and fires the combo box handler. Muting stops
        // those passing indices from changing the current connection.
        muted = true;
        connectionComboBox.removeAllItems();
        connectionComboBox.addItem(NEW_CONNECTION);
        for (int i = 0; i < Main.connections.size(); i++)
        {
            RemoteConnection conn = Main.connections.get(i);
            connectionComboBox.addItem(conn.getName());
            if (Boolean.TRUE.equals(conn.isLastSelected()))
            {
                chosen = conn;
            }
        }
        // List index 0 is the new-connection entry, so a connection's position is shifted by one.
        connectionComboBox.setSelectedIndex(chosen == null ? 0 : Main.connections.getList().indexOf(chosen) + 1);
        muted = false;
        // The selection event above was muted, so the fields and the current connection are set
        // here directly.
        choose(chosen);
    }

    /**
     * The selected connection type as Connections names it: "Flightline" or "NotauScore".
     */
    public String getConnectionTypeAsString()
    {
        return getConnectionType().toString();
    }

    private Connections getConnectionType()
    {
        for (int i = 0; i < buttons.length; i++)
        {
            if (buttons[i].isSelected())
            {
                return Connections.fromInt(i);
            }
        }
        // This is returned when no button is selected.
        return Connections.FLIGHTLINE;
    }

    /** Make the connection current and show it; null starts a new one. */
    private void choose(RemoteConnection conn)
    {
        Main.connections.setCurrentConnection(conn);
        nameInput.setText(conn == null ? "" : conn.getName());
        urlInput.setText(conn == null ? "" : conn.getUrl());
        apiKeyInput.setText(conn == null ? "" : conn.getApiKey());
        // A connection without a type leaves the type buttons as they are.
        Connections type = (conn == null || conn.getType() == null) ? null : Connections.fromString(conn.getType());
        if (type != null)
        {
            buttons[type.ordinal()].setSelected(true);
        }
        // The view's buttons follow the type, also when it was kept from before.
        ConnectionView.setButtonsForType(getConnectionType());
    }

    private class ComboBoxHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            int index = connectionComboBox.getSelectedIndex();
            // The index is -1 while the list is empty.
            if (muted || index < 0)
            {
                return;
            }
            // Entry 0 starts a new connection, and later entries are shifted by one against
            // Main.connections.
            choose(index == 0 ? null : Main.connections.get(index - 1));
        }
    }

    private class TypeHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            ConnectionView.setButtonsForType(getConnectionType());
        }
    }

    /**
     * Store the fields into the current connection, or into a new one, and write the connections
     * file (remoteconnections.json; the API key is not written).
     */
    private class SaveHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            String name = nameInput.getText().trim();
            String url = urlInput.getText().trim();
            // Nothing is stored unless both a name and a URL are given.
            if (name.isEmpty() || url.isEmpty())
            {
                JOptionPane.showMessageDialog(MainWindow.singleton, "A connection needs a name and a URL.");
                return;
            }
            RemoteConnection conn = Main.connections.getCurrentRecord();
            // No current record means the new-connection entry is shown, so a record is created
            // and added.
            if (conn == null)
            {
                conn = new RemoteConnection();
                Main.connections.add(conn);
            }
            conn.setName(name);
            conn.setUrl(url);
            String apiKey = apiKeyInput.getText().trim();
            // An empty key is stored as null.
            conn.setApiKey(apiKey.isEmpty() ? null : apiKey);
            conn.setType(getConnectionTypeAsString());
            Main.connections.setCurrentConnection(conn);
            Main.connections.saveCollection();
            logger.info("Saved connection " + name + " (" + url + ")");
            // The list is refilled so a new or renamed connection shows under its name.
            refreshRemoteConnectionsComboBox();
        }
    }

    private static final Logger logger = ScoreLoggerFactory.make();
    private static final String NEW_CONNECTION = "(new connection)";

    private final JComboBox<String> connectionComboBox = new JComboBox<String>();
    private final InputField nameInput = new InputField(25);
    private final InputField urlInput = new InputField(40);
    private final InputField apiKeyInput = new InputField(25);
    private final JButton saveButton = new JButton("Save Connection");
    /** True while the list is refilled, so the combo box's own events are ignored. */
    private boolean muted;
}
