package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.event.LAFEvent;
import com.ibm.iseries.debug.listener.LAFListener;
import com.ibm.iseries.debug.manager.LAFManager;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A scroll pane that has a JTree in the row header and a JTable in the
 * view port. The two components are tied together such that expanding and
 * collapsing items of the tree expands and collapses rows in the table.
 */
public class TreeTablePane 
   extends JScrollPane 
   implements LAFListener, TreeSelectionListener,
              TreeExpansionListener, ListSelectionListener
{

   protected TreeHeader m_treeHeader;
   protected Tree        m_tree;
   protected TreeModel   m_treeModel;

   protected Table       m_table;
   protected TableModel  m_tableModel;

   protected boolean m_ignore;

   protected String m_paneText;
   protected int m_paneTextWidth;

   public TreeTablePane()
   {
   }

   public TreeTablePane( String headerText,
                         TreeModel treeModel,
                         TableModel tableModel )
   {
      // The table is built before the tree because the tree's look-and-feel setup reads the
      // table's row height to keep rows aligned.
      m_tableModel = tableModel;
      m_table = new Table( tableModel );

      m_treeHeader = new TreeHeader( headerText );

      m_treeModel = treeModel;
      // The header is passed in so the tree can set its minimum width from the header text.
      m_tree = new Tree( m_treeModel, m_treeHeader );

      Util.setOrientation( this );
      Util.setOrientation( m_tree );

      setViewportView( m_table );
      setRowHeaderView( m_tree );

      // The header goes in the leading corner, which is the upper right when text runs right to
      // left.
      setCorner( MRI.isLtoR() ? ScrollPaneConstants.UPPER_LEFT_CORNER
                              : ScrollPaneConstants.UPPER_RIGHT_CORNER,
                 m_treeHeader );

      m_table.getTableHeader().setReorderingAllowed(false);

      // Mouse clicks on the tree arrive here as tree selections and are mirrored into the table.
      m_tree.addTreeSelectionListener( this ); // for mouse clicks (have effect of selecting)
      m_tree.addTreeExpansionListener( this ); // for expand/collapse

      // Keyboard moves in the table arrive as list selections and are mirrored back into the tree.
      m_table.getSelectionModel().addListSelectionListener( this ); // for keyboard (up/down/home/end etc)

      lookAndFeelModifications();

      // Must be paired with cleanUp, which removes this listener again.
      LAFManager.instance().addListener( this );
   }

   public JComponent getComponent()
   {
      return this;
   }

   public void cleanUp()
   {
      // Listeners are removed before the fields are nulled, so no callback runs against null
      // components.
      LAFManager.instance().removeListener( this );

      m_tree.removeTreeSelectionListener( this );
      m_tree.removeTreeExpansionListener( this );

      m_table.getSelectionModel().removeListSelectionListener( this ); 

      m_treeHeader = null;
      m_tree = null;
      m_treeModel = null;

      m_table = null;
      m_tableModel = null;

      m_paneText = null;
   }

   public void lookAndFeelModifications()
   {
      getViewport().setBackground( m_table.getBackground() );
   }

   /************************************************************
    *
    * METHOD: paint
    *
    * NOTE: Paint the pane, then draw the pane text centered 
    *       if there is any. This is used when the pane is 
    *       just a place holder.
    *
    ***********************************************************/
   public void paint(Graphics g)
   {
      super.paint(g);

      if (m_paneText != null) {
         // The width is measured once in setPaneText, so a later font change leaves the text off
         // centre until the text is set again.
         int x = (getWidth() - m_paneTextWidth) / 2;
         int y = getHeight() / 2;
         g.drawString (m_paneText, x, y);
      }
   }

   /************************************************************
    *
    * METHOD: setPaneText
    *
    * PARAM: text String 
    *
    * NOTE: Set the text to display when the pane is just a 
    *       place holder; null for none.
    *
    ***********************************************************/
   public void setPaneText(String text)
   {
      m_paneText = text;
      // Width is measured only for non-null text, and paint skips drawing when the text is null.
      if (m_paneText != null)
         m_paneTextWidth = getFontMetrics(getFont()).stringWidth( m_paneText );   
   }

   public JTree getTree() 
   { 
      return m_tree; 
   }

   public TreeModel getTreeModel() 
   { 
      return m_treeModel; 
   }

   public JTable getTable() 
   { 
      return m_table; 
   }

   public TableModel getTableModel() 
   { 
      return m_tableModel; 
   }

   public void refreshTreeAndTable()
   {
      m_tree.repaint( m_tree.getVisibleRect() );
      m_table.repaint( m_table.getVisibleRect() );
   }

   /**
    * Guards against feedback between the two selection listeners: each change sets the other
    * component's selection, which would call back into this pane.
    */
   protected void ignoreSelectionListeners( boolean v ) 
   { 
      m_ignore = v; 
   }

   public void lookAndFeelChanged( LAFEvent ev )
   {
      m_table.lookAndFeelModifications();
      m_tree.lookAndFeelModifications();
      m_treeHeader.lookAndFeelModifications();
      lookAndFeelModifications();
   }

   /**
    * Rows under a collapsed node disappear from the tree, so the table is revalidated to match the
    * new row count.
    */
   public void treeCollapsed( TreeExpansionEvent ev )
   {
      m_tree.repaint();
      m_table.revalidate(); 
      m_table.repaint();
   }

   public void treeExpanded( TreeExpansionEvent ev )
   {
      m_tree.repaint();
      m_table.revalidate();
      m_table.repaint();
   }

   public void valueChanged( TreeSelectionEvent ev )
   {
      if ( m_ignore )
         return;

      // While set, the table selection change below does not echo back to the tree.
      ignoreSelectionListeners( true );

      TreePath path = ev.getPath();
      // A tree row index is used directly as a table row index, so row i of the tree must match
      // row i of the table model.
      int row = m_tree.getRowForPath( path );
      // The removed path of a deselection clears the whole table selection, which fits the
      // single-selection mode used by both.
      if ( ev.isAddedPath() )
         m_table.setRowSelectionInterval( row, row );
      else
         m_table.clearSelection();

      ignoreSelectionListeners( false );
   }

   public void valueChanged( ListSelectionEvent ev )
   {
      if ( m_ignore )
         return;

      ignoreSelectionListeners( true );

      ListSelectionModel model = (ListSelectionModel) ev.getSource();

      // Only the lowest selected index is used, though the table allows one row at a time.
      if ( !model.isSelectionEmpty() )
         m_tree.setSelectionRow( model.getMinSelectionIndex() );
      else
         m_tree.clearSelection();

      ignoreSelectionListeners( false );
   }

   protected class Tree 
      extends JTree
   {
      private boolean m_paintRightEdge = true;
      private int m_minWidth = 0;

      public Tree( TreeModel model, TreeHeader header )
      {
         super( model );

         // Don't allow the tree to
         // be sized too small that we
         // can't see the whole header
         // text.
         FontMetrics fm;
         fm = header.getFontMetrics( header.getFont() );
         // Example: header text 80 pixels wide gives a minimum tree width of 100.
         m_minWidth  = fm.stringWidth( header.getText() );
         m_minWidth += 20;

         getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

         setRootVisible( false );
         setShowsRootHandles( true );

         // Don't scroll the view when a node is expanded.
         setScrollsOnExpand( false );

         lookAndFeelModifications();
      }

      public void lookAndFeelModifications()
      {
         // Tree rows take the table's row height so each node lines up with its table row.
         setRowHeight( m_table.getRowHeight() );

         m_paintRightEdge = true;

         String laf = LAFManager.instance().getLookAndFeel();

         if ( laf.equals("javax.swing.plaf.metal.MetalLookAndFeel") )
         {
            putClientProperty( "JTree.lineStyle", "Angled");
         }
         else if ( laf.equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel") )
         {
            // Under Motif the right edge line is not drawn and the tree uses the table background.
            m_paintRightEdge = false;
            setBackground( UIManager.getColor( "Table.background" ) );
         }
      }

      /**
       * The tree can only take the focus when it has rows.
       */
      public boolean isFocusTraversable()
      {
         return ( getRowCount() > 0 );
      }

      /**
       * Reports at least the minimum width even when laid out narrower, so the paint code draws to
       * the full header width.
       */
      public int getWidth()
      {
         int w = super.getWidth();
         if ( w < m_minWidth )
            w = m_minWidth;
         return w;
      }

      public Dimension getPreferredScrollableViewportSize()
      {
         Dimension d = super.getPreferredScrollableViewportSize();
         if ( d.width < m_minWidth )
            d.width = m_minWidth;
         return d;
      }

      public void paint( Graphics g )
      {
         super.paint( g );

         // Draw the bottom and right edges in the table's grid color.

         Color curr = g.getColor();

         g.setColor( m_table.getGridColor() );

         // Bottom of the last row; with 10 rows of 18 pixels the line is at y = 179.
         int max = getRowCount() * getRowHeight() - 1;
         int end = getWidth() - 1;

         g.drawLine( 0, max, end, max );
         if ( m_paintRightEdge )
            g.drawLine( end, 0, end, max );

         g.setColor( curr );

         // Keep the table scrolled in step with the tree.
         if ( hasFocus() )
         {
            Rectangle tRect = m_tree.getVisibleRect();
            Rectangle aRect = m_table.getVisibleRect();
 
            if ( tRect.y != aRect.y )
            {
               aRect.y = tRect.y;
               m_table.scrollRectToVisible( aRect );
            }
         }
      }
   }

   protected class TreeHeader
      extends JLabel
   {
      public TreeHeader( String label )
      {
         super( label, SwingConstants.CENTER );

         setOpaque( true );
  
         lookAndFeelModifications();
      }

      public void lookAndFeelModifications()
      {
         setBorder( UIManager.getBorder( "TableHeader.cellBorder" ) );
         setForeground( UIManager.getColor( "TableHeader.foreground" ));
         setBackground( UIManager.getColor( "TableHeader.background" ));
         setFont( UIManager.getFont( "TableHeader.font" ));
      }
   }

   protected class Table
      extends JTable
   {
      public Table( TableModel model )
      {
         super( model );

         setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
         // At least 18 pixels per row, and the tree copies this height.
         if ( getRowHeight() < 18 )
            setRowHeight( 18 );

         lookAndFeelModifications();
      }

      public void lookAndFeelModifications()
      {
         // this is a no-op .. the tree header is
         // placed in the corner of the scrollpane.
      }

      /**
       * The table can only take the focus when it has rows.
       */
      public boolean isFocusTraversable()
      {
         return ( getRowCount() > 0 );
      }

      protected boolean processKeyBinding( KeyStroke ks,
                                           KeyEvent e,
                                           int condition,
                                           boolean pressed )
      {
         boolean r;
         r = super.processKeyBinding( ks, e, condition, pressed );

         // If the key bindings don't consume the event, then
         // we'll let a little alpha/number get through while
         // a row is being edited.

         if ( !r && pressed )
         {
            if ( getEditingRow() >= 0 )
            {
               char ch = e.getKeyChar();
               if ( Character.isLetterOrDigit( ch ) )
                  r = true;
            }
         }

         return r;
      }
   }
}
