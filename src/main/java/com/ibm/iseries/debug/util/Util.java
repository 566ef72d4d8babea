package com.ibm.iseries.debug.util;

import com.ibm.iseries.debug.DebugConstants;
import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.manager.SettingsManager;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Toolkit;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A collection of utility methods and constants.
 *
 */

public class Util implements DebugConstants
{
  // Constants for the value returned by confirm() methods.
  //
  public static final int YES            = JOptionPane.YES_OPTION;
  public static final int NO             = JOptionPane.NO_OPTION;

  // Cache of classes already loaded by loadObject().
  private static HashMap    s_classes = new HashMap();
  // Mnemonic character used for button or menu label.
  //
  private static char s_mnemonic = 0;
  
  /**
   * Creates a new instance of the named class with its no-argument constructor, caching the Class
   * so each name is looked up by Class.forName only once. Any failure is printed and then ends the
   * whole VM with exit code -1, so this never returns null.
   */
  public static Object loadObject(String className) 
  {
    Object o = null;

    Class cl = null; 
    boolean bCreate = true;
    
    try
    {
      // The cache is a plain HashMap with no locking, so calls from several threads at once are
      // not guarded.
      cl = (Class)s_classes.get(className);
      
      if(cl == null)
      {
        cl = Class.forName(className);
      }
      else
      {
        bCreate = false; 
      }
      
      if (bCreate)
      {
        s_classes.put(className, cl);
      }

      // A new instance is made on every call; only the Class object is cached, never the instance.
      o = cl.newInstance();
    }
    catch (Throwable causeEx)
    {
      System.out.println("DebuggerUtil.loadObject  "+ className +": caught exception: " + causeEx.toString());
      causeEx.printStackTrace();
    }
    // Reached with o still null after any Throwable, including a class that is missing, abstract
    // or has no public no-argument constructor.
    if (o == null)
      System.exit (-1);

    return (o);
  }

  /**
   *  Creates a Label and sets its Accessible Name.
   *
   *  @param  text   The text to use as both the label text and accessible name.
   */
  public static JLabel getAccessibleLabel(String text)
  {
    JLabel label = new JLabel(text);
    label.getAccessibleContext().setAccessibleName(text);
    label.getAccessibleContext().setAccessibleDescription(text);
    return label;
  }

  /**
   *  Sets the accessible name of the component to be the same as the
   *  label's text.  Sets the component as the labelFor component.
   *
   *  @param  accessible  The accessible component to label.
   *  @param  label       The label for this component.
   */
  public static void setAccessible(Accessible accessible, JLabel label)
  {
    String str = label.getText();
    accessible.getAccessibleContext().setAccessibleName(str);
    accessible.getAccessibleContext().setAccessibleDescription(str);
    label.setLabelFor((JComponent)accessible);
  }

  /**
   *  Sets the accessible name of the component to be the same as the
   *  text specified.  This version doesn't set the labelFor property,
   *  it is useful for non-text components like checkboxes.
   *
   *  @param  accessible  The accessible component to label.
   *  @param  str         The text to associate with the accessible component.
   */
  public static void setAccessible(Accessible accessible, String  str)
  {
    accessible.getAccessibleContext().setAccessibleName(str);
    accessible.getAccessibleContext().setAccessibleDescription(str);
  }

  /**
   *  Sets the Accessible Name and Description of the specified Accessible
   *  component.
   *
   *  @param accessible  the Accessible component.
   *  @param name        the text to use as the Accessible Name.
   *  @param description the text to use as the Accessible Description.
   */
  public static void setAccessible(Accessible accessible, String  name,
                                                           String  description)
  {
    accessible.getAccessibleContext().setAccessibleName(name);
    accessible.getAccessibleContext().setAccessibleDescription(description);
  }

  /**
   *  Sets the component orientation to RIGHT_TO_LEFT if the MRI
   *  is right-to-left.
   *
   *  @param  component   The component to be changed.
   */
  public static void setOrientation(Component component)
  {
    if (MRI.isRtoL())
    {
      component.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }
  }

  /**
   *  Sets the component orientation to RIGHT_TO_LEFT for the component
   *  and the label if the MRI is right-to-left.
   *
   *  @param  component   The component to be changed.
   *  @param  label       The related label to be changed.
   */
  public static void setOrientation(Component component, JLabel label)
  {
    if (MRI.isRtoL())
    {
      component.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
      label.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    }
  }

