package com.ibm.iseries.debug.dialog;

import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*----------------------------------------------------------------
STANDARD /ABOUT DIALOG
----------------------------------------------------------------*/
public class AboutDebuggerDialog extends Dialog
{
	/**
	 * Content pane, filled by the constructor and released in cleanUp.
	 */
	private JPanel m_panel = new JPanel(new BorderLayout());

	/*----------------------------------------------------------------
	DIALOG
	----------------------------------------------------------------*/
	public AboutDebuggerDialog(JFrame parent, String productName,
							   String productDescription, double systemVersion, ImageIcon icon)
	{
		super(parent, productName, true, "");

		// Create the dialog
		//

		m_panel.setBorder(getEmptyBorder(15, 15, 15, 15));

		// Add labels
		//

		JLabel iconLabel = new JLabel(icon);

		JPanel iconPanel = new JPanel(new BorderLayout());
		iconPanel.add(iconLabel, "North");
		iconPanel.setBorder(getEmptyBorder(10, 10, 10, 10));

		// Both numbers become strings before formatting, so MessageFormat inserts them as text
		// rather than through its number format; as a Double, 7.60001 in a plain {0} would print
		// as 7.6, because the default format keeps at most three fraction digits.
		Object[] buildArgs = { String.valueOf(7.60001) };
		Object[] systemBuildArgs = { String.valueOf (systemVersion) };

		String buildInfo = MessageFormat.format (MRI.get("DBG_BUILD_INFO_FMT"), buildArgs);
		String systemBuildInfo = MessageFormat.format (MRI.get("DBG_SYSTEM_BUILD_INFO_FMT"), systemBuildArgs);

		JPanel textPanel = new JPanel(new BorderLayout());
		// Zero rows and one column gives one label per row, with rows added as labels are added
		// and 3 pixels between them.
		JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 3));

		JLabel productDescr	  = Util.getAccessibleLabel(productDescription);
		JLabel vrmLabel		  = Util.getAccessibleLabel(MRI.get("DBG_VRM"));
		JLabel copyright	  = Util.getAccessibleLabel(MRI.get("DBG_COPYRIGHT"));
		JLabel rights		  = Util.getAccessibleLabel(MRI.get("DBG_ALL_RIGHTS_RESERVED"));
		JLabel buildLabel	  = Util.getAccessibleLabel(buildInfo);
		JLabel systembuildLabel	  = Util.getAccessibleLabel(systemBuildInfo);

		Util.setOrientation (productDescr);
		Util.setOrientation (vrmLabel);
		Util.setOrientation (copyright);
		Util.setOrientation (rights);
		Util.setOrientation (buildLabel);
		Util.setOrientation (systembuildLabel);

		labelPanel.add(productDescr);
		// Blank labels serve as spacer rows that split the text into groups.
		labelPanel.add(new JLabel());
		labelPanel.add(vrmLabel);
		labelPanel.add(copyright);
		labelPanel.add(rights);
		labelPanel.add(new JLabel());
		labelPanel.add(buildLabel);
		// For a zero or negative systemVersion the system build label is built but never added, so
		// no row is shown.
		if (systemVersion > 0.0)
		{
			labelPanel.add (systembuildLabel);
		}

		textPanel.setBorder(getEmptyBorder(10, 10, 10, 10));
		textPanel.add(labelPanel, "North");

		m_panel.add(iconPanel, "West");
		m_panel.add(textPanel, "Center");
		// The only button is OK, and any action it raises closes the dialog through
		// actionPerformed.
		m_panel.add(defaultButtons(MRI.get("DBG_OK"), false, false), "South");

		// Listen for escape events
		//

		setContentPane(m_panel);
		listenForEscape(m_panel);
	}

	/*----------------------------------------------------------------
	CLEAN UP
	----------------------------------------------------------------*/
	public void cleanUp()
	{
		// The base class cleans up first; dropping the panel afterwards lets it be collected.
		super.cleanUp();
		m_panel = null;
	}

	/*----------------------------------------------------------------
	ACTION HANDLER
	----------------------------------------------------------------*/
	public void actionPerformed(ActionEvent ae)
	{
		super.actionPerformed(ae);
		// The base handles the event first, then the window is disposed, so every action closes
		// the dialog.
		dispose();
	}
}
