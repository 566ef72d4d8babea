package com.ibm.iseries.debug.action;

import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.panel.MemoryAddrPanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.DebugPanelFrame;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;

/**
* This action be taken when a "New Memory" is requested.  This allows the
* user to view a new memory view window at a different address.
**/
public class NewMemAction extends Action
{
   /**
    * Set by run only for the locals and monitors panels; wasActivated reads and clears it, so each
    * run is reported to one caller at most.
    */
   private static boolean m_activated = false;

   public NewMemAction()
   {
      super("newmem", MRI.get("DBG_NEW_MEMORY_MENU"),
            KeyEvent.VK_H, KeyEvent.SHIFT_MASK, false);
   }

   /**
    * Returns true if the action was last run from the locals or monitors
    * panel, and clears the flag.
    **/
   public static boolean wasActivated()
   {
      boolean active = m_activated;
      m_activated = false;
      return active;
   }
	/**
	 * Nothing happens without an active panel. The locals and monitors key check comes before the
	 * MemoryAddrPanel type check, and any other panel falls back to the address held in the action
	 * group.
	 */
	public void run()
   {
      TabPanel panel = m_ctxt.getActivePanel();
      if (panel != null) {
         String key = panel.getKey();
         if (key.equals("locals") || key.equals("monitors")) {
            NewMemoryFromVariable();
            // Set even when no variable was selected, because NewMemoryFromVariable returns
            // silently in that case.
            m_activated = true;
         } else if (panel instanceof MemoryAddrPanel) {
            NewMemoryFromMemory((MemoryAddrPanel)panel);
         } else {
            NewMemoryFromAddress();
         }
      }
	}
   /**
    * Creates a new memory panel by reading memory values for the variable
    * specified when the menu item was selected.
    **/
   protected void NewMemoryFromVariable()
   {
      VariableDescriptor var = (VariableDescriptor)
                               m_ctxt.getActionGroup().m_var;
      if (var != null) {
         // The byte count comes from the panel registered as "memory", not the active panel; the
         // cast assumes it is a MemoryAddrPanel.
         MemoryAddrPanel prevPanel = (MemoryAddrPanel)m_ctxt.getPanel("memory");
         String address = var.getEvalName();
         if (var.isValidPtr() || var.isString()) {
            PgmManager pmgr = (PgmManager)m_ctxt.getManager("pgmmgr");
            if (pmgr.getView(var.getViewId()).isCorCPP()) {
               // Pointers and strings in a C or C++ view are dereferenced, so "p" becomes "*(p)"
               // and the read starts at the pointed-to data.
               address = "*(" + address + ")";
            }
         }
         MemoryManager mgr = (MemoryManager)m_ctxt.getManager("memmgr");
         mgr.requestMemoryRead(address, var.getViewId(), var.getLineNum(),
                               prevPanel.getByteCount());
      }
   }

   /**
    * Creates a new memory panel with the same address settings as the one
    * provided.  The MemoryAddrPanel passed to this function are the panel
    * whose menu bar request for a new window.
    **/
   protected void NewMemoryFromMemory(MemoryAddrPanel prevPanel)
   {
      // start with reasonable values then copy the user specified values
      // from the panel that requested a new memory.
      MemoryAddrPanel panel = new MemoryAddrPanel(m_ctxt);
      // Bits to bytes: a 64 bit address gives 8, so 8 bytes at the cursor become the new start
      // address.
      int addrSize = m_ctxt.getAddrSizeInBits() / 8; /* convert to bytes */
      String addr = prevPanel.getHexDataAtCursor(addrSize);
      MemoryAddress start = new MemoryAddress(addr);
      // If the start plus the byte count would pass the top of the address space, the window is
      // pinned so its last byte is the maximum address. With 256 bytes the start becomes max -
      // 255.
      if (!start.canAdd(prevPanel.getByteCount())) {
         start = start.setMax();
         start = start.subtract(prevPanel.getByteCount() - 1);
      }
      panel.setAddress(start);
      panel.setByteCount(prevPanel.getByteCount());
      panel.setCharacterMode(prevPanel.getCharacterMode(), false);
      panel.setBytesPerLine(prevPanel.getBytesPerLine(), false);
      panel.requestMemory();

      // get the frame attributes from the panel.
      DebugPanelFrame frame = null;
      Rectangle rect = null;
      if (prevPanel.isInFrame()) {
         // when other memory frames exist, make the frame offset from the
         // previous frame.
         rect = prevPanel.getParentFrame().getBounds();
         // Offset 20 pixels right and down from the previous frame so the new one does not sit
         // exactly on top of it.
         rect.x += 20;
         rect.y += 20;
      } else {
         // center the frame over the main debugger window.
         rect = m_ctxt.getJFrame().getBounds();
         Rectangle actual = prevPanel.getComponent().getBounds();
         // For example, a main window at x 100 and width 800 with a panel width of 400 gives x =
         // 100 + (800 - 400) / 2 = 300.
         actual.x = rect.x + ((rect.width - actual.width) / 2);
         actual.y = rect.y + ((rect.height - actual.height) / 2);
         actual.width += 15; // room for the scroll bar
         actual.height += 15 + 15; // scroll bar and table heading
         rect = actual;
      }
      frame = new DebugPanelFrame(panel, panel.getFrameTitle(), rect);
   }

   /**
    * Creates a new memory panel with the same settings as the current memory
    * panel but at the address of the address argument.
    **/
   protected void NewMemoryFromAddress()
   {
      // Returns without creating a panel when the action group holds no address.
      String addr = m_ctxt.getActionGroup().m_address;
      if (addr != null) {
         MemoryAddress start = new MemoryAddress(addr);
         // Byte count, character mode and bytes per line are copied from the panel registered as
         // "memory", not from the active panel.
         MemoryAddrPanel oldPanel = (MemoryAddrPanel)m_ctxt.getPanel("memory");
         MemoryAddrPanel panel = new MemoryAddrPanel(m_ctxt);
         // Same clamp as NewMemoryFromMemory, so the window never runs past the maximum address.
         if (!start.canAdd(oldPanel.getByteCount())) {
            start = start.setMax();
            start = start.subtract(oldPanel.getByteCount() - 1);
         }
         panel.setAddress(start);
         panel.setByteCount(oldPanel.getByteCount());
         panel.setCharacterMode(oldPanel.getCharacterMode(), false);
         panel.setBytesPerLine(oldPanel.getBytesPerLine(), false);
         panel.requestMemory();

         // center the frame over the main debugger
         DebugPanelFrame frame = null;
         Rectangle rect = m_ctxt.getJFrame().getBounds();
         Rectangle actual = oldPanel.getComponent().getBounds();
         actual.x = rect.x + ((rect.width - actual.width) / 2);
         actual.y = rect.y + ((rect.height - actual.height) / 2);
         actual.width += 15; // room for the vertical scroll bar
         actual.height += 15 + 15; // room for scroll bar and table header.
         frame = new DebugPanelFrame(panel, panel.getFrameTitle(),
                                     actual);
      }
   }

}