  /**
   *  Parses a mnemonic character from the given string.  A mnemonic is
   *  marked by a percent character placed before it; a percent followed
   *  by another percent is not taken as a mnemonic.  The mnemomic is used
   *  in display buttons or labels using the parsedMnemonic, getMnemonic or
   *  other methods.  The returned string has the marker character removed.
   *
   *  @param s    The string to parse.
   *  @returns    The label without the marker character.
   */
  public static String parseMnemonic(String s)
  {
    String ms;
    int    lc;
    // The mnemonic is static shared state, reset on every call, so parsedMnemonic() and
    // getMnemonic() only report the most recent parse.
    s_mnemonic = 0;

    ms = s;
    lc = s.indexOf('%');
    // A '%' as the last character is never taken as a marker, because there is no character after
    // it.
    while (lc != -1  &&  lc < s.length() - 1)
    {
      char c = s.charAt(lc + 1);
      // For "%%" the scan moves one place on and tests the second '%' against the character after
      // it, so "%%a" yields mnemonic 'a' and "a%%" yields none. Only the first marker is removed;
      // an escaped "%%" stays as two characters in the result.
      if (c != '%')
      {
        s_mnemonic = c;
        // For example "Save %As" gives "Save As", with mnemonic 'A'.
        ms = s.substring(0, lc) + s.substring(lc + 1);   // Remove the marker.
        break;
      }
      lc = s.indexOf('%', lc+1);
    }

    return (ms);
  }

  /**
   *  Retrieves if the parseMnemonic() method found a mnemonic.
   *
   *  @return True if a mnemonic was found, false otherwise.
   */
  public static boolean parsedMnemonic()
  {
    return (s_mnemonic != 0);
  }

  /**
   *  Retrieves the mnemonic character found by the parseMnemonic() method.
   *
   *  @return The mnemonic character, or 0 if none was found.
   */
  public static char getMnemonic()
  {
    return (s_mnemonic);
  }

  /**
   *  Gets the system name in the form host.domain and returns the first
   *  part of the name.  Names made only of digits and dots are returned
   *  unchanged.
   *
   *  @param systemName   The long system name.
   *  @return             The short system name.
   */
  public static String getSystemShortName(String systemName)
  {
    // The first dot's index is also the length of the first label, and serves as the test for
    // whether the name has any dot at all.
    int dotIndex = systemName.indexOf('.');
    if (dotIndex == -1)
    {
      return systemName;
    }

    int strLen = systemName.length();

    for (int i = 0; i < strLen; i++)
    {
      char c = systemName.charAt(i);
      if (c != '.'  &&  !Character.isDigit(c))
      {
        return systemName.substring(0, dotIndex);
      }
    }
    return systemName;
  }

  /**
   *  Converts a string to upper case characters, applying a MRI patch
   *  for Turkish I's.
   *
   *  @param str  The string to convert.
   *  @return     The converted string.
   */
  public static String upper(String str)
  {
    // In a Turkish locale, default case mapping turns 'i' and 'I' into the dotted and dotless
    // Turkish forms, so the English locale keeps ASCII letters as they are.
    if (MRI.isTurkish())
    {
      return str.toUpperCase(Locale.ENGLISH);
    }
    else
    {
      return str.toUpperCase();
    }
  }

  /**
   *  Converts a string to lower case characters, applying a MRI patch
   *  for turkish I's.
   *
   *  @param str  The string to convert.
   *  @return     The converted string.
   */
  public static String lower(String str)
  {
    if (MRI.isTurkish())
    {
      return str.toLowerCase(Locale.ENGLISH);
    }
    else
    {
      return str.toLowerCase();
    }
  }

  /**
   * Upper-cases the first character and lower-cases the rest, for example "QSYS" gives "Qsys". An
   * empty string is returned unchanged.
   */
  public static String firstUpper(String str)
  {
    if (str.length() == 0)
    {
      return str;
    }
    StringBuffer buf = new StringBuffer(str.length());
    buf.append(Character.toUpperCase(str.charAt(0)));
    buf.append(lower(str.substring(1)));

    return buf.toString();
  }

