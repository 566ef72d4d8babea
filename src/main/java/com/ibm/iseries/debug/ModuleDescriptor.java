/*
 * Holds one module of a debugged program as exchanged over a CommLink: its name, an optional
 * display name, a list of views with a current-view cursor and, for Unix parent types, text and
 * data address ranges. The parent program's type is fixed at construction and decides both the
 * case of the name and whether the address block and override name are on the wire. Because of
 * this, read, writeSize and write must keep the same field order. The display name (the override
 * when set, else the true name) drives toString, getModuleName and ordering.
 */
package com.ibm.iseries.debug;

import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.RequestPacketElement;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;
import java.text.MessageFormat;

public class ModuleDescriptor implements RequestPacketElement, DebugConstants, Comparable
{
	private String m_moduleName;
	private String m_moduleNameOverride;
	private ViewDescriptor[]	m_views;
	/**
	 * Index into m_views; starts at 0 and changes only to an in-range index or to the index of a
	 * matching view id.
	 */
	private int m_currentView;
	private int m_parentPgmType;
	/**
	 * Set by read when any view reports a main entry; nothing clears it.
	 */
	private boolean m_hasMain;

	/**
	 * The address and size fields are read only for Unix parent types, so the bounds and
	 * end-address methods need such a parent.
	 */
	private MemoryAddress m_textAddr;
	/**
	 * Counted in 4-byte words, not bytes.
	 */
	private int m_textSize;
	private MemoryAddress m_dataAddr;
	private int m_dataSize;

	public ModuleDescriptor(int parentPgmType)
	{
		m_parentPgmType = parentPgmType;
	}


	public String toString()
	{
		return m_moduleNameOverride != null ? m_moduleNameOverride : m_moduleName;
	}

	/**
	 * Each range ends at start plus (size - 1) * 4 bytes; a text size of 3 words starting at
	 * address A ends at A + 8.
	 */
	public String toAddressBoundsString()
	{
		// sizes are in 4-byte words
		Object[] params = { getModuleName(),
							m_textAddr.toString(),
							m_textAddr.add((m_textSize - 1) * 4).toString(),
							m_dataAddr.toString(),
							m_dataAddr.add((m_dataSize - 1) * 4).toString()};
		return MessageFormat.format(MRI.get("DBG_ADDR_BOUNDS_FMT"), params);
	}

	public String getModuleName()
	{
		return (m_moduleNameOverride != null ? m_moduleNameOverride : m_moduleName);
	}

	public String getTrueModuleName()
	{
		return m_moduleName;
	}

	public String getModuleNameOverride()
	{
		return m_moduleNameOverride;
	}

	public boolean hasMain()
	{
		return m_hasMain;
	}

	/**
	 * An out-of-range index returns false instead of throwing.
	 */
	public boolean hasMain(int viewIndex)
	{
		boolean hasMain = false;

		if (0 <= viewIndex && viewIndex < m_views.length)
		{
			hasMain = m_views[viewIndex].hasMain();
		}
		return hasMain;
	}

	public MemoryAddress getStartAddress()
	{
		return m_textAddr;
	}

	public MemoryAddress getEndAddress()
	{
		// The address of the last 4-byte word, so a size of 1 gives the start address itself.
		return m_textAddr.add((m_textSize - 1) * 4);
	}


	public int getViewCount()
	{
		return m_views.length;
	}

	public int getCurrentViewIndex()
	{
		return m_currentView;
	}

	/**
	 * Needs read to have filled m_views first.
	 */
	public ViewDescriptor getCurrentView()
	{
		return (m_views[m_currentView]);
	}

	public void setCurrentViewIndex(int index)
	{
		if (0 <= index && index < m_views.length)
		{
			m_currentView = index;
		}
	}

	/**
	 * An unknown id leaves the current view unchanged; the first matching view wins.
	 */
	public void setCurrentView(String viewId)
	{
		for (int i = 0; i < m_views.length; i++)
		{
			if (m_views[i].getViewId().equals(viewId))
			{
				m_currentView = i;
				break;
			}
		}
	}

	public ViewDescriptor getViewAt(int index)
	{
		return m_views[index];
	}


