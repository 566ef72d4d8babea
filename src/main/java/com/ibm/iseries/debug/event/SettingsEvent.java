package com.ibm.iseries.debug.event;

/**
 * Event fired when user settings change. The type is a mask of the kinds of settings changed,
 * the same bits the preference pages report as their types.
 */
public class SettingsEvent extends DebuggerEvent
{
  /**
   * Each kind is a separate bit, so one event can report several; a type of 0x06 means colors and
   * fonts both changed.
   */
  public static final int    GENERAL                  = 0x01;
  public static final int    COLORS                   = 0x02;
  public static final int    FONTS                    = 0x04;
  public static final int    KEYS                     = 0x08;
  public static final int    RECENT_PGMS              = 0x10;
  public static final int    RECENT_ENVS              = 0x20;

  public SettingsEvent(Object source, int type)
  {
    super(source, type);
  }

  /**
   * The static forms test a bare mask, for callers holding only the type int.
   */
  public static boolean generalChanged(int type)
  {
    return ((type & GENERAL) != 0);
  }

  public static boolean colorsChanged(int type)
  {
    return ((type & COLORS) != 0);
  }

  public static boolean fontsChanged(int type)
  {
    return ((type & FONTS) != 0);
  }

  public boolean generalChanged()
  {
    return (generalChanged(m_type));
  }

  public boolean colorsChanged()
  {
    return (colorsChanged(m_type));
  }

  public boolean fontsChanged()
  {
    return (fontsChanged(m_type));
  }

  public boolean keysChanged()
  {
    return ((m_type & KEYS) != 0);
  }

  public boolean recentPgmsChanged()
  {
    return ((m_type & RECENT_PGMS) != 0);
  }

  public boolean recentEnvsChanged()
  {
    return ((m_type & RECENT_ENVS) != 0);
  }
}
