/*
 * Keeps the sequence list box in step with the shared sequence collection. It registers with both
 * the record and field change notifiers, rebuilds its rows from Main.sequences on either kind of
 * change, and hands a selected row back to the collection as its current index.
 */
package score.view.sequence;

import org.slf4j.Logger;

import score.Main;
import score.util.ScoreLoggerFactory;
import score.view.common._BaseCollectionList;

/**
 * Defines the list box that shows the user a list of sequences.
 *
 */
@SuppressWarnings("serial")
class SequenceCollectionList
        extends _BaseCollectionList {
    protected SequenceCollectionList() {
        super("Sequences");
        Main.sequenceRecordChangeNotifier.addListener(this);
        Main.sequenceFieldChangeNotifier.addListener(this);
        // Fills the list at once, because no change notice arrives until the collection next
        // changes.
        handleRecordChange();
    }

    @Override
    public void handleRecordChange() {
        rebuildListbox(Main.sequences);
    }

    @Override
    public void handleRecordChange(String msg) {
        handleRecordChange();
    }

    @Override
    public void handleFieldChange() {
        rebuildListbox(Main.sequences);
    }

    @Override
    protected void setCurrentRecord(int row) {
        Main.sequences.setCurrentIndex(row);
    }

    private static final Logger logger = ScoreLoggerFactory.make();

}