  /**
   * Expects a job id of the form number/user/name. The part up to and including the first slash is
   * kept as it is, and each later part is capitalized, for example "123456/QUSER/MYJOB" gives
   * "123456/Quser/Myjob". Without a first slash the result is empty, and with only one slash only
   * the part up to and including it is returned.
   */
  public static String firstUpperJobId(String str)
  {
    int i;
    int j;
    StringBuffer buf = new StringBuffer(str.length());

    i = str.indexOf('/');
    if (i >= 0)
    {
      buf.append(str.substring(0, ++i));
      j = str.indexOf('/', i);
      if (j >= 0)
      {
        buf.append(firstUpper(str.substring(i, j + 1)));
        buf.append(firstUpper(str.substring(j+1)));
      }
    }
    return buf.toString();
  }
  
  /**
   * Capitalizes both sides of the first slash, for example "MYLIB/MYPGM" gives "Mylib/Mypgm".
   * Without a slash the result is empty.
   */
  public static String firstUpperObjectPath(String str)
  {
    int i;
    StringBuffer buf = new StringBuffer(str.length());

    i = str.indexOf('/');
    if (i >= 0)
    {
      buf.append(firstUpper(str.substring(0, ++i)));
      buf.append(firstUpper(str.substring(i)));
    }
    return buf.toString();
  }
  
  /**
   *  Show a modal error message dialog, with a MRI message.
   *
   *  @param frame    The parent frame of the dialog.
   *  @param title    The title for the dialog.
   *  @param message  The message to present.
   */
  public static void errorMessage(JFrame frame, String title, String message)
  {
    JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
  }

  /**
   *  Show a modal warning message dialog, with a MRI message.
   *
   *  @param frame    The parent frame of the dialog.
   *  @param title    The title for the dialog.
   *  @param message  The message to present.
   */
  public static void warnMessage(JFrame frame, String title, String message)
  {
    JOptionPane.showMessageDialog(frame, message, title, JOptionPane.WARNING_MESSAGE);
  }

