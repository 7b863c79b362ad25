package score.ui;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Helpers for placing windows on the screen.
 */
public final class ScreenUtils
{
    private ScreenUtils()
    {
    }

    /**
     * Where to put a window so that it is centred in the usable part of the screen (without the
     * task bar); a window larger than that starts at its top left corner.
     */
    public static Point locationFor(Window window)
    {
        // These bounds are the primary screen without the task bar.
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // On a screen 1920 wide, a window 800 wide starts 560 in. A window 2000 wide starts at the
        // left edge.
        int x = screen.x + Math.max(0, (screen.width - window.getWidth()) / 2);
        int y = screen.y + Math.max(0, (screen.height - window.getHeight()) / 2);
        return new Point(x, y);
    }
}