	/**
	 * Returns the first view of that type, or null when none matches.
	 */
	public ViewDescriptor getViewOfType(int viewType)
	{
		ViewDescriptor returnDescriptor = null;
		for (int i = 0; i < m_views.length; i++)
		{
			if (m_views[i].getViewType() == viewType)
			{
				returnDescriptor = m_views[i];
				break;
			}
		}
		return returnDescriptor;
	}


	public String getViewId()
	{
		return (m_views[m_currentView].getViewId());
	}

	public String getViewId(int viewIndex)
	{
		return (m_views[viewIndex].getViewId());
	}

	public int getViewType()
	{
		return (m_views[m_currentView].getViewType());
	}

	public int getViewType(int viewIndex)
	{
		return (m_views[viewIndex].getViewType());
	}


	/**
	 * Returns -1 when no view id matches; equals is called on viewId, so it must not be null.
	 */
	public int getViewIndex(String viewId)
	{
		int returnIndex = -1;

		for (int i = 0; i < m_views.length; i++)
		{
			if (viewId.equals(m_views[i].getViewId()))
			{
				returnIndex = i;
				break;
			}
		}
		return (returnIndex);
	}




	public void read(CommLink commLink)
		throws IOException
	{
		m_moduleName = commLink.readString();
		// program or service program
		if ((m_parentPgmType == 0) || (m_parentPgmType == 1))
		{
			// Names of types 0 and 1 are case-adjusted on read; write turns them back into upper
			// case.
			m_moduleName = Util.firstUpper(m_moduleName);
		}

		if (PgmDescriptor.isUnixPgm(m_parentPgmType))
		{
			m_textAddr = new MemoryAddress(commLink.readString());
			m_textSize = commLink.readInt();
			m_dataAddr = new MemoryAddress(commLink.readString());
			m_dataSize = commLink.readInt();
			// write sends "" for no override, so "" is read back as none.
			m_moduleNameOverride = commLink.readString();
			// Reads after the override string are unaffected; only the stored value is normalised
			// to null.
			m_moduleNameOverride = m_moduleNameOverride.length() > 0 ? m_moduleNameOverride : null;
		}


		// The view count comes after the optional Unix block, in the same order write sends it.
		int viewCount = commLink.readInt();

		m_views = new ViewDescriptor[viewCount];

		for (int i = 0; i < viewCount; i++)
		{
			m_views[i] = new ViewDescriptor();
			m_views[i].read(commLink);

			if (m_views[i].hasMain())
			{
				m_hasMain = true;
			}
		}
	}

	public int writeSize(CommLink commLink)
	{
		int size = 0;

		// Must mirror write field by field so the packet length matches what is sent.
		size += commLink.writeSize(m_moduleName);

		if (PgmDescriptor.isUnixPgm(m_parentPgmType))
		{
			size += commLink.writeSize(m_textAddr.toString());
			size += CommLink.INT_SIZE;
			size += commLink.writeSize(m_dataAddr.toString());
			size += CommLink.INT_SIZE;
			size += commLink.writeSize(m_moduleNameOverride == null ? "" : m_moduleNameOverride);
		}

		// Four bytes for the view count.
		size += CommLink.INT_SIZE;


		for (int i = 0; i < m_views.length; i++)
		{
			size += m_views[i].writeSize(commLink);
		}

		return size;
	}


	public void write(CommLink commLink)
		throws IOException
	{
		// Program and service program names are sent in upper case, undoing the firstUpper applied
		// in read.
		boolean isUppercase = (m_parentPgmType == 0) || (m_parentPgmType == 1);
		String name = isUppercase ? Util.upper(m_moduleName) : m_moduleName;

		commLink.writeString(name);


		if (PgmDescriptor.isUnixPgm(m_parentPgmType))
		{
			commLink.writeString(m_textAddr.toString());
			commLink.writeInt(m_textSize);
			commLink.writeString(m_dataAddr.toString());
			commLink.writeInt(m_dataSize);
			commLink.writeString(m_moduleNameOverride == null ? "" : m_moduleNameOverride);
		}

		commLink.writeInt(m_views.length);
		for (int i = 0; i < m_views.length; i++)
		{
			m_views[i].write(commLink);
		}
	}


	public int compareTo(Object obj)
	{
		// Compares the display name with obj.toString(), so sorting works against any object whose
		// toString is a name; the order is case-sensitive String order.
		return ((getModuleName()).compareTo((obj.toString())));
	}
}
