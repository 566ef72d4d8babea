package com.ibm.iseries.debug.register;

/**
 * Describes one register: its id, label and size, how its value is
 * displayed, and for a child register the parent register and the bits
 * of the parent that it covers.  Bits are numbered from the left, so
 * bit 0 is the most significant bit.
 */
public class RegisterDefinition
{
    private int     m_id;
    private int     m_parentId;     // -1 for a root register
    private String  m_label;
    private int     m_sizeInBits;
    private int     m_startBit;     // first bit within the parent
    private int     m_endBit;       // last bit within the parent (inclusive)
    private int     m_displayMode;  // 0-2 hex (passed on as endianness), 3 bits
    private int     m_displayGap;   // position of the space in the displayed value, 0 for none
    private boolean m_isParent;

    /**
     * Constructs a root register, shown in hex.
     * @param id register id
     * @param label register label
     * @param sizeInBits size of the register
     * @param displayGap position of the space in the displayed value, 0 for none
     * @param isParent true if the register holds child registers
     */
    public RegisterDefinition( int id, String label, int sizeInBits,
                               int displayGap, boolean isParent )
    {
        m_id = id;
        // A negative parent id marks a root register, so isChildRegister is false for it.
        m_parentId = -1;
        m_label = label;
        m_sizeInBits = sizeInBits;
        // A root register covers all of its own bits: 32 bits give bits 0 to 31.
        m_startBit = 0;
        m_endBit = sizeInBits - 1;
        // Root registers always show in hex.
        m_displayMode = 0;
        m_displayGap = displayGap;
        m_isParent = isParent;
    }

    /**
     * Constructs a child register that covers bits startBit to endBit of
     * its parent.
     * @param id register id
     * @param parentId id of the parent register
     * @param label register label
     * @param startBit first bit within the parent
     * @param endBit last bit within the parent
     * @param displayMode 3 to show bits; 0, 1 or 2 to show hex
     * @param displayGap position of the space in the displayed value, 0 for none
     */
    public RegisterDefinition( int id, int parentId, String label,
                               int startBit, int endBit,
                               int displayMode, int displayGap )
    {
        m_id = id;
        m_parentId = parentId;
        m_label = label;
        // Both ends are inclusive: bits 4 to 7 give a size of 4 bits.
        m_sizeInBits = endBit - startBit + 1;
        m_startBit = startBit;
        m_endBit = endBit;
        m_displayMode = displayMode;
        m_displayGap = displayGap;
        // A child register never holds children of its own.
        m_isParent = false;
    }

    public int getId()
    {
        return m_id;
    }

    public int getParentId()
    {
        return m_parentId;
    }

    public String getLabel()
    {
        return m_label;
    }

    public int getSizeInBits()
    {
        return m_sizeInBits;
    }

    /**
     * A partial nibble counts as a whole one: 5 bits give 2 nibbles.
     */
    public int getSizeInNibbles()
    {
        return ( m_sizeInBits + 3 ) / 4;
    }

    public int getStartBit()
    {
        return m_startBit;
    }

    public int getEndBit()
    {
        return m_endBit;
    }

    public int getDisplayMode()
    {
        return m_displayMode;
    }

    public int getDisplayGap()
    {
        return m_displayGap;
    }

    /**
     * A bit register is shown and edited one bit per character.
     */
    public boolean isBitRegister()
    {
        return ( m_displayMode == 3 );
    }

    public boolean isParentRegister()
    {
        return m_isParent;
    }

    public boolean isChildRegister()
    {
        // Only the child constructor sets a parent id; a negative id passed there still counts as
        // a root.
        return ( m_parentId >= 0 );
    }
}
