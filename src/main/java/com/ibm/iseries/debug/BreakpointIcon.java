/*
 * Draws a right-pointing arrow marker of a given pixel size, either as a Swing icon or straight
 * onto a graphics context at an offset. setSize works out the seven polygon corners in x1/y1
 * relative to the origin. Each paint copies them into x2/y2 with the offset added and small
 * one-pixel adjustments, then fills and outlines the shape when enabled or only outlines it when
 * disabled. paintIcon passes in the stored enabled flag and color, while paint lets callers give
 * their own; the visible flag stops drawing but not the reported size.
 */
package com.ibm.iseries.debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;

import javax.swing.Icon;

public class BreakpointIcon implements Icon {
    /**
     * The x1/y1 arrays hold the base corners filled by setSize. The x2/y2 arrays are scratch
     * copies that every paint call overwrites with shifted coordinates, so no arrays are created
     * while painting.
     */
    private int x1[] = new int[7];
    private int x2[] = new int[7];
    private int y1[] = new int[7];
    private int y2[] = new int[7];

    private Color  m_color = null;
    private boolean  m_enabled = true;
    private boolean  m_visible = true;
    private boolean  m_gradient = false;
    private int  m_size = 0;

    public BreakpointIcon( int size )
    {
       this( size, null, true );
    }

    public BreakpointIcon( int size, Color clr, boolean enabled )
    {
       m_size = size;
       m_color = clr;
       m_enabled = enabled;

       setSize( m_size );
    }

    public void setColor( Color clr )
    {
       m_color = clr;
    }

    public void setEnabled( boolean enabled )
    {
       m_enabled = enabled;
    }

    public void setVisible( boolean visible )
    {
       m_visible = visible;
    }

    public void setGradient( boolean gradient )
    {
       m_gradient = gradient;
    }


    /**
     * The corners trace a shaft on the left and a triangular head on the right, using integer
     * division. For size 12: x1 = {0,0,6,6,12,6,6} and y1 = {9,3,3,0,7,12,9}, which gives a shaft
     * spanning rows 3 to 9 and a tip at (12,7).
     */
    public void setSize( int size )
    {
       x1[0] = 0;
       x1[1] = 0;

       x1[4] = size;
       x1[2] = x1[4] - size/2;
       x1[3] = x1[2];
       x1[5] = x1[2];
       x1[6] = x1[2];

       y1[0] = size - size/4;
       y1[1] = size/4;
       y1[2] = y1[1];
       y1[3] = 0;
       y1[4] = size/2 + 1;
       y1[5] = size;
       y1[6] = y1[0];

        m_size = size;
    }

    /**
     *
     * @see javax.swing.Icon#getIconHeight()
     */
    @Override
    public int getIconHeight()
    {
        return m_size;
    }

    /**
     *
     * @see javax.swing.Icon#getIconWidth()
     */
    @Override
    public int getIconWidth()
    {
        return m_size;
    }

    /**
     * @see javax.swing.Icon#paintIcon(Component, Graphics, int, int)
     **/
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        paint( m_enabled, m_color, g, x, y );
    }


    public void paint( boolean enabled, Color color, Graphics g, int x_offset, int y_offset )
    {
       // When hidden, nothing is drawn, but getIconWidth and getIconHeight still report m_size, so
       // layouts keep the space.
       if(!m_visible) {
           return;
       }

       Color	prevColor = g.getColor();

       // Add the offset (x,y) to the original coordinates.
       x2[0] = x1[0] + x_offset;
       x2[1] = x1[1] + x_offset;
       x2[2] = x1[2] + x_offset;
       x2[3] = x1[3] + x_offset;
       x2[4] = x1[4] + x_offset;
       x2[5] = x1[5] + x_offset;
       x2[6] = x1[6] + x_offset;


       // The fill moves shaft corners 0, 1, 2 and 6 down one pixel, while the outline below moves
       // corners 1 to 3 instead, so fill and border are shifted slightly differently.
       if ( enabled )
       {
           y2[0] = y1[0] + y_offset + 1;
           y2[1] = y1[1] + y_offset + 1;
           y2[2] = y1[2] + y_offset + 1;
           y2[3] = y1[3] + y_offset;
           y2[4] = y1[4] + y_offset;
           y2[5] = y1[5] + y_offset;
           y2[6] = y1[6] + y_offset + 1;

           if ( m_gradient )
           {
               // Needs a Graphics2D. The gradient runs across from the given color at the left
               // edge to white at x_offset + m_size, and GradientPaint rejects a null color.
               Graphics2D g2 = (Graphics2D)g;
               Paint currPaint = g2.getPaint();

               GradientPaint grad = new GradientPaint(x_offset, y_offset, color,
                                                      x_offset+m_size, y_offset, Color.white);

               Polygon  poly = new Polygon( x2, y2, 7 );

               g2.setPaint( grad );
               g2.fill( poly );
               // Puts back the caller's Paint so later drawing on the shared Graphics is
               // unaffected.
               g2.setPaint( currPaint );
           }
           else
           {
               g.setColor( color );

               g.fillPolygon( x2, y2, y2.length );
           }

           // paint outline
           y2[0] = y1[0] + y_offset;
           y2[1] = y1[1] + y_offset + 1;
           y2[2] = y1[2] + y_offset + 1;
           y2[3] = y1[3] + y_offset + 1;
           y2[4] = y1[4] + y_offset;
           y2[5] = y1[5] + y_offset;
           y2[6] = y1[6] + y_offset;

           g.setColor(Color.darkGray);

           g.drawPolygon( x2, y2, y2.length );

           g.setColor( prevColor );
        }
        else
        {
           // When disabled, only the outline is drawn, in the given color rather than dark gray.
           y2[0] = y1[0] + y_offset;
           y2[1] = y1[1] + y_offset + 1;
           y2[2] = y1[2] + y_offset + 1;
           y2[3] = y1[3] + y_offset + 1;
           y2[4] = y1[4] + y_offset;
           y2[5] = y1[5] + y_offset;
           y2[6] = y1[6] + y_offset;

           g.setColor( color );

           g.drawPolygon( x2, y2, y2.length );

           g.setColor( prevColor );
        }
    }

}
