/*
 * Opens the memory view for the variable selected in the action group. Goto Memory is reported as
 * supported for every version, and attempts to change that are ignored.
 */
package com.ibm.iseries.unix.action;

import com.ibm.iseries.debug.VariableDescriptor;
import com.ibm.iseries.debug.action.GotoMemAction;
import com.ibm.iseries.debug.manager.MemoryManager;
import com.ibm.iseries.debug.manager.PgmManager;
import com.ibm.iseries.debug.panel.MemoryAddrPanel;

/**
 * The <code>UnixGotoMemAction</code> class defines the Goto Memory Actions.
 */
public class UnixGotoMemAction
    extends GotoMemAction
{

  /**
   * Goto Memory is always supported.
   */
  public boolean isSupported(double vrmf)
  {
    return true;
  }


  /**
   * The body is empty, so the version passed in has no effect on support.
   */
  public void setSupported(double vrmf)
  {
  }


  protected void GotoMemoryFromVariable()
  {
    // Nothing happens when no variable is selected.
    VariableDescriptor var = (VariableDescriptor)m_ctxt.getActionGroup().m_var;
    if (var != null)
    {
      MemoryAddrPanel memPanel = (MemoryAddrPanel)m_ctxt.getPanel("memory");
      // The memory panel is exposed before the read request, and its byte count sets how much
      // memory is read.
      memPanel.expose();
      // For a pointer or string in a C or C++ view, a name p becomes "*(p)", so the read covers
      // the memory it points to rather than the variable itself.
      String expression = var.getEvalName();

      // In C/C++ views, dereference pointers and strings.
      if ((var.isValidPtr() || var.isString())
          && ((PgmManager)m_ctxt.getManager("pgmmgr")).getView(var.getViewId())
              .isCorCPP())
        expression = "*(" + expression + ")";

      ((MemoryManager)m_ctxt.getManager("memmgr")).requestMemoryRead(
          expression, var.getViewId(), var.getLineNum(),
          memPanel.getByteCount());
    }
  }
}
