/*
 * Keeps a list box titled Pilots in step with Main.pilots, rebuilding it whenever the pilot record
 * or field notifiers fire and moving the current pilot when an entry is picked.
 */
package score.view.pilot;

import org.slf4j.Logger;

import score.Main;
import score.util.ScoreLoggerFactory;
import score.view.common._BaseCollectionList;

public class PilotCollectionList extends _BaseCollectionList {

	@SuppressWarnings("unused")
	private static final Logger logger = ScoreLoggerFactory.make();

	protected PilotCollectionList() {
		super("Pilots");
		Main.pilotRecordChangeNotifier.addListener(this);
		Main.pilotFieldChangeNotifier.addListener(this);
		// Fills the list once at construction, before any notification arrives.
		handleRecordChange();
	}

	@Override
	public void handleRecordChange() {
		rebuildListbox(Main.pilots);
	}

	@Override
	public void handleRecordChange(String className) {
		handleRecordChange();
	}

	@Override
	public void handleFieldChange() {
		rebuildListbox(Main.pilots);        
	}

	@Override
	protected void setCurrentRecord(int index) {
		Main.pilots.setCurrentIndex(index);
	}
}
