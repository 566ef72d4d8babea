package com.ibm.iseries.debug.memory;

import com.ibm.iseries.debug.util.DebugContext;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * The controls of the memory address view: the address to show, the
 * number of bytes, the character mode and the bytes per line.  The
 * class is named by the configuration and loaded by MemoryAddrPanel.
 */
public interface MemoryAddrCtrlView
{
  /**
   * The class is loaded by name, so setup is done here rather than in a constructor.
   */
  public void init(DebugContext context, MemoryPane memory);

  public void cleanUp();

  public JComponent getComponent();

  public void enableAddressControls(boolean enabled);

  public boolean find(String text);

  // Address

  public MemoryAddress getAddress();

  public MemoryAddress getEditAddress();

  public void setAddress(MemoryAddress address);

  public void insertAddress(MemoryAddress address);

  public void clearAddressHistory();

  public void clearAlignment();

  public int getAddressSizeInBits();

  /**
   * Sizes are in bits, matching MemoryListener.memoryAddressSizeChanged.
   */
  public void resetAddressSize(int addrSizeInBits, int addrOffsetSizeInBits);

  /**
   * Both checks take a byte count, so they compare a span of memory, not one address.
   */
  public boolean isAddressMatch(MemoryAddress address, int byteCount);

  public boolean isAddressInRange(MemoryAddress address, int byteCount);

  // Format

  public int getByteCount();

  public void setByteCount(int byteCount);

  public int getCharacterMode();

  public void setCharacterMode(int mode);

  public int getBytesPerLine();

  public void setBytesPerLine(int bytesPerLine);

  // Component

  public void addMouseListener(MouseListener listener);

  public void removeMouseListener(MouseListener listener);
}
