package score.view.common;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import score.core.FieldChangeListener;
import score.core.RecordChangeListener;
import score.core._BaseCollection;
import score.ui.GblPanel;

/**
 * A framed list box showing every record of a collection, with the current record selected.
 * Choosing a line makes its record the current one.
 */
@SuppressWarnings("serial")
public abstract class _BaseCollectionList extends GblPanel
        implements RecordChangeListener, FieldChangeListener
{
    protected _BaseCollectionList(String title)
    {
        super(title);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(24);
        // Cells are sized from this text rather than by measuring every line, which fixes the list
        // width at 22 wide letters.
        list.setPrototypeCellValue("MMMMMMMMMMMMMMMMMMMMMM");
        list.addListSelectionListener(new SelectionHandler());
        add(new JScrollPane(list), 0, 0);
    }

    /**
     * Show the collection's records (their toString) with the current one selected. The selection
     * made here is not reported back as a user's choice.
     */
    protected void rebuildListbox(_BaseCollection<?> collection)
    {
        // The list is muted before any model change, because clearing or replacing lines can fire
        // selection events that must not become the user's choice.
        muted = true;
        try
        {
            int n = collection.size();
            // The model is emptied only when the count changes. Every line is then appended again
            // below.
            if (model.size() != n)
            {
                model.clear();
            }
            // Lines are replaced in place, which leaves the selection alone.
            for (int i = 0; i < n; i++)
            {
                String line = String.valueOf(collection.get(i));
                // After a clear, model.size() equals i on each pass, so each line is appended.
                // Otherwise it replaces the old line only when the text differs.
                if (i == model.size())
                {
                    model.addElement(line);
                }
                else if (!line.equals(model.get(i)))
                {
                    model.set(i, line);
                }
            }
            // While the mouse button is down the user is choosing a line: keep it.
            if (!list.getValueIsAdjusting())
            {
                int index = collection.getCurrentIndex();
                // A negative current index means there is no current record, so no line stays
                // selected.
                if (index < 0)
                {
                    list.clearSelection();
                }
                else
                {
                    list.setSelectedIndex(index);
                    list.ensureIndexIsVisible(index);
                }
            }
        }
        finally
        {
            // Unmuted in finally, so an exception from a record's toString does not leave the list
            // ignoring the user for good.
            muted = false;
        }
    }

    /** Make the record in this row of the list the current one. */
    protected abstract void setCurrentRecord(int row);

    /**
     * The choice is acted on once the mouse button is released, and only after the events already
     * queued (the focus loss that saves the field being edited into the record still current).
     */
    private class SelectionHandler implements ListSelectionListener
    {
        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // Events fired while the mouse is dragged over the lines are skipped. Only the final
            // one is acted on.
            if (muted || e.getValueIsAdjusting())
            {
                return;
            }
            // The row is read now. The runnable uses this value even if the selection changes
            // before it runs.
            final int row = list.getSelectedIndex();
            // A cleared selection gives -1 and changes nothing.
            if (row >= 0)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setCurrentRecord(row);
                    }
                });
            }
        }
    }

    private final DefaultListModel<String> model = new DefaultListModel<String>();
    private final JList<String> list = new JList<String>(model);
    /** True while the list is rebuilt, so its own selection changes are ignored. */
    private boolean muted;
}
