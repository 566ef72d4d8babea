/*
 * Describes a program being debugged: library, name, numeric type, parameters, host source path,
 * Unix address ranges and a sorted array of ModuleDescriptors. Type 0 is a .PGM program, 1 a
 * .SRVPGM service program, 2 a Java class, and 10 through 19 are Unix programs. A path string can
 * be parsed into library, name and type, and getPgmPath rebuilds a canonical path from those parts
 * that toString and compareTo use. read and write exchange the descriptor over a CommLink and hand
 * each module its parent type so the modules pick the matching layout. writeSize must track write
 * exactly, including the version-gated host source path.
 */
package com.ibm.iseries.debug;

import com.ibm.iseries.debug.memory.MemoryAddress;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.RequestPacketElement;
import com.ibm.iseries.debug.util.Util;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PgmDescriptor implements RequestPacketElement, DebugConstants, Comparable
{
	private static final String UPPER_SLASH_QSYS_LIB_SLASH = "/QSYS.LIB/";
	private static final String FIRST_UPPER_SLASH_QSYS_LIB_SLASH = "/Qsys.lib/";
	private static final String UPPER_LIB_SLASH = ".LIB/";
	private static final String LOWER_LIB_SLASH = ".lib/";
	private static final String UPPER_QSYS = "QSYS";
	private static final String FIRST_UPPER_QSYS = "Qsys";
	private static final String UPPER_DOT_PGM = ".PGM";
	private static final String LOWER_DOT_PGM = ".pgm";
	private static final String UPPER_DOT_SRVPGM = ".SRVPGM";
	private static final String LOWER_DOT_SRVPGM = ".srvpgm";

	private String m_pgmPath;
	private String m_pgmLib;
	private String m_pgmName;
	/**
	 * Sent only to hosts whose system version is at least 7.20001.
	 */
	private String m_hostSourcePath;

	private int m_pgmType;
	private String m_pgmParms;

	/**
	 * Filled only by read, and only for Unix types.
	 */
	private MemoryAddress m_textAddr;
	private int m_textSize;
	private MemoryAddress m_dataAddr;
	private int m_dataSize;

	/**
	 * Kept sorted by module display name after read and merge; empty by default, never null.
	 */
	private ModuleDescriptor[] m_modules;


	public PgmDescriptor()
	{
		// Empty library and name with type -1, which getPgmPath turns into an empty path.
		this("", "", -1, "");
	}

	public PgmDescriptor(String pgmLib,
					  	 String pgmName,
					  	 int pgmType)
	{
		this(pgmLib, pgmName, pgmType, "");
	}


	public PgmDescriptor(String pgmLib,
						 String pgmName,
						 int pgmType,
						 String pgmParms)
	{
		m_pgmLib = pgmLib;
		m_pgmName = pgmName;
		m_pgmType = pgmType;

		// The path is derived once here; read recomputes it whenever it replaces the library, name
		// or type.
		m_pgmPath = getPgmPath(m_pgmLib, m_pgmName, m_pgmType);

		m_pgmParms = pgmParms;

		m_hostSourcePath = "";

		m_modules = new ModuleDescriptor[0];
	}

	public PgmDescriptor(String pgmLib,
						 String pgmName,
						 int pgmType,
						 String pgmParms,
						 String hostSourcePath)
	{
		this(pgmLib, pgmName, pgmType, pgmParms);
		m_hostSourcePath = hostSourcePath;
	}



	public PgmDescriptor(String pgmPath)
	{
		this(pgmPath, "");
	}



	public PgmDescriptor(String pgmPath, String pgmParms)
	{
		int idx = -1;

		m_hostSourcePath = "";

		if (pgmPath == null || pgmPath.length() == 0)
		{
			m_pgmLib = "";
			m_pgmName = "";
			m_pgmType = -1;
			m_pgmPath = "";
			m_pgmParms = pgmParms;
			m_modules = new ModuleDescriptor[0];
		}
		else
		{
			// Prefix tests run on an upper-cased copy so that /qsys.lib/ and /QSYS.LIB/ both
			// match; the library and name are taken from that copy and then passed through
			// firstUpper.
			String modUpper = Util.upper(pgmPath);

			if (modUpper.startsWith(UPPER_SLASH_QSYS_LIB_SLASH))
			{
				// For /QSYS.LIB/MYLIB.LIB/PROG.PGM, idx finds .LIB/ at 15, so the library is
				// firstUpper of MYLIB; /QSYS.LIB/PROG.PGM has no second .LIB/ and falls back to
				// Qsys.
				if ((idx = modUpper.indexOf(UPPER_LIB_SLASH, UPPER_SLASH_QSYS_LIB_SLASH.length())) > UPPER_SLASH_QSYS_LIB_SLASH.length())
				{
					m_pgmLib = Util.firstUpper(modUpper.substring(UPPER_SLASH_QSYS_LIB_SLASH.length(), idx));
				}
				else
				{
					m_pgmLib = FIRST_UPPER_QSYS;
				}

				// slashIdx holds the last slash and dotIdx the last dot, so the name is the text
				// between them. A dot before the last slash would make substring throw.
				int slashIdx = pgmPath.lastIndexOf('/');
				int dotIdx = pgmPath.lastIndexOf('.');

				if (slashIdx > 0 && dotIdx > 0)
				{
					// In the example above, slashIdx points at the slash before PROG and dotIdx at
					// .PGM, giving PROG before firstUpper.
					m_pgmName = Util.firstUpper(modUpper.substring(slashIdx + 1, dotIdx));
				}
				else
				{
					m_pgmName = "";
				}


				// Any other suffix leaves m_pgmType at the int default of 0, the program type.
				if (modUpper.endsWith(UPPER_DOT_PGM))
				{
					m_pgmType = 0;
				}
				else if (modUpper.endsWith(UPPER_DOT_SRVPGM))
				{
					m_pgmType = 1;
				}
			}
			else
			{
				int slashIdx = pgmPath.lastIndexOf('/');

				if (slashIdx == -1)
				{
					// no slash: a Java class name
					m_pgmType = 2;
					// Splits at the last dot: com.x.Main gives library com.x and name Main; a bare
					// class name gets an empty library.
					int dotIdx = pgmPath.lastIndexOf('.');

					if (dotIdx >= 0)
					{
						m_pgmLib = pgmPath.substring(0, dotIdx);
						m_pgmName = pgmPath.substring(dotIdx + 1);
					}
					else
					{
						m_pgmLib = "";
						m_pgmName = pgmPath;
					}
				}
				else
				{
					// a Unix main program path
					m_pgmType = 10;
					// /home/u/app gives library /home/u and name app; /app gives an empty library
					// and name app.
					m_pgmLib = pgmPath.substring(0, slashIdx);
					m_pgmName = pgmPath.substring(slashIdx + 1);
				}
			}

			// The rebuilt path is canonical and can differ from the input: /QSYS.LIB/PROG.PGM
			// becomes /Qsys.lib/ followed by the name and .pgm, with no library segment.
			m_pgmPath = getPgmPath(m_pgmLib, m_pgmName, m_pgmType);

			m_pgmParms = pgmParms;

			m_modules = new ModuleDescriptor[0];
		}
	}


	public String toString()
	{
		return m_pgmPath;
	}


	public String toAddressBoundsString()
	{
		// sizes are in 4-byte words
		Object[] params = { m_pgmPath,
							m_textAddr.toString(),
							m_textAddr.add((m_textSize - 1) * 4).toString(),
							m_dataAddr.toString(),
							m_dataAddr.add((m_dataSize - 1) * 4).toString()};
		return MessageFormat.format(MRI.get("DBG_ADDR_BOUNDS_FMT"), params);
	}


	public String getPgmPath()
	{
		return m_pgmPath;
	}

	public String getPgmLibrary()
	{
		return m_pgmLib;
	}

	public String getPgmName()
	{
		return m_pgmName;
	}

	public int getPgmType()
	{
		return m_pgmType;
	}

	public boolean isILE()
	{
		// Type 2 counts as ILE here along with 0 and 1, the same test as isILEPgm.
		return m_pgmType == 0 || m_pgmType == 1 || m_pgmType == 2;
	}

	public boolean isPgm()
	{
		return m_pgmType == 0;
	}

	public boolean isSrvpgm()
	{
		return m_pgmType == 1;
	}

	public boolean isJavaClass()
	{
		return m_pgmType == 2;
	}

	public boolean isUnix()
	{
		// types 10 through 19 are Unix programs
		return m_pgmType >= 10 && m_pgmType <= 19;
	}

	public boolean isUnixMainPgm()
	{
		return m_pgmType == 10;
	}

	public boolean isUnixSharedPgm()
	{
		return m_pgmType == 12;
	}

	public boolean isUnixPrivatePgm()
	{
		return m_pgmType == 11;
	}


	public String getPgmParms()
	{
		return m_pgmParms;
	}

	public void setPgmParms(String pgmParms)
	{
		m_pgmParms = pgmParms;
	}


	public boolean hasMain()
	{
		// True when any module has a main view; false when there are no modules.
		for (int i = 0; i < m_modules.length; i++)
		{
			if (m_modules[i].hasMain())
			{
				return true;
			}
		}
		return false;
	}

	public int getModuleCount()
	{
		return m_modules.length;
	}


	public ModuleDescriptor getModuleAt(int index)
	{
		return m_modules[index];
	}

	/**
	 * Appends the other program's modules to this one's and re-sorts them by display name;
	 * duplicates are kept, the module objects are shared rather than copied, the argument's array
	 * is left as it was and this is returned.
	 */
	public PgmDescriptor merge(PgmDescriptor mergePgm)
	{
		List tempList = new ArrayList();

		for (int i = 0; i < m_modules.length; i++)
		{
			tempList.add(m_modules[i]);
		}

		for (int i = 0; i < mergePgm.m_modules.length; i++)
		{
			tempList.add(mergePgm.m_modules[i]);
		}

		Collections.sort(tempList);

		int size = tempList.size();
		m_modules = new ModuleDescriptor[size];

		for (int i = 0; i < size; i++)
		{
			m_modules[i] = (ModuleDescriptor) (tempList.get(i));
		}
		return this;
	}


	public static boolean isILEPgm(int pgmType)
	{
		return pgmType == 0 || pgmType == 1 || pgmType == 2;
	}

	public static boolean isUnixPgm(int pgmType)
	{
		return pgmType >= 10 && pgmType <= 19;
	}



	public static String getPgmPath(String pgmLib, String pgmName, int pgmType)
	{
		// Types 0 and 1 go under /Qsys.lib/ with a lib.lib/ segment unless the library is QSYS in
		// any case, and end in .pgm or .srvpgm; type 2 joins library and name with a dot; any
		// other type joins them with a slash. Library MYLIB, name PROG and type 1 give
		// /Qsys.lib/MYLIB.lib/PROG.srvpgm.
		StringBuffer pgmPathBuffer = new StringBuffer(100);

		if (pgmType == 0 || pgmType == 1)
		{
			pgmPathBuffer.append(FIRST_UPPER_SLASH_QSYS_LIB_SLASH);

			if (!Util.upper(pgmLib).equals(UPPER_QSYS))
			{
				pgmPathBuffer.append(pgmLib + LOWER_LIB_SLASH);
			}

			pgmPathBuffer.append(pgmName);
		}

		switch (pgmType)
		{
		case 0:
			pgmPathBuffer.append(LOWER_DOT_PGM);
			break;

		case 1:
			pgmPathBuffer.append(LOWER_DOT_SRVPGM);
			break;

		case 2:
			if (pgmLib.length() > 0)
			{
				pgmPathBuffer.append(pgmLib);

				// A library that already ends in the separator is not given a second one.
				if (!pgmLib.endsWith("."))
				{
					pgmPathBuffer.append('.');
				}
			}

			pgmPathBuffer.append(pgmName);
			break;

		default:

			if (pgmLib.length() > 0)
			{
				pgmPathBuffer.append(pgmLib);

				if (!pgmLib.endsWith("/"))
				{
					pgmPathBuffer.append('/');
				}
			}

			pgmPathBuffer.append(pgmName);
			break;
		}
		return pgmPathBuffer.toString();
	}

	public static String getCompletePath(String pgmLib, String pgmName, int pgmType, String moduleName)
	{
		// Same layout as getPgmPath with the module appended: after a slash for types 0 and 1,
		// after " - " for the default types when moduleName is non-null; type 2 leaves the module
		// out.
		StringBuffer pgmPathBuffer = new StringBuffer(100);

		if (pgmType == 0 || pgmType == 1)
		{
			pgmPathBuffer.append(FIRST_UPPER_SLASH_QSYS_LIB_SLASH);

			if (!Util.upper(pgmLib).equals(UPPER_QSYS))
			{
				pgmPathBuffer.append(pgmLib + LOWER_LIB_SLASH);
			}

			pgmPathBuffer.append(pgmName);
		}

		switch (pgmType)
		{
		case 0:
			pgmPathBuffer.append(LOWER_DOT_PGM);
			pgmPathBuffer.append('/');
			pgmPathBuffer.append(moduleName);
			break;

		case 1:
			pgmPathBuffer.append(LOWER_DOT_SRVPGM);
			pgmPathBuffer.append('/');
			pgmPathBuffer.append(moduleName);
			break;

		case 2:
			if (pgmLib.length() > 0)
			{
				pgmPathBuffer.append(pgmLib);

				if (!pgmLib.endsWith("."))
				{
					pgmPathBuffer.append('.');
				}
			}

			pgmPathBuffer.append(pgmName);
			break;


		default:

			if (pgmLib.length() > 0)
			{
				pgmPathBuffer.append(pgmLib);

				if (!pgmLib.endsWith("/"))
				{
					pgmPathBuffer.append('/');
				}
			}

			pgmPathBuffer.append(pgmName);

			if (moduleName != null)
			{
				pgmPathBuffer.append(" - ");
				pgmPathBuffer.append(moduleName);
			}
			break;
		}
		return pgmPathBuffer.toString();
	}



	public void read(CommLink commLink)
		throws IOException
	{
		// Fields arrive as library, name and type, then the Unix address block for Unix types,
		// then the module count and the modules.
		m_pgmLib = commLink.readString();
		m_pgmName = commLink.readString();
		m_pgmType = commLink.readInt();

		if (m_pgmType == 0 || m_pgmType == 1)
		{
			m_pgmLib = Util.firstUpper(m_pgmLib);
			m_pgmName = Util.firstUpper(m_pgmName);
		}

		// The path is recomputed after the case change so that it matches the stored library and
		// name.
		m_pgmPath = getPgmPath(m_pgmLib, m_pgmName, m_pgmType);


		if (isUnix())
		{
			m_textAddr = new MemoryAddress(commLink.readString());
			m_textSize = commLink.readInt();
			m_dataAddr = new MemoryAddress(commLink.readString());
			m_dataSize = commLink.readInt();
		}

		int moduleCount = commLink.readInt();

		List tempList = new ArrayList(moduleCount);

		for (int i = 0; i < moduleCount; i++)
		{
			// Each module gets this program's type so that it reads the matching layout.
			ModuleDescriptor moduleDescriptor = new ModuleDescriptor(m_pgmType);
			moduleDescriptor.read(commLink);
			tempList.add(moduleDescriptor);
		}

		// Sorting by display name gives getModuleAt a stable order that matches the order merge
		// keeps.
		Collections.sort(tempList);

		m_modules = new ModuleDescriptor[moduleCount];

		for (int i = 0; i < moduleCount; i++)
		{
			m_modules[i] = (ModuleDescriptor) (tempList.get(i));
		}
		tempList.clear();

	}



	public int writeSize(CommLink commLink)
	{
		int size = 0;

		size += commLink.writeSize(m_pgmLib);
		size += commLink.writeSize(m_pgmName);

		// The same version test in write keeps the size and the content in step.
		if (commLink.getSystemVersion() >= 7.20001)
		{
			size += commLink.writeSize(m_hostSourcePath);
		}

		size += CommLink.INT_SIZE;

		if (isUnix())
		{
			size += commLink.writeSize(m_textAddr.toString());
			size += CommLink.INT_SIZE;
			size += commLink.writeSize(m_dataAddr.toString());
			size += CommLink.INT_SIZE;
		}

		// Four bytes for the module count.
		size += CommLink.INT_SIZE;

		for (int i = 0; i < m_modules.length; i++)
		{
			size += m_modules[i].writeSize(commLink);
		}
		return size;
	}

	public void write(CommLink commLink)
		throws IOException
	{
		// Types 0 and 1 are sent in upper case, reversing the firstUpper applied in read.
		boolean isUppercase = (m_pgmType == 0 || m_pgmType == 1);

		commLink.writeString(isUppercase ? Util.upper(m_pgmLib) : m_pgmLib);
		commLink.writeString(isUppercase ? Util.upper(m_pgmName) : m_pgmName);
		if (commLink.getSystemVersion() >= 7.20001)
		{
			commLink.writeString(m_hostSourcePath);
		}

		commLink.writeInt(m_pgmType);


		if (isUnix())
		{
			commLink.writeString(m_textAddr.toString());
			commLink.writeInt(m_textSize);
			commLink.writeString(m_dataAddr.toString());
			commLink.writeInt(m_dataSize);
		}

		commLink.writeInt(m_modules.length);

		for (int i = 0; i < m_modules.length; i++)
		{
			m_modules[i].write(commLink);
		}
	}


	public int compareTo(Object obj)
	{
		// Orders by canonical path against obj.toString().
		return (m_pgmPath.compareTo(obj.toString()));
	}
}
