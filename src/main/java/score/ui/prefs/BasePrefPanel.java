package score.ui.prefs;

import score.ui.GblPanel;

/**
 * Base of the panels shown as tabs of the preferences dialog. Each panel writes a preference as
 * soon as it is edited, then asks the dialog to show all the panels again from the preferences.
 */
@SuppressWarnings("serial")
public abstract class BasePrefPanel extends GblPanel
{
    protected BasePrefPanel(String tabTitle, PrefDialog parentDialog)
    {
        this.tabTitle = tabTitle;
        this.parentDialog = parentDialog;
    }

    /** Title of the panel's tab. */
    String getTabTitle()
    {
        return tabTitle;
    }

    /** Show the current preferences in the panel's controls. */
    protected abstract void refresh();

    /** Show the current preferences in every panel of the dialog. */
    protected void refreshAll()
    {
        // The dialog shows every panel again, so a change made in one appears in the others.
        parentDialog.refreshAll();
    }

    private final String tabTitle;
    private final PrefDialog parentDialog;
}
