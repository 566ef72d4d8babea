package com.ibm.iseries.debug.register;

/**
 * The registers of a system: a definition for each register (its
 * label, size and place in a parent register) and the last values
 * read.  Parent registers hold the values of their children.
 */
public interface RegisterSet
{
    public void cleanUp();

    /**
     * Returns the display name of a register, e.g. GPR[3] or XER_SO.
     */
    public String getRegisterName( int id );

    /**
     * Looks up by register id; the String overload looks up by display name.
     */
    public RegisterDefinition getDefinition( int id );

    /**
     * Returns the definition of the register with the given display name.
     */
    public RegisterDefinition getDefinition( String name );

    public RegisterDescriptor getDescriptor( int id );

    /**
     * Replaces the descriptor that getDescriptor returns for its register.
     */
    public void setDescriptor( RegisterDescriptor descriptor );
}
