/*
 * Modal find prompt that collects search text, a direction and a wrap flag. The constructor's
 * arguments seed the controls. On OK, or Enter in the text field, doOk copies the controls back
 * into the same fields, and the getters return them. Empty text is refused with a beep and the
 * dialog stays open.
 */
package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.request.FindRequest;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FindDialog extends Dialog
{
    private static String TEXT = "text"; //$NON-NLS-1$

    private JPanel m_panel;
    private JPanel m_basePanel;
    private JPanel m_ctrlPanel;
    private JTextField m_textCtrl;
    private JRadioButton m_upCtrl;
    private JRadioButton m_downCtrl;
    private JCheckBox m_wrapCtrl;

    private String m_text;
    /**
     * Sign-coded on input: negative checks Up, positive checks Down, zero checks neither; after
     * doOk it holds FindRequest.FORWARD or REVERSE.
     */
    private int m_direction;
    private boolean m_wrap;

    public FindDialog(JFrame frame, String text, int direction, boolean wrap)
    {
        super(frame, MRI.get("DBG_FIND"), true, ""); //$NON-NLS-1$
        m_text = text;
        m_direction = direction;
        m_wrap = wrap;
        m_panel = new JPanel(new BorderLayout());
        m_basePanel = new JPanel(new BorderLayout());
        m_ctrlPanel = new JPanel();
        m_ctrlPanel.setLayout(new BoxLayout(m_ctrlPanel, BoxLayout.Y_AXIS));
        m_ctrlPanel.setBorder(getEmptyBorder(15, 10, 0, 10));
        m_basePanel.add(m_ctrlPanel, BorderLayout.NORTH);
        m_panel.setBorder(getEmptyBorder(0, 10, 10, 10));
        m_panel.add(m_basePanel, BorderLayout.NORTH);
        m_panel.add(defaultButtons(MRI.get("DBG_OK"), true, false), BorderLayout.SOUTH); //$NON-NLS-1$
        setContentPane(m_panel);
        addComponents();
        addWindowListener(new WndAdapter());
    }

    public void cleanUp()
    {
        super.cleanUp();
        m_panel = null;
        m_basePanel = null;
        m_ctrlPanel = null;
        m_textCtrl = null;
        m_upCtrl = null;
        m_downCtrl = null;
        m_wrapCtrl = null;
    }

    public String getText()
    {
        return m_text;
    }

    public int getDirection()
    {
        return m_direction;
    }

    public boolean getWrap()
    {
        return m_wrap;
    }

    private void addComponents()
    {
        listenForEscape(m_panel);
        JLabel findLabel = Util.getAccessibleLabel(MRI.get("DBG_FIND_TEXT_LABEL")); //$NON-NLS-1$
        findLabel.setHorizontalAlignment(m_isLtoR ? JLabel.LEFT : JLabel.RIGHT);
        // Starts with the text passed in, 20 columns wide; Enter here sends the TEXT command.
        m_textCtrl = new JTextField(m_text, 20);
        m_textCtrl.setActionCommand(TEXT);
        m_textCtrl.addActionListener(this);
        JPanel dirPanel = new JPanel(new GridLayout(0, 1, 0, 3));
        // Grouping makes Up and Down mutually exclusive; with a direction of zero both start
        // unchecked until the user picks one.
        ButtonGroup group = new ButtonGroup();
        String upStr = MRI.get("DBG_UP"); //$NON-NLS-1$
        String downStr = MRI.get("DBG_DOWN"); //$NON-NLS-1$
        String wrapStr = MRI.get("DBG_WRAP"); //$NON-NLS-1$
        m_upCtrl = new JRadioButton(upStr, m_direction < 0);
        m_downCtrl = new JRadioButton(downStr, m_direction > 0);
        m_upCtrl.setHorizontalAlignment(m_isLtoR ? JRadioButton.LEFT : JRadioButton.RIGHT);
        m_downCtrl.setHorizontalAlignment(m_isLtoR ? JRadioButton.LEFT : JRadioButton.RIGHT);
        group.add(m_upCtrl);
        group.add(m_downCtrl);
        dirPanel.setBorder(getTitledBorder(MRI.get("DBG_DIRECTION"))); //$NON-NLS-1$
        dirPanel.add(m_upCtrl);
        dirPanel.add(m_downCtrl);
        m_wrapCtrl = new JCheckBox(wrapStr, m_wrap);
        // BoxLayout lines up stacked components by their X alignment, so all four get the same
        // edge, flipped for right-to-left.
        findLabel.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        m_textCtrl.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        dirPanel.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        m_wrapCtrl.setAlignmentX(m_isLtoR ? LEFT_ALIGNMENT : RIGHT_ALIGNMENT);
        m_ctrlPanel.add(findLabel);
        m_ctrlPanel.add(m_textCtrl);
        m_ctrlPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        m_ctrlPanel.add(dirPanel);
        m_ctrlPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        m_ctrlPanel.add(m_wrapCtrl);
        Util.setAccessible(m_textCtrl, findLabel);
        Util.setAccessible(m_upCtrl, upStr);
        Util.setAccessible(m_downCtrl, downStr);
        Util.setAccessible(m_wrapCtrl, wrapStr);
        Util.setOrientation(m_textCtrl, findLabel);
        Util.setOrientation(m_upCtrl);
        Util.setOrientation(m_downCtrl);
        Util.setOrientation(m_wrapCtrl);
    }

    /**
     * The fields are updated before the empty check, so even a refused OK leaves the getters
     * returning what was entered. With neither radio selected the direction becomes REVERSE,
     * because only Down yields FORWARD.
     */
    public void doOk()
    {
        m_text = m_textCtrl.getText();
        m_direction = m_downCtrl.isSelected() ? FindRequest.FORWARD : FindRequest.REVERSE;
        m_wrap = m_wrapCtrl.isSelected();
        // Empty text keeps the dialog open and returns focus to the field for another try.
        if (m_text.length() == 0)
        {
            getToolkit().beep();
            m_textCtrl.requestFocus();
            return;
        }
        setCanceled(false);
        dispose();
    }

    /**
     * Enter in the text field (TEXT) and the "doit" command both try to accept the dialog.
     */
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        String cmd = e.getActionCommand();
        if (cmd.equals(TEXT) || cmd.equals("doit")) //$NON-NLS-1$
        {
            doOk();
        }
    }

    /**
     * On open, focuses the text field and selects its content so typing replaces the previous
     * search text.
     */
    private class WndAdapter extends WindowAdapter
    {
        public void windowOpened(WindowEvent e)
        {
            m_textCtrl.requestFocus();
            m_textCtrl.selectAll();
        }
    }
}
