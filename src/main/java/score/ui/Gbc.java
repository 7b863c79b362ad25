package score.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Grid bag constraints for one cell of a GblPanel: a single cell at (x, y), anchored to the west,
 * with a small gap around it.
 */
@SuppressWarnings("serial")
public class Gbc extends GridBagConstraints
{
    public Gbc(int x, int y)
    {
        gridx = x;
        gridy = y;
        anchor = WEST;
        // This leaves 1 pixel above and below and 2 pixels left and right.
        insets = new Insets(1, 2, 1, 2);
    }

    /** Centre the component in its cell. */
    public void center()
    {
        anchor = CENTER;
    }
}