  /**
   *  Show a modal information message dialog, with a MRI message.
   *
   *  @param frame    The parent frame of the dialog.
   *  @param title    The title for the dialog.
   *  @param message  The message to present.
   */
  public static void infoMessage(JFrame frame, String title, String message)
  {
    JOptionPane.showMessageDialog(frame, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   *  Show a modal confirmation message dialog.
   *
   *  @param frame    The parent frame of the dialog.
   *  @param title    The title for the dialog.
   *  @param message  The message to present.
   *  @return YES or NO after the user has seen and pressed the OK button.
   */
  public static int confirm(JFrame frame, String title, String message)
  {
    return confirm((Component)frame, title, message);
  }

  /**
   *  Show a modal confirmation message dialog.
   *
   *  @param component The parent component of the dialog.
   *  @param title    The title for the dialog.
   *  @param message  The message to present.
   *  @return YES or NO after the user has seen and pressed the OK button.
   */
  public static int confirm(Component component, String title, String message)
  {
    return JOptionPane.showConfirmDialog(component, message, title, JOptionPane.YES_NO_OPTION);
  }

  /**
   *  Show a modal input dialog for text entry.
   *
   *  @param frame    The parent frame of the dialog.
   *  @param title    The title for the dialog.
   *  @param message  The message to present.
   *  @param initial	 	The initial contents of the input field.
   *  @return  A string if the user has pressed ok, null if they canceled.
   */
   public static String getInput(JFrame frame, String title, String message, String initial)
   {
     return (String)JOptionPane.showInputDialog(frame, message, title, JOptionPane.QUESTION_MESSAGE, null, null, initial);
   }

  /**
   *  Show a modal error message dialog, with a MRI message.
   *
   *  @param dialog   The parent dialog of the dialog.
   *  @param title    The title for the dialog.
   *  @param message  The message to present.
   */
  public static void errorMessage(JDialog dialog, String title, String message)
  {
    JOptionPane.showMessageDialog(dialog, message, title, JOptionPane.ERROR_MESSAGE);
  }

  /**
   *  Show a modal information message dialog, with a MRI message.
   *
   *  @param dialog   The parent dialog of the dialog.
   *  @param title    The title for the dialog.
   *  @param message  The message to present.
   */
  public static void infoMessage(JDialog dialog, String title, String message)
  {
    JOptionPane.showMessageDialog(dialog, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   *  Show a modal confirmation message dialog.
   *
   *  @param dialog   The parent dialog of the dialog.
   *  @param title    The title for the dialog.
   *  @param message  The message to present.
   *  @return YES or NO after the user has seen and pressed the OK button.
   */
  public static int confirm(JDialog dialog, String title, String message)
  {
    return JOptionPane.showConfirmDialog(dialog, message, title, JOptionPane.YES_NO_OPTION);
  }

  /**
   *  Show a modal input dialog for text entry.
   *
   *  @param dialog   The parent dialog of the dialog.
   *  @param title    The title for the dialog.
   *  @param message  The message to present.
   *  @param initial	 	The initial contents of the input field.
   *  @return  A string if the user has pressed ok, null if they canceled.
   */
   public static String getInput(JDialog dialog, String title, String message, String initial)
   {
     return (String)JOptionPane.showInputDialog(dialog, message, title, JOptionPane.QUESTION_MESSAGE, null, null, initial);
   }

  /**
   *  Checks for valid hex data.
   *
   *  @param  hexData  A Hex data string with optional space characters.
   *  @return  The Hex Data string, after removing blanks and returning all
   *           uppercase hex digits, or null if the string was invalid.
   */
  public static String validateHexData(String hexData)
  {
    int slen = hexData.length();
    // Upper-casing first lets lowercase hex digits pass the check below and come back in
    // uppercase.
    String stripped = hexData.toUpperCase(); // Default if no characters to strip.

    // A one-character string is not stripped, so a single blank survives to the digit check and is
    // rejected there with a beep.
    if (slen > 1)    // If so, check for 1 or more space characters.
    {
      StringBuffer buf = new StringBuffer(stripped);   // Make string editable
      for (int i = 0; i < buf.length(); ++i)
      {
        char c = buf.charAt(i);
        if (c == ' '  ||  c == '\n'  ||  c == '\r'  ||  c == '\t')
        {
          // Steps the index back after a deletion so that the character moved into this place is
          // checked too.
          buf.deleteCharAt(i--);
        }
      }
      stripped = buf.toString();
    }

    slen = stripped.length();
    // Input made only of whitespace returns null without a beep, while a bad character beeps as
    // well.
    if (slen == 0)
    {
      return null;
    }

    // Validate that remaining characters are hex digits.
    for (int i = 0; i < slen; ++i)
    {
      char c = stripped.charAt(i);
      switch (c)
      {
        case '0': case '1': case '2': case '3': case '4':
        case '5': case '6': case '7': case '8': case '9':
        case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
          break;
        default:
          Toolkit.getDefaultToolkit().beep();
          return null;
      }
    }

    return stripped;
  }

  /**
   *  Checks for valid bit data (zeros and ones).
   *
   *  @param  bitData  A Bit data string with optional space characters.
   *  @return  The Bit Data string, after removing blanks, or null if the
   *           string was invalid.
   */
  public static String validateBitData(String bitData)
  {
    int slen = bitData.length();
    String stripped = bitData;      // Default if no characters to strip.

    if (slen > 1)    // If so, check for 1 or more space characters.
    {
      StringBuffer buf = new StringBuffer(stripped);   // Make string editable
      for (int i = 0; i < buf.length(); ++i)
      {
        char c = buf.charAt(i);
        if (c == ' '  ||  c == '\r'  ||  c == '\n'  ||  c == '\t')
        {
          buf.deleteCharAt(i--);
        }
      }
      stripped = buf.toString();
    }

    slen = stripped.length();
    if (slen == 0)
    {
      return null;
    }

    // Validate that remaining characters are 0's or 1's
    for (int i = 0; i < slen; ++i)
    {
      char c = stripped.charAt(i);
      switch (c)
      {
        case '0': case '1':
          break;
        default:
          Toolkit.getDefaultToolkit().beep();
          return null;
      }
    }

    return stripped;
  }

  /**
   *  Checks for valid tag data (T's and _'s).
   *
   *  @param  tagData  A Tag data string with optional space characters.
   *  @return  The Tag Data string, after removing blanks, or null if the string
   *           was invalid.
   */
  public static String validateTagData(String tagData)
  {
    int slen = tagData.length();
    // Upper-casing means a lowercase 't' is accepted and returned as 'T'.
    String stripped = tagData.toUpperCase(); // Default if no characters to strip.

    if (slen > 1)    // If so, check for 1 or more space characters.
    {
      StringBuffer buf = new StringBuffer(stripped);   // Make string editable
      for (int i = 0; i < buf.length(); ++i)
      {
        char c = buf.charAt(i);
        if (c == ' '  ||  c == '\r'  ||  c == '\n'  ||  c == '\t')
        {
          buf.deleteCharAt(i--);
        }
      }
      stripped = buf.toString();
    }

    slen = stripped.length();
    if (slen == 0)
    {
      return null;
    }

    // Validate that remaining characters are T's or _'s
    for (int i = 0; i < slen; ++i)
    {
      char c = stripped.charAt(i);
      switch (c)
      {
        case 'T': case '_':
          break;
        default:
          Toolkit.getDefaultToolkit().beep();
          return null;
      }
    }

    return stripped;
  }

  /**
   * The count is kept in a JVM system property, so every application in the same VM sees one
   * shared value. A non-numeric value throws NumberFormatException.
   */
  public static int getAppCount()
  {
    int ii = 0;
    String appCountStr = System.getProperty("IBM_APP_COUNT");

    if( appCountStr != null ) // already IBM_APP_COUNT set
    {
      ii = Integer.parseInt(appCountStr);
    }
    return ii;
  }

  /**
   * Read, increment and write are not atomic, so registrations made at the same moment can lose a
   * count.
   */
  public static void registerApp()
  {
    String count = null;
    String appCountStr = System.getProperty("IBM_APP_COUNT");
    if( appCountStr != null ) // already IBM_APP_COUNT set
    {
      int ii = Integer.parseInt(appCountStr);
      ii++;
      count = String.valueOf(ii);
    }
    else
      count = "1";
      
    System.setProperty("IBM_APP_COUNT", count);
  }

  /**
   * When the property was never set nothing happens. Otherwise the value is decremented with no
   * lower limit, so it can go below zero.
   */
  public static void deregisterApp()
  {
    String appCountStr = System.getProperty("IBM_APP_COUNT");
    if( appCountStr != null ) // already IBM_APP_COUNT set
    {
      int ii = Integer.parseInt(appCountStr);
      ii--;
      System.setProperty("IBM_APP_COUNT", String.valueOf(ii));
    }
  }

  public static int secureConnectionPreference()
  {
    return loadUserSetting(PreferencesSecurityPage.SECURITY_CONNECTION_KEY, PreferencesSecurityPage.NON_SECURE_ONLY);
  }

  /**
   * Uses the user configuration of settings-manager instance IDBG, falls back to instance PASE,
   * and returns defaultValue when neither one has a configuration.
   */
  public static int loadUserSetting(String key, int defaultValue)
  {
    // Try the user configuration of settings manager instance IDBG
     Settings settings = SettingsManager.instance(SettingsManager.IDBG).getUserConfig();
     if (settings == null)
    {
      // Otherwise try the user configuration of instance PASE
      settings = SettingsManager.instance(SettingsManager.PASE).getUserConfig();
    }
    
    if (settings != null)
    {
      return settings.getInt(key, defaultValue);
    }
    
    // Return the default value
    return defaultValue;
  }

  public static int continueWithNonSecureConnection(Component component, String title, String message)
  {
      // The fixed non-secure warning is appended after a blank line to the caller's message, and
      // the caller's title argument is not used.
      message = message + "\n\n" + MRI.get("DBG_NON_SECURE_WARNING");
      int confirmed = Util.confirm(component, MRI.get("DBG_WARNING"), message);
      return confirmed;
  }


  public static String showPasswordError(JFrame frame)
  {
    String message = MRI.get("DBG_PASSWORD_ERROR");
    Util.errorMessage(frame, MRI.get("DBG_SIGNON_DIALOG_TITLE"), message);
    return message;
  }

  /**
   * Returns the formatted text as well as showing it, so the caller can log or store the same
   * message.
   */
  public static String showCommError(JFrame frame, String server)
  {
    // The server name is lower-cased for display and fills placeholder {0} in the format string.
    Object[] args = new Object[] { lower(server) };
    String commErrorMsg = MessageFormat.format(MRI.get("DBG_COMMUNICATION_ERROR_FMT"), args);
    Util.errorMessage(frame, MRI.get("DBG_ERROR"), commErrorMsg);
    return commErrorMsg;
  }

  public static String showUnknownHostError(JFrame frame, String unknownHost)
  {
    MessageFormat uhFormat = new MessageFormat(MRI.get("DBG_UNKNOWN_HOST_SYSTEM_FMT"));
    Object[] msgArgs = new Object[1];
    msgArgs[0] = lower(unknownHost);

    String message = uhFormat.format(msgArgs);
    Util.errorMessage(frame, MRI.get("DBG_ERROR"), message);
    return message;      
  }

}
