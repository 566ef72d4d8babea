package com.ibm.iseries.debug.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Base for a panel that lives either as a tab in a TabbedPane or detached in a DebugPanelFrame.
 * setParent and setParentFrame each clear the other, so at most one of m_parent and m_parentFrame
 * is set.
 */
public abstract class TabPanel implements FocusListener
{
	protected DebugContext m_ctxt = null;
	protected TabbedPane m_parent = null;
	protected DebugPanelFrame m_parentFrame = null;
	protected ActionGroup m_actionGroup = null;
	protected Settings m_userCfg = null;

	protected String m_name = "";         /* name of panel */
	protected ImageIcon m_icon = null;   /* image for panel tab */
	protected ImageIcon m_suspendedIcon = null;   /* image for panel tab when suspended */

	protected boolean m_exposed = false;
	protected boolean m_suspended = false;
	protected boolean m_isLtoR = true;

	
	/**
	  * Constructs and initializes the tab-panel with the specified name and image.
	  *
	  * @param  name The panel name.
	  * @param  icon The tab icon.
	  */
	public TabPanel(String name, ImageIcon icon)
	{
		m_isLtoR = MRI.isLtoR();

		m_name = name;
		m_icon = icon;

		// The icon must not be null, because it is dereferenced here. The suspended icon is a
		// grayed copy of the normal icon.
		m_suspendedIcon = new ImageIcon(GrayFilter.createDisabledImage(m_icon.getImage()));

		m_icon.setDescription(m_name);
		m_suspendedIcon.setDescription(m_name);
	}

	public abstract String getHelpId();
	public abstract String getKey();
	public abstract JComponent getComponent();
	
	/**
	 * This overload leaves m_parent as it was and does not restore the saved suspended state.
	 */
	public void init(DebugContext ctxt) {
	    m_ctxt = ctxt;
	    m_actionGroup = m_ctxt.getActionGroup();
	    m_userCfg = m_ctxt.getUserConfig();
	}
	
	/**
	  * Initializes the panel with the context and the tabbed pane parent.
	  * Restores the suspended state when a parent is given.
	  */
	public void init(DebugContext ctxt, TabbedPane parent)
	{
		m_ctxt = ctxt;
		m_parent = parent;

		m_actionGroup = m_ctxt.getActionGroup();
		m_userCfg = m_ctxt.getUserConfig();
		if (m_parent != null)
		{
			// The key is getKey() plus "Suspended", the same key setSuspended writes, so getKey()
			// must return the same value on every run. The state is restored only when the panel
			// is in a tabbed pane.
			m_suspended = m_userCfg.getBool(getKey() + "Suspended", false);
			if (m_suspended)
			{
				// TabbedPane.addTab adds the tab before calling init, so setSuspendedIcon can find
				// the tab here. This also writes the restored value back to the user config.
				setSuspended(true);
			}
		}
	}

	/**
	  * Returns the context.
	  */
	public DebugContext getContext()
	{
		return m_ctxt;
	}

	/**
	  * Returns the action group.
	  */
	public ActionGroup getActionGroup()
	{
		// Reads through m_ctxt, so this throws if called before init or after cleanUp.
		return m_ctxt.getActionGroup();
	}

	/**
	  * Returns the tabbed pane parent.
	  */
	public TabbedPane getParent()
	{
		return m_parent;
	}

	/**
	  * Sets the parent (i.e. the tabbed pane which will manage this panel).
	  */
	public void setParent(TabbedPane parent)
	{
		m_parent = parent;
		m_parentFrame = null;
	}

	/**
	  * Returns true if the panel exists in a frame (i.e. detached from tabbed pane parent).
	  */
	public boolean isInFrame()
	{
		return (m_parentFrame != null);
	}

	/**
	  * Returns the frame which contains this panel (or null if one does not exist).
	  */
	public DebugPanelFrame getParentFrame()
	{
		return m_parentFrame;
	}

	/**
	  * Sets the parent frame (i.e. the frame managing this detached panel).
	  */
	public void setParentFrame(DebugPanelFrame parentFrame)
	{
		m_parentFrame = parentFrame;
		m_parent = null;
		// A panel in a frame counts as exposed, so focusGained can still make it the active panel.
		m_exposed = true;		/* if it is in a frame it must be exposed */
	}

	/**
	  * Requests the focus for the panel.
	  * This method must be overriden by derived panels that want to take the focus.
	  */
	public void requestFocus()
	{
	}

	/**
	  * Clears the panel.
	  * This method must be overriden by derived panels that want to be cleared.
	  */
	public void clear(boolean wait)
	{
	}

	/**
	  * Cleans up the panel.
	  * This method must be overriden if it is necessary to remove action and event listeners.
	  */
	public void cleanUp()
	{
		// After this, getActionGroup, isActivePanel and setSuspended throw, while focusGained does
		// nothing because it checks m_ctxt.
		m_ctxt = null;
		m_parent = null;
		m_parentFrame = null;
		m_actionGroup = null;
		m_userCfg = null;
		m_name = null;
		m_icon = null;
		m_suspendedIcon = null;
	}
	
	/**
	  * Save settings.
	  */
	public void saveSettings()
	{
	}

	/**
	  * Returns the tab text for the panel.
	  */
	public String getTabText()
	{
		return m_name;
	}

	/**
	  * Sets the tab text for the panel.
	  */
	public void setTabText(String string)
	{
		m_name = string;
		if (m_parent != null)
		{
			m_parent.setTabText(this, m_name);
		}
	}

	/**
	  * Returns the tab icon for the panel.
	  */
	public javax.swing.Icon getTabIcon()
	{
		// TabbedPane.addTab uses this, so a new tab always starts with the normal icon. Only
		// setSuspendedIcon shows the grayed one.
		return m_icon;		/* do not discriminate between suspended and not suspended */
	}

