/*
 * A Swing panel holds the memory view's address controls (an expression editor and a byte-count
 * combo) and its format controls (character mode and bytes per line), and saves each choice in the
 * user settings. Every method except the constructor uses fields that init sets, so init must run
 * first. Committing an expression edit or picking a byte count leads to requestMemory, which asks
 * the memory manager for a read in the current context. Mode and bytes-per-line changes go to the
 * MemoryPane, and each of those two combos trims or extends the other's list.
 */
package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MemoryExpCtrls
   extends JPanel
   implements MemoryExpCtrlView, MemoryExpEditListener, DebugConstants, ActionListener
{
   /**
    * Marks the first byte-count entry (the size-of choice at index 0) in place of a number; it is
    * also what gets stored under memBytes for that choice.
    */
   public static final int SIZEOF_VAR = -1;

   /**
    * These action command strings let actionPerformed tell the three combos apart.
    */
   private static final String BYTES = "bytes";
   private static final String BYTES_PER = "bytesper";
   private static final String MODE = "mode";

   private Settings m_userCfg;
   private ContextManager m_ctxtMgr;
   private MemoryManager m_memMgr;
   private MemoryPane m_memory;
   private MemoryExpControl m_expCtrl;
   
   private JComboBox m_bytesCtrl;
   private JComboBox m_modeCtrl;
   private JComboBox m_bytesPerCtrl;

   /**
    * These hold the view id and line of the context in which the current expression was read;
    * clearExpressionHistory resets them to "" and -1.
    */
   private String m_viewId;
   private int m_lineNum;
   
   public MemoryExpCtrls()
   {
      super(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
      m_viewId = "";
   }

   public void init(DebugContext ctxt, MemoryPane pane)
   {
      m_userCfg = ctxt.getUserConfig();
      m_ctxtMgr = (ContextManager)ctxt.getManager("ctxtmgr");
      m_memMgr = (MemoryManager)ctxt.getManager("memmgr");
      m_memory = pane;

      add(createAddrComponents(ctxt), (MRI.isLtoR() ? BorderLayout.WEST : BorderLayout.EAST));
      add(createFmtComponents(ctxt), (MRI.isLtoR() ? BorderLayout.EAST : BorderLayout.WEST));
   }

   public void cleanUp()
   {
      m_expCtrl.cleanUp();

      m_userCfg = null;
      m_ctxtMgr = null;
      m_memMgr = null;
      m_memory = null;
      m_expCtrl = null;
      m_bytesCtrl = null;
      m_modeCtrl = null;
      m_bytesPerCtrl = null;
      m_viewId = null;
   }

   public JComponent getComponent()
   {
      return this;
   }

   public String getExpression()
   {
      return m_expCtrl.getExpression();
   }

   public String getViewId()
   {
      return m_viewId;
   }

   public int getLineNum()
   {
      return m_lineNum;
   }

   public void setExpression(String expr, String viewId, int lineNum)
   {
      m_expCtrl.setExpression(expr);
      m_viewId = viewId;
      m_lineNum = lineNum;
   }

   public void insertExpression(String expr, String viewId, int lineNum)
   {
      m_expCtrl.insertExpression(expr);
      m_viewId = viewId;
      m_lineNum = lineNum;
   }

   public void removeExpression(String expr)
   {
      m_expCtrl.removeExpression(expr);
   }

   public void clearExpressionHistory()
   {
      m_expCtrl.clearExpressionHistory();
      m_viewId = "";
      m_lineNum = -1;
   }

   protected void validateCharacterMode(int mode)
   {
      // Get minimum bytes/line piece (smallest item in combo and its numerical value).
      int val = Integer.parseInt((String)m_bytesPerCtrl.getItemAt(0));

      // Mode values are indices into the mode combo in the order createFmtComponents adds them: 0
      // EBCDIC, 1 ASCII, 2 Unicode, 3 UTF-32. The list is assumed to hold consecutive powers of
      // two. For example, mode 2 with a list starting at 1 removes "1" and leaves 2 as the
      // minimum. Mode 0 with a list starting at 4 inserts "2" and then "1". Mode 3 from 1 removes
      // "1" and "2".
      switch(mode)
      {
      case 0:
      case 1:
         while(val > 1)
         {
            val /= 2;
            m_bytesPerCtrl.insertItemAt(String.valueOf(val), 0);
         }
         break;
         
      case 2:
         while(val > 2)
         {
            val /= 2;
            m_bytesPerCtrl.insertItemAt(String.valueOf(val), 0);
         }
         while(val < 2)
         {
            m_bytesPerCtrl.removeItemAt(0);
            val *= 2;
         }
         break;
         
      case 3:
         while(val < 4)
         {
            m_bytesPerCtrl.removeItemAt(0);
            val *= 2;
         }
         break;
      }
   }

   /**
    * The bytes-per-line list is fixed before selecting. The listener is detached so the selection
    * does not fire actionPerformed and echo the mode back to the pane. The index must exist in the
    * mode list, which validateBytesPerLine controls.
    */
   public void setCharacterMode(int mode)
   {
      validateCharacterMode(mode);

      m_modeCtrl.removeActionListener(this);
      m_modeCtrl.setSelectedIndex(mode);
      m_modeCtrl.addActionListener(this);

      m_userCfg.setInt("memCharMode", mode);
   }

   public int getCharacterMode()
   {
      return m_modeCtrl.getSelectedIndex();
   }

   /**
    * A count not in the list is ignored by a non-editable JComboBox, so the previous selection
    * stays, but the count is still saved to the settings.
    */
   public void setByteCount(int count)
   {
      m_bytesCtrl.removeActionListener(this);
      if (count == SIZEOF_VAR)
         m_bytesCtrl.setSelectedIndex(0);
      else
         m_bytesCtrl.setSelectedItem(String.valueOf(count));
      m_bytesCtrl.addActionListener(this);

      m_userCfg.setInt("memBytes", count);
   }

   public int getByteCount()
   {
      // Index 0 is the only non-numeric entry, so every other selection parses as an integer.
      if (m_bytesCtrl.getSelectedIndex() == 0)
         return SIZEOF_VAR;
      else
         return Integer.parseInt((String)m_bytesCtrl.getSelectedItem());
   }

   /**
    * removeItem matches by equality and does nothing when the item is absent. The item-count
    * checks assume the first two entries are always EBCDIC and ASCII. For example, bpl 8 with two
    * items adds Unicode (making three) and then UTF-32. With bpl 2 and four items, UTF-32 is
    * removed and no item is added back.
    */
   protected void validateBytesPerLine(int bpl)
   {
      // Offer only the character modes whose character size fits in bytes/line.
      if (bpl < 2)
      {
         m_modeCtrl.removeItem(MRI.get("DBG_UNICODE"));
         m_modeCtrl.removeItem(MRI.get("DBG_UTF32"));
      }
      else if (bpl < 4)
      {
         m_modeCtrl.removeItem(MRI.get("DBG_UTF32"));
         if (m_modeCtrl.getItemCount() <= 2)
            m_modeCtrl.addItem(MRI.get("DBG_UNICODE"));
      }
      else
      {
         if (m_modeCtrl.getItemCount() <= 2)
            m_modeCtrl.addItem(MRI.get("DBG_UNICODE"));
         if (m_modeCtrl.getItemCount() <= 3)
            m_modeCtrl.addItem(MRI.get("DBG_UTF32"));
      }
   }

   /**
    * The modes are adjusted before the silent selection, the same way setCharacterMode adjusts the
    * list before selecting.
    */
   public void setBytesPerLine(int bpl)
   {
      validateBytesPerLine(bpl);

      m_bytesPerCtrl.removeActionListener(this);
      m_bytesPerCtrl.setSelectedItem(String.valueOf(bpl));
      m_bytesPerCtrl.addActionListener(this);

      m_userCfg.setInt("memBPL", bpl);
   }

   public int getBytesPerLine()
   {
      return Integer.parseInt((String)m_bytesPerCtrl.getSelectedItem());
   }

   /**
    * The character mode and bytes-per-line combos are left enabled.
    */
   public void enableExpressionControls(boolean enable)
   {
      m_expCtrl.setEnabled(enable);
      m_bytesCtrl.setEnabled(enable);
   }
   
   private JPanel createAddrComponents(DebugContext ctxt)
   {
      boolean ltor = MRI.isLtoR();

      JLabel exprLbl = Util.getAccessibleLabel(MRI.get("DBG_EXPRESSION_LABEL"));
      JLabel bytesLbl = Util.getAccessibleLabel(MRI.get("DBG_BYTES_LABEL"));
      
      m_expCtrl = new MemoryExpControl();
      m_expCtrl.setEditListener(this);

      // The saved byte count is applied before the listener is attached, so building the panel
      // does not trigger a memory read.
      int bytes = m_userCfg.getInt("memBytes", SIZEOF_VAR);
      m_bytesCtrl = new JComboBox();
      m_bytesCtrl.setRenderer(new DummyRenderer());
      m_bytesCtrl.addItem(MRI.get("DBG_SIZE_OF"));
      m_bytesCtrl.addItem(String.valueOf(32));
      m_bytesCtrl.addItem(String.valueOf(64));
      m_bytesCtrl.addItem(String.valueOf(128));
      m_bytesCtrl.addItem(String.valueOf(256));
      m_bytesCtrl.addItem(String.valueOf(512));
      m_bytesCtrl.addItem(String.valueOf(1024));
      m_bytesCtrl.addItem(String.valueOf(2048));
      m_bytesCtrl.addItem(String.valueOf(4096));
      // Nine rows show every entry without scrolling.
      m_bytesCtrl.setMaximumRowCount(9);
      Dimension dim = m_bytesCtrl.getPreferredSize();
      // The preferred size is read after all items are added, so the extra 5 pixels widen past the
      // longest entry.
      dim.width += 5;
      m_bytesCtrl.setPreferredSize(dim);
      if (bytes == SIZEOF_VAR)
         m_bytesCtrl.setSelectedIndex(0);
      else
         m_bytesCtrl.setSelectedItem(String.valueOf(bytes));
      m_bytesCtrl.setActionCommand(BYTES);
      m_bytesCtrl.addActionListener(this);

      Util.setAccessible(m_expCtrl, exprLbl);
      Util.setAccessible(m_bytesCtrl, bytesLbl);
      Util.setOrientation(m_expCtrl, exprLbl);
      Util.setOrientation(m_bytesCtrl, bytesLbl);

      // Layout components
      JPanel panel = new JPanel(new BorderLayout());
      // Labels stack in one column and their controls in another, so row i of each column pairs
      // up. Right-to-left swaps the columns' sides.
      JPanel top = new JPanel(new GridLayout(0, 1, 0, 3));
      JPanel bottom = new JPanel(new GridLayout(0, 1, 0, 3));
      bottom.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

      top.add(exprLbl);
      top.add(bytesLbl);

      bottom.add(m_expCtrl);
      bottom.add(m_bytesCtrl);

      panel.add(top, (ltor ? BorderLayout.WEST : BorderLayout.EAST));
      panel.add(bottom, (ltor ? BorderLayout.EAST : BorderLayout.WEST));

      return panel;
   }

   private JPanel createFmtComponents(DebugContext ctxt)
   {
      boolean ltor = MRI.isLtoR();

      JLabel charLbl = Util.getAccessibleLabel(MRI.get("DBG_FORMAT_LABEL"));
      JLabel bplLbl = Util.getAccessibleLabel(MRI.get("DBG_BYTES_PER_LINE_LABEL"));

      // The saved bytes per line decides which modes are offered, and the saved mode decides where
      // the bytes-per-line list starts. For example, cm 3 with bpl 16 offers all four modes and a
      // list of 4 through 32. cm 2 gives a list of 2 through 32.
      int cm = m_userCfg.getInt("memCharMode", 0);
      int bpl = m_userCfg.getInt("memBPL", 16);
      
      m_modeCtrl = new JComboBox();
      m_modeCtrl.setRenderer(new DummyRenderer());
      m_modeCtrl.addItem(MRI.get("DBG_EBCDIC"));
      m_modeCtrl.addItem(MRI.get("DBG_ASCII"));
      if (bpl >= 2)
         m_modeCtrl.addItem(MRI.get("DBG_UNICODE"));
      if (bpl >= 4)
         m_modeCtrl.addItem(MRI.get("DBG_UTF32"));
      Dimension dim = m_modeCtrl.getPreferredSize();
      dim.width += 5;
      m_modeCtrl.setPreferredSize(dim);
      // This selection also runs before addActionListener, so startup sends nothing to the pane.
      m_modeCtrl.setSelectedIndex(cm);
      m_modeCtrl.setActionCommand(MODE);
      m_modeCtrl.addActionListener(this);

      m_bytesPerCtrl = new JComboBox();
      m_bytesPerCtrl.setRenderer(new DummyRenderer());

      if(cm < 2)
         m_bytesPerCtrl.addItem(String.valueOf(1));
      if(cm < 3)
         m_bytesPerCtrl.addItem(String.valueOf(2));
      m_bytesPerCtrl.addItem(String.valueOf(4));
      m_bytesPerCtrl.addItem(String.valueOf(8));
      m_bytesPerCtrl.addItem(String.valueOf(16));
      m_bytesPerCtrl.addItem(String.valueOf(32));
      
      // If the saved value is not in the list (for example 1 when the saved mode is 2), the
      // selection is not changed.
      m_bytesPerCtrl.setSelectedItem(String.valueOf(bpl));
      m_bytesPerCtrl.setActionCommand(BYTES_PER);
      m_bytesPerCtrl.addActionListener(this);

      Util.setAccessible(m_modeCtrl, charLbl);
      Util.setAccessible(m_bytesPerCtrl, bplLbl);
      Util.setOrientation(m_modeCtrl, charLbl);
      Util.setOrientation(m_bytesPerCtrl, bplLbl);

      // Layout components
      JPanel panel = new JPanel(new BorderLayout());
      JPanel top = new JPanel(new GridLayout(0, 1, 0, 3));
      JPanel bottom = new JPanel(new GridLayout(0, 1, 0, 3));
      if (ltor)
         top.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
      else
         top.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

      top.add(charLbl);
      top.add(bplLbl);

      bottom.add(m_modeCtrl);
      bottom.add(m_bytesPerCtrl);

      panel.add(top, (ltor ? BorderLayout.WEST : BorderLayout.EAST));
      panel.add(bottom, BorderLayout.CENTER);

      return panel;
   }

   private void requestMemory()
   {
      // A pending edit is committed first so getExpression returns the typed text rather than the
      // old value.
      if (m_expCtrl.isEditing())
         m_expCtrl.acceptEdit();

      String expr = getExpression();
      int bytes = getByteCount();
      
      // The byte count is saved even when the expression is empty.
      m_userCfg.setInt("memBytes", bytes);

      // With no expression, no read is requested and the pane's enabled state is left unchanged.
      if (expr != null && expr.length() > 0)
      {
         m_memory.setEnabled(true);
         // The view id and line are captured at read time from the context manager, so getViewId
         // and getLineNum describe the context of this read.
         m_viewId = m_ctxtMgr.getContextViewId();
         m_lineNum = m_ctxtMgr.getContextLineNum();
         m_memMgr.requestMemoryRead(expr, m_viewId, m_lineNum, bytes);
      }
   }

   public void expressionEditInitiated(MemoryExpControl source)
   {
      // The pane is disabled while the expression is being typed. A commit re-enables it only if
      // the expression is non-empty, and an abort always re-enables it.
      m_memory.setEnabled(false);
   }

   public void expressionEditCommitted(MemoryExpControl source)
   {
      requestMemory();
   }

   public void expressionEditAborted(MemoryExpControl source)
   {
      m_memory.setEnabled(true);
   }
   
   public void actionPerformed(ActionEvent evt)
   {
      String cmd = evt.getActionCommand();
      
      // The programmatic setters detach this listener, so these branches run only for user
      // selections.
      if (cmd.equals(BYTES))
      {
         requestMemory();
      }
      else if (cmd.equals(MODE))
      {
         int mode = getCharacterMode();
         // The bytes-per-line list is adjusted for the new mode before the pane is updated.
         validateCharacterMode(mode);
         m_memory.setCharacterMode(mode, true);
         m_userCfg.setInt("memCharMode", mode);
      }
      else if (cmd.equals(BYTES_PER))
      {
         int bytesPerLine = getBytesPerLine();
         // The mode list is adjusted for the new width before the pane is updated.
         validateBytesPerLine(bytesPerLine);
         m_memory.setBytesPerLine(bytesPerLine, true);
         m_userCfg.setInt("memBPL", bytesPerLine);
      }
   }

   /**
    * This renderer inherits all its behaviour from DefaultListCellRenderer. Each of the three
    * combos gets its own instance.
    */
   private class DummyRenderer
      extends DefaultListCellRenderer
   {
      public DummyRenderer()
      {}
   }
}
