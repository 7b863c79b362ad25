package score.view.pilot;

import score.ui.GblPanel;

/**
 * The pilot list with the incremental pilot search under it.
 */
@SuppressWarnings("serial")
public class PilotListAndSearchPanel extends GblPanel
{
    public PilotListAndSearchPanel()
    {
        PilotCollectionList list = new PilotCollectionList();
        addFill(list, 0, 0);
        // The search panel is given the list shown above it to work on.
        addFill(new PilotSearchPanel(list), 0, 1);
    }
}