	/**
	  * Returns true if this panel is the active panel of the context.
	  */
	public boolean isActivePanel()
	{
		return (m_ctxt.getActivePanel() == this);
	}

	/**
	  * Set the active panel.
	  * This method must be overriden by derived panels that want to know when they are active.
	  */
	public void setActivePanel(boolean set)
	{
	}

	/**
	  * Returns true if the panel is exposed.
	  */
	public boolean isExposed()
	{
		return m_exposed;
	}

	/**
	  * Expose the panel (i.e. make it visible).
	  */
	public void expose()
	{
		if (m_parent != null)
		{
			m_parent.exposePanel(this);
		}
	}

	/**
	  * Set the exposure state of the panel.
	  * This state is used to detect the active panel.
	  */
	public void setExposed(boolean exposed)
	{
		m_exposed = exposed;
		// A hidden panel gives up its active state through the overridable setActivePanel hook.
		if (m_exposed == false)	/* if not exposed then can not be the active panel */
		{
			setActivePanel(false);
		}
	}

	/**
	  * Return true if the panel supports the required operation.
	  */
	public boolean isSupported()
	{
		if (m_parent != null)
		{
			return m_parent.isSupported(this);
		}
		// A detached or unparented panel always reports unsupported.
		return false;
	}

	/**
	  * Set the supported state of the panel.
	  * In most cases this state would be set in response to a change in the action group.
	  */
	public void setSupported(boolean supported)
	{
		if (m_parent != null)
		{
			m_parent.setSupported(this, supported);
		}
		/* DETACHED - ignore all attempts to alter the supported state of a detached panel */
	}

	/**
	  * Return true if is supports the suspend operation.
	  */
	public boolean canDoSuspend()
	{
		return false;
	}

	/**
	  * Return true if the panel is suspended.
	  */
	public boolean isSuspended()
	{
		return m_suspended;
	}

	/**
	  * Set the suspended state of the panel.
	  */
	public void setSuspended(boolean suspended)
	{
		m_suspended = suspended;
		setSuspendedIcon(m_suspended);
		// Needs init first for m_userCfg. The state is saved even when detached, where the tab
		// icon cannot change.
		m_userCfg.setBool(getKey() + "Suspended", m_suspended);
	}

	public void setSuspendedIcon(boolean suspended)
	{
		if (m_parent != null)
		{
			// Falls back to the normal icon when there is no suspended icon, for example after
			// cleanUp.
			if ((suspended) && (m_suspendedIcon != null))
			{
				m_parent.setTabIcon(this, m_suspendedIcon);
			}
			else
			{
				m_parent.setTabIcon(this, m_icon);
			}
		}
	}

	/**
	  * Return true if is supports the find operation.
	  */
	public boolean canDoFind()
	{
		return false;
	}

	/**
	  * Locate string within the panel and return true if found.
	  */
	public boolean find(String str)
	{
		return false;
	}

	/**
	  * Return true if is supports the copy operation.
	  */
	public boolean canDoCopy()
	{
		return false;
	}

	/**
	  * Perform the copy operation.
	  */
	public void copy()
	{
	}

	/**
	  * Return true if is supports the copy panel operation.
	  */
	public boolean canDoCopyPanel()
	{
		return false;
	}

	/**
	  * Perform the copy panel operation.
	  */
	public void copyPanel()
	{
	}

	/**
	  * Return true if is supports the columns operation.
	  */
	public boolean canDoColumns()
	{
		return false;
	}

	/**
	  * Return the columns which may be displayed.
	  */
	public java.util.ArrayList getAvailableColumns()
	{
		return null;
	}

	/**
	  * Return the columns currently displayed.
	  */
	public java.util.ArrayList getCurrentColumns()
	{
		return null;
	}

	/**
	  * Set the columns to be displayed.
	  */
	public void setCurrentColumns(java.util.ArrayList columns)
	{
	}

	/**
	  * Return true if is supports the clone operation.
	  */
	public boolean canClone()
	{
		return false;
	}

	/**
	  * Clone the panel and return the new frame.
	  */
	public DebugPanelFrame cloneFrame(int x, int y)
	{
		return null;
	}

	/**
	  * Called when a panel is given the keyboard focus.
	  */
	public void focusGained(FocusEvent e)
	{
		// Focus inside a hidden tab does not make that panel active.
		if ((m_ctxt != null) && m_exposed)
		{
			m_ctxt.setActivePanel(this);
		}
	}

	/**
	  * Called when a panel is no longer in focus.
	  */
	public void focusLost(FocusEvent e)
	{
	}

	/*************************************************************************
	*  Internal classes
	*************************************************************************/
	/**
	  * Internal ScrollPane class for tab panels.
	  */
	protected class TabScrollPane extends JScrollPane
	{
		private String m_text = null;
		private int m_textWidth = 0;

		public TabScrollPane(Component component)
		{
			super(component);
		}

		public void setText(String text)
		{
			m_text = text;
			if (m_text != null)
			{
				// The width is measured once with the current font, so a later font change leaves
				// centring off. A null text keeps the old width but is not drawn.
				m_textWidth = getFontMetrics(getFont()).stringWidth(m_text);
			}
		}

		public void paint(Graphics g)
		{
			// The text is painted after the children, so it overlays the scrolled view.
			super.paint(g);

			if (m_text != null)
			{
				// Centred horizontally: a width of 300 and a text width of 100 give x = 100. y is
				// the baseline, so the text sits just above the vertical middle.
				int x = (getWidth() - m_textWidth) / 2;
				int y = getHeight() / 2;
				g.drawString(m_text, x, y);
			}
		}
	}
}
