/*
 * Notifies listeners of register changes: configuring or clearing a register set, refreshes,
 * writes and write errors. It can carry the affected RegisterSet and a single register's
 * descriptor. The two-argument constructor leaves both null, as cleanUp does.
 */
package com.ibm.iseries.debug.event;

import com.ibm.iseries.debug.register.RegisterDescriptor;
import com.ibm.iseries.debug.register.RegisterSet;

public class RegisterEvent extends DebuggerEvent
{
  public static final int   CONFIGURE                = 1;
  public static final int   CLEAR                    = 2;
  public static final int   REFRESH                  = 3;
  public static final int   WRITE                    = 4;
  public static final int   WRITE_ERROR              = 5;

  private RegisterSet m_regSet;
  private RegisterDescriptor m_regDescriptor;
  

  public RegisterEvent(Object source, int value)
  {
    super(source, value);
  }

  public RegisterEvent(Object source, int value, RegisterSet regSet)
  {
    super(source, value);
    m_regSet = regSet;
  }

  /**
   * Pairs one register's descriptor with the set passed alongside it.
   */
  public RegisterEvent(Object source, int value, RegisterSet regSet, RegisterDescriptor descriptor)
  {
    super(source, value);
    m_regSet = regSet;
    m_regDescriptor = descriptor;
  }

  public RegisterSet getRegisterSet()
  {
    return (m_regSet);
  }
  
  public RegisterDescriptor getDescriptor()
  {
    return (m_regDescriptor);
  }
  
  public void cleanUp()
  {
    m_regSet = null;
    m_regDescriptor = null;
  }
}
