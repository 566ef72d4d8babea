/*
 * Modal prompt for a decryption key that also shows read-only path, source library, file, member
 * and view-name fields. The setters fill those fields and depend on the components init creates,
 * so they work only after construction. The key is read in doOk when OK or Enter in the key field
 * is pressed, and getPassword returns null until then. A key listener holds typing to 16
 * characters.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class DecryptionKeyDialog extends Dialog
{
    /**
     * Action command of the key field, sent when Enter is pressed there and handled like OK.
     */
    private static final String PW = "pw"; //$NON-NLS-1$
    /**
     * Most characters the key listener lets the user type into the key field.
     */
    private static final int DECKEY_LENGTH = 16;

    private JPanel m_panel;
    private JPanel m_basePanel;

    private JTextField m_pathCtrl;
    private JTextField m_curviewCtrl;
    private JTextField m_srclibCtrl;
    private JTextField m_srcfileCtrl;
    private JTextField m_srcmbrCtrl;
    private JPasswordField m_pwCtrl;

    /**
     * Null until doOk copies the typed key; cleanUp does not clear it, so it can still be read
     * afterward.
     */
    private String m_pw;

    public DecryptionKeyDialog(JFrame parent, String title, String helpID)
    {
        super(parent, title, true, helpID);
        init();
    }

    private void init()
    {
        m_panel = new JPanel(new BorderLayout());
        m_basePanel = new JPanel(new BorderLayout());
        m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));
        m_panel.add(m_basePanel, BorderLayout.NORTH);
        m_panel.add(defaultButtons(MRI.get("DBG_OK")), BorderLayout.SOUTH); //$NON-NLS-1$
        setContentPane(m_panel);
        addComponents();
        addWindowListener(new WndAdapter());
    }

    public void cleanUp()
    {
        super.cleanUp();
        m_panel = null;
        m_basePanel = null;
        m_pwCtrl = null;
    }

    public String getPassword()
    {
        return m_pw;
    }

    public void setCompletePath(String completePath)
    {
        m_pathCtrl.setText(completePath);
    }

    public void setSrcLibrary(String library)
    {
        m_srclibCtrl.setText(library);
    }

    public void setSrcFile(String file)
    {
        m_srcfileCtrl.setText(file);
    }

    public void setSrcMbr(String mbr)
    {
        m_srcmbrCtrl.setText(mbr);
    }

    public void setViewName(String viewName)
    {
        m_curviewCtrl.setText(viewName);
    }

    private void addComponents()
    {
        listenForEscape(m_panel);
        // Both grids have a single column of rows, so the n-th label lines up with the n-th field;
        // the add order below must match between labels and fields.
        JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 3));
        JPanel fieldPanel = new JPanel(new GridLayout(0, 1, 0, 3));
        labelPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
        fieldPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
        JLabel fullPathLabel = Util.getAccessibleLabel(MRI.get("DBG_FULLPATH_LABEL")); //$NON-NLS-1$
        JLabel curviewLabel = Util.getAccessibleLabel(MRI.get("DBG_CURVIEW_LABEL")); //$NON-NLS-1$
        JLabel srclibLabel = Util.getAccessibleLabel(MRI.get("DBG_SRCLIB_LABEL")); //$NON-NLS-1$
        JLabel srcfileLabel = Util.getAccessibleLabel(MRI.get("DBG_SRCFILE_LABEL")); //$NON-NLS-1$
        JLabel srcmbrLabel = Util.getAccessibleLabel(MRI.get("DBG_SRCMBR_LABEL")); //$NON-NLS-1$
        JLabel deckeyLabel = Util.getAccessibleLabel(MRI.get("DBG_DECKEY_LABEL")); //$NON-NLS-1$
        labelPanel.add(fullPathLabel);
        labelPanel.add(srclibLabel);
        labelPanel.add(srcfileLabel);
        labelPanel.add(srcmbrLabel);
        labelPanel.add(curviewLabel);
        labelPanel.add(deckeyLabel);
        m_pathCtrl = new JTextField();
        m_pathCtrl.setEditable(false);
        m_curviewCtrl = new JTextField();
        m_curviewCtrl.setEditable(false);
        m_srclibCtrl = new JTextField();
        m_srclibCtrl.setEditable(false);
        m_srcfileCtrl = new JTextField();
        m_srcfileCtrl.setEditable(false);
        m_srcmbrCtrl = new JTextField();
        m_srcmbrCtrl.setEditable(false);
        // m_pw is still null here because only doOk sets it, so the field starts empty.
        m_pwCtrl = new JPasswordField(m_pw);
        m_pwCtrl.setActionCommand(PW);
        m_pwCtrl.addActionListener(this);
        // Consumes any typed character other than backspace once the document already holds 16
        // characters, so no more text goes in; backspace is never consumed, so the key can still
        // be shortened.
        m_pwCtrl.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE)
                {
                    if (e.isActionKey())
                    {
                        return;
                    }
                }
                else
                {
                    // With 16 characters present, a 17th typed character is dropped; at 15 it is
                    // accepted and the length reaches 16.
                    if (m_pwCtrl.getDocument().getLength() >= DECKEY_LENGTH)
                    {
                        e.consume();
                    }
                }
            }
        });
        fieldPanel.add(m_pathCtrl);
        fieldPanel.add(m_srclibCtrl);
        fieldPanel.add(m_srcfileCtrl);
        fieldPanel.add(m_srcmbrCtrl);
        fieldPanel.add(m_curviewCtrl);
        fieldPanel.add(m_pwCtrl);
        Util.setAccessible(m_pathCtrl, fullPathLabel);
        Util.setAccessible(m_curviewCtrl, curviewLabel);
        Util.setAccessible(m_srclibCtrl, srclibLabel);
        Util.setAccessible(m_srcfileCtrl, srcfileLabel);
        Util.setAccessible(m_srcmbrCtrl, srcmbrLabel);
        Util.setAccessible(m_pwCtrl, deckeyLabel);
        Util.setOrientation(m_pathCtrl, fullPathLabel);
        Util.setOrientation(m_curviewCtrl, curviewLabel);
        Util.setOrientation(m_srclibCtrl, srclibLabel);
        Util.setOrientation(m_srcfileCtrl, srcfileLabel);
        Util.setOrientation(m_srcmbrCtrl, srcmbrLabel);
        Util.setOrientation(m_pwCtrl, deckeyLabel);
        m_basePanel.add(labelPanel, m_isLtoR ? BorderLayout.WEST : BorderLayout.EAST);
        m_basePanel.add(fieldPanel, BorderLayout.CENTER);
    }

    /**
     * There is no length or empty check: whatever is in the field, including nothing, is accepted.
     */
    public void doOk()
    {
        char pwChars[] = m_pwCtrl.getPassword();
        m_pw = new String(pwChars);
        // clear the password characters from memory
        for (int i = 0; i < pwChars.length; i++)
        {
            pwChars[i] = 0;
        }
        setCanceled(false);
        dispose();
    }

    /**
     * Enter in the key field (PW) and the "doit" command both accept the dialog.
     */
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        String cmd = e.getActionCommand();
        if (cmd.equals(PW) || cmd.equals("doit")) //$NON-NLS-1$
        {
            doOk();
        }
    }

    /**
     * Puts the caret in the key field when the window opens, since the other fields are read-only.
     */
    private class WndAdapter extends WindowAdapter
    {
        public void windowOpened(WindowEvent e)
        {
            m_pwCtrl.requestFocus();
        }
    }
}
