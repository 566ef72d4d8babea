package com.ibm.iseries.debug.util;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * One page of a tabbed dialog (preferences, start debug). The dialog shows getComponent() in a tab
 * titled getTabText(), and on OK calls doOk() on each page; a page that changed settings returns
 * true and its type is then passed on in the settings event.
 */
public abstract class DialogTabPanel extends JPanel
{
	protected String m_tabText;
	protected int m_type;
	/**
	 * Null until the dialog calls setDialog; postClock and retractClock need it set first.
	 */
	protected Dialog m_dialog = null;
	protected boolean m_isLtoR;

	/**
	 * @param tabText The tab text.
	 * @param type    The settings event type of the page.
	 */
	public DialogTabPanel(String tabText, int type)
	{
		m_tabText = tabText;
		m_type = type;
		// The direction is read once, here; a later change of the default locale is not picked up.
		m_isLtoR = MRI.isLtoR();
	}

	/**
	 * Returns the component shown in the tab.
	 */
	public abstract JComponent getComponent();

	/**
	 * Applies the page; returns true when settings were changed.
	 */
	public abstract boolean doOk();

	/**
	 * Releases the page's resources.
	 */
	public abstract void cleanUp();

	public String getTabText()
	{
		return m_tabText;
	}

	public int getType()
	{
		return m_type;
	}

	public Dialog getDialog()
	{
		return m_dialog;
	}

	public void setDialog(Dialog dialog)
	{
		m_dialog = dialog;
	}

	/**
	 * Returns an empty border; left and right swap for right-to-left text.
	 */
	protected Border getEmptyBorder(int top, int left, int bottom, int right)
	{
		if (m_isLtoR)
			return BorderFactory.createEmptyBorder(top, left, bottom, right);
		else
			return BorderFactory.createEmptyBorder(top, right, bottom, left);
	}

	/**
	 * Returns a titled border whose title sits at the start of the text direction.
	 */
	protected Border getTitledBorder(String title)
	{
		return BorderFactory.createTitledBorder(null, title,
			m_isLtoR ? TitledBorder.LEFT : TitledBorder.RIGHT, TitledBorder.TOP);
	}

	/**
	 * Shows the wait cursor on the dialog; balance with retractClock().
	 */
	protected void postClock()
	{
		// Every postClock needs a later retractClock, or the dialog keeps the wait cursor.
		m_dialog.postClock();
	}

	protected void retractClock()
	{
		m_dialog.retractClock();
	}
}
