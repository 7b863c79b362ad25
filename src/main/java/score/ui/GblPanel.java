package score.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel laid out by a GridBagLayout, with short helpers to place a component at a grid cell.
 */
@SuppressWarnings("serial")
public class GblPanel extends JPanel
{
    public GblPanel()
    {
        super(new GridBagLayout());
    }

    /**
     * A panel framed by a titled border; an empty title gives a plain frame (button bars).
     */
    public GblPanel(String title)
    {
        this();
        // An empty title gives a frame without text.
        setBorder(BorderFactory.createTitledBorder(title));
    }

    /**
     * Declared so that a call with two ints does not bind to Container.add(Component, Object, int).
     */
    public void add(Component c, int x, int y)
    {
        // The component takes a single cell.
        add(c, x, y, 1, 1);
    }

    public void add(Component c, int x, int y, int w, int h)
    {
        add(c, gbc(x, y, w, h));
    }

    /** Place the component in the top left corner of its cells. */
    public void addPacked(Component c, int x, int y)
    {
        addPacked(c, x, y, 1, 1);
    }

    public void addPacked(Component c, int x, int y, int w, int h)
    {
        Gbc gbc = gbc(x, y, w, h);
        // NORTHWEST keeps the component at the top left when its cells are larger than it.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(c, gbc);
    }

    /** Stretch the component over its cells. */
    public void addFill(Component c, int x, int y)
    {
        addFill(c, x, y, 1, 1);
    }

    public void addFill(Component c, int x, int y, int w, int h)
    {
        Gbc gbc = gbc(x, y, w, h);
        // The component fills its cells. How much the cells themselves grow depends on their
        // weights, which default to zero.
        gbc.fill = GridBagConstraints.BOTH;
        add(c, gbc);
    }

    /** Centre the component in its cells. */
    public void addCentered(Component c, int x, int y)
    {
        addCentered(c, x, y, 1, 1);
    }

    public void addCentered(Component c, int x, int y, int w, int h)
    {
        Gbc gbc = gbc(x, y, w, h);
        gbc.center();
        add(c, gbc);
    }

    private static Gbc gbc(int x, int y, int w, int h)
    {
        // Each call makes fresh constraints, so settings from one placement never carry over to
        // the next.
        Gbc gbc = new Gbc(x, y);
        gbc.gridwidth = w;
        gbc.gridheight = h;
        return gbc;
    }
}
