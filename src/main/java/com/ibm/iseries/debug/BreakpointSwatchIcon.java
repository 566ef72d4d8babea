/*
 * Paints a square swatch of a fixed size with a dark gray border, either in a solid color or as a
 * gradient running across from that color to white. The color is held in a field and can be
 * changed between paints.
 */
package com.ibm.iseries.debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public class BreakpointSwatchIcon implements Icon
{
   private int m_size = 0;
   private Color m_color = null;
   private boolean m_gradient = false;

   public BreakpointSwatchIcon( int size )
   {
      m_size = size;
   }

   public BreakpointSwatchIcon( int size, boolean gradient )
   {
      m_size = size;
      m_gradient = gradient;
   }

   public void setColor( Color clr )
   {
      m_color = clr;
   }

   public Color getColor()
   {
      return m_color;
   }

   public void setGradient( boolean gradient )
   {
      m_gradient = gradient;
   }

   @Override
   public int getIconHeight()
   {
      return m_size;
   }

   @Override
   public int getIconWidth()
   {
      return m_size;
   }

   @Override
   public void paintIcon(Component c, Graphics g, int x, int y)
   {
       // The gradient path needs a Graphics2D and a non-null color, since GradientPaint rejects
       // null. It restores the previous Paint, while the solid path restores the previous color.
       if ( m_gradient )
       {
           Graphics2D g2 = (Graphics2D)g;
           Paint currPaint = g2.getPaint();

           GradientPaint grad = new GradientPaint(x, y, m_color,
                                                   x+m_size, y, Color.white);

           Rectangle2D.Double rect = new Rectangle2D.Double(x, y, m_size, m_size);

           g2.setPaint( grad );
           g2.fill( rect );

           g2.setPaint( Color.darkGray );

           g2.draw( rect );

           g2.setPaint( currPaint );
       }
       else
       {
           Color prevColor = g.getColor();

           g.setColor( m_color );
           g.fillRect( x, y, m_size, m_size );

           g.setColor( Color.darkGray );
           // drawRect covers m_size + 1 pixels on each side, so the border's right and bottom
           // edges sit one pixel outside the filled square.
           g.drawRect( x, y, m_size, m_size );
           g.setColor( prevColor );
       }
   }

}
