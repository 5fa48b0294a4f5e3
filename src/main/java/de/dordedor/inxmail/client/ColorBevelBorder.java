package de.dordedor.inxmail.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * One-pixel lowered bevel: shadow on the top and left edges, highlight on the bottom and right. If
 * a color was not given, it is derived from the component background on each paint.
 */
public class ColorBevelBorder extends AbstractBorder
{
    /**
     * The color to use for the bevel highlight effect.
     */
    protected Color highlightColor;

    /**
     * The color to use for the bevel shadow effect.
     */
    protected Color shadowColor;

    /**
     * Creates a bevel border with the specified shadow and
     * highlight colors.
     *
     * @param  highlightColor  the requested color for
     *         highlighting
     * @param  shadowColor  the requested color for shadows
     */
    public ColorBevelBorder(Color highlightColor, Color shadowColor)
    {
        this.shadowColor = shadowColor;
        this.highlightColor = highlightColor;
    }

    /**
     * Creates a bevel border whose colors are derived from the
     * component's background.
     */
    public ColorBevelBorder()
    {
    }

    /**
     * Paints the border for the specified component
     * with the specified position and size.
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height)
    {
        Color oldColor = g.getColor();
        int h = height;
        int w = width;

        // Drawing uses coordinates relative to the border's origin. The translation and the old
        // color are undone at the end, so the caller gets the Graphics back unchanged.
        g.translate(x, y);

        g.setColor(getShadowColor(c));
        // The left column covers the full height. The top row starts at x=1 so the corner is not
        // drawn twice. For w=10, h=5 the shadow covers column 0 (y 0..4) and row 0 (x 1..9).
        g.drawLine(0, 0, 0, h-1);
        g.drawLine(1, 0, w-1, 0);

        g.setColor(getHighlightColor(c));
        g.drawLine(1, h-1, w-1, h-1);
        // The right edge runs from y=1 to h-2. The top-right pixel is already shadow and the
        // bottom-right pixel is already highlight.
        g.drawLine(w-1, 1, w-1, h-2);

        g.translate(-x, -y);
        g.setColor(oldColor);

    }

    /**
     * Returns the insets of the border.
     * @param c the component for which this border insets value applies
     */
    public Insets getBorderInsets(Component c)
    {
        return new Insets(1, 1, 1, 1);
    }

    /**
     * Reinitialize the insets parameter with this Border's current Insets.
     * @param c the component for which this border insets value applies
     * @param insets the object to be reinitialized
     */
    public Insets getBorderInsets(Component c, Insets insets)
    {
        // Must match the fixed 1-pixel insets returned by getBorderInsets(Component).
        insets.bottom = 1;
        insets.right  = 1;
        insets.top    = 1;
        insets.left   = 1;
        return insets;
    }

    /**
     * Returns the highlight color of the bevel border
     * when rendering in the specified component.
     */
    public Color getHighlightColor(Component c)
    {
        Color highlight = getHighlightColor();
        // With no fixed highlight, c's background is brightened twice, so c needs a non-null
        // background.
        return (highlight != null) ? highlight : c.getBackground().brighter().brighter();
    }

    /**
     * Returns the shadow color of the bevel border
     * when rendering in the specified component.
     */
    public Color getShadowColor(Component c)
    {
        Color shadow = getShadowColor();
        return (shadow != null) ? shadow : c.getBackground().darker().darker();
    }

    /**
     * Returns the highlight color of the bevel border.
     * Will return null if no highlight color was specified
     * in the constructor.
     */
    public Color getHighlightColor()
    {
        return highlightColor;
    }

    /**
     * Returns the shadow color of the bevel border.
     * Will return null if no shadow color was specified
     * in the constructor.
     */
    public Color getShadowColor()
    {
        return shadowColor;
    }

    /**
     * Returns whether or not the border is opaque.
     */
    public boolean isBorderOpaque()
    {
        // Every pixel of the 1-pixel edge is painted, which is why the border reports itself as
        // opaque.
        return true;
    }
}
