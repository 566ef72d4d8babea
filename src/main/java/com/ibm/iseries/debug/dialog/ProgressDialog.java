package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * A progress dialog.
 */
public class ProgressDialog extends Dialog {

  private JPanel        m_panel    = new JPanel(new BorderLayout());
  private JPanel        m_boxPanel = new JPanel();
  private JProgressBar  m_bar      = null;

  /**
   * Constructs a Dialog with the given parent, title, message and details
   *
   * @param parent the parent frame for the dialog
   * @param title the dialog title
   * @param message the message to display
   * @param detailTxt additional text shown below the progress bar, may be null
   */
  public ProgressDialog(JFrame parent, String title, String message,
        String detailTxt)  {

    // Modal, so the caller blocks until update reaches 100 or the user cancels.
    super(parent, title, true, "");

    m_boxPanel.setLayout(new BoxLayout(m_boxPanel, BoxLayout.Y_AXIS));

    listenForEscape(m_panel);

    JLabel messageLabel = Util.getAccessibleLabel(message);
    messageLabel.setHorizontalAlignment(m_isLtoR ? SwingConstants.LEADING : SwingConstants.TRAILING);

    m_bar = new JProgressBar(0,100);

    messageLabel.setAlignmentX(m_isLtoR ? Component.LEFT_ALIGNMENT : Component.RIGHT_ALIGNMENT);
    m_bar.setAlignmentX(m_isLtoR ? Component.LEFT_ALIGNMENT : Component.RIGHT_ALIGNMENT);

    m_boxPanel.add(Box.createRigidArea(new Dimension(0,10)));
    m_boxPanel.add(messageLabel);
    m_boxPanel.add(Box.createRigidArea(new Dimension(0,10)));
    m_boxPanel.add(m_bar);

    // Detail label and its 20 pixel gap are added only for non-empty text; null and "" both show
    // nothing.
    if(detailTxt != null && detailTxt.length() > 0) {
      JLabel detailLabel = Util.getAccessibleLabel(detailTxt);
      detailLabel.setHorizontalAlignment(m_isLtoR ? SwingConstants.LEADING : SwingConstants.TRAILING);
      m_boxPanel.add(Box.createRigidArea(new Dimension(0,20)));
      m_boxPanel.add(detailLabel);
    }

    m_boxPanel.add(Box.createVerticalGlue());

    m_panel.setBorder(getEmptyBorder(0,10,10,10));
    m_panel.add(m_boxPanel, BorderLayout.NORTH);
    m_panel.add(defaultButtons(MRI.get("DBG_CANCEL"), false, false), BorderLayout.SOUTH);

    setContentPane(m_panel);
  }

  /**
   * Clean up any references.
   */
  public void cleanUp() {
    super.cleanUp();
    m_panel     = null;
    m_boxPanel  = null;
  }

  /**
   * Handle the cancel.
   */
  public void doCancel() {
    // Marked canceled before dispose so that anything waiting on the modal dialog reads the flag
    // after it closes.
    setCanceled(true);
    dispose();
  }

  /**
   * Update the progress.
   *
   * @param progress the progress percentage
   */
  public void update(int progress) {

    // Range is 0 to 100; the progress bar clamps values outside it.
    m_bar.setValue(progress);

    // Reaching 100 or more closes the dialog as a normal finish, with the canceled flag cleared,
    // so callers can tell completion from a user cancel.
    if(progress >= 100) {
      setCanceled(false);
      dispose();
    }
  }

  /**
   * Action performed method.
   *
   * @param event the click event to process
   */
  public void actionPerformed(ActionEvent event)  {
    super.actionPerformed(event);
    String cmd = event.getActionCommand();
    // The default button set up below is labelled Cancel, so its "doit" command means cancel here.
    if(cmd.equals("doit")){
      doCancel();
    }
  }

}
