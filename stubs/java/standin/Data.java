// Part of the stand-in IBM i host (see StandinHost), which plays the host for this project; not part of the product.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What the stand-in host "has", read once from its data folder (layout in stubs/data/README.txt):
 * ILE programs and Java classes with their modules (a source view each, some a listing view too), variables and
 * decryption keys, the jobs and job queues, and the message files.
 */
public class Data
{
	/** Source file extensions: compiler id of the view and the source file the member is in. */
	private static final String[] SOURCE_TYPES = { ".rpgle", ".clle", ".c", ".cpp", ".cblle", ".java" };
	private static final int[] COMPILER_IDS = { 0x00170002, 0x00060000, 0x00050000, 0x00050001, 0x00070001, 0x001D0000 };
	private static final String[] SOURCE_FILES = { "QRPGLESRC", "QCLLESRC", "QCSRC", "QCPPSRC", "QCBLLESRC", "" };

	public static class Pgm
	{
		public String m_lib;
		public String m_name;
		public int m_type;
		public Vector m_modules = new Vector();
		public Module m_entry;
	}

	public static class Module
	{
		public Pgm m_pgm;
		public String m_name;
		public int m_id;
		public String m_viewId;
		public int m_compilerId;
		public String m_srcFile;
		public String[] m_lines;
		public String m_listViewId;
		public String[] m_listing;
		public String m_key;
		/** The source file's name when the module's source is on the client only, else null. */
		public String m_clientSrc;
		public Vector m_defs = new Vector();

		/** The lines of the module's source view or, by its id, of its listing view. */
		public String[] lines(String viewId)
		{
			return viewId.equals(m_listViewId) ? m_listing : m_lines;
		}
	}

	public static class Job
	{
		public String m_number;
		public String m_user;
		public String m_name;
		public boolean m_held;
		public int m_pid;
		public boolean m_submitted;
		/** A submitted job's job queue (it waits there while the queue is held), or null. */
		public JobQ m_jobq;

		public String id()
		{
			return m_number + "/" + m_user + "/" + m_name;
		}
	}

	/** A job queue LIB/NAME, held or not: the one some users' submitted jobs go to. */
	public static class JobQ
	{
		public String m_name;
		public boolean m_held;
	}

	public File m_root;
	public Vector m_pgms = new Vector();
	public Vector m_jobs = new Vector();
	/** The job queues by the user whose submitted jobs they take. */
	public Hashtable m_jobqs = new Hashtable();
	public Messages m_messages;

	public Data(File root) throws IOException
	{
		m_root = root;
		m_messages = new Messages(lines(new File(root, "messages.txt")));

		Vector jobs = lines(new File(root, "jobs.txt"));
		for (int i = 0; i < jobs.size(); i++)
		{
			String line = ((String)jobs.get(i)).trim();
			if (line.length() > 0 && !line.startsWith("#"))
			{
				String[] f = line.toUpperCase().split("\\s+");
				if (f[0].equals("*JOBQ"))
				{
					// *JOBQ LIB/NAME HELD|RELEASED USER...
					JobQ jobq = new JobQ();
					jobq.m_name = f[1];
					jobq.m_held = f[2].equals("HELD");
					for (int u = 3; u < f.length; u++)
					{
						m_jobqs.put(f[u], jobq);
					}
					continue;
				}
				Job job = new Job();
				job.m_number = f[0];
				job.m_user = f[1];
				job.m_name = f[2];
				job.m_held = f[3].equals("HELD");
				job.m_pid = f.length > 4 ? Integer.parseInt(f[4]) : 0;
				m_jobs.add(job);
			}
		}

		int viewId = 0;
		File[] libs = sorted(new File(root, "ile"));
		for (int l = 0; l < libs.length; l++)
		{
			File[] pgms = sorted(libs[l]);
			for (int p = 0; p < pgms.length; p++)
			{
				Pgm pgm = new Pgm();
				String name = pgms[p].getName();
				pgm.m_type = name.toUpperCase().endsWith(".SRVPGM") ? 1 : (name.toUpperCase().endsWith(".CLASS") ? 2 : 0);
				pgm.m_lib = name(pgm, libs[l].getName());
				pgm.m_name = name(pgm, name.substring(0, name.lastIndexOf('.')));
				File[] files = sorted(pgms[p]);
				for (int f = 0; f < files.length; f++)
				{
					String fileName = files[f].getName();
					int dot = fileName.lastIndexOf('.');
					int kind = Arrays.asList(SOURCE_TYPES).indexOf(fileName.substring(dot).toLowerCase());
					if (kind < 0)
					{
						continue;
					}
					Module module = new Module();
					module.m_pgm = pgm;
					module.m_name = name(pgm, fileName.substring(0, dot));
					module.m_id = ++viewId;
					module.m_viewId = viewId(module, 0);
					module.m_compilerId = COMPILER_IDS[kind];
					module.m_srcFile = SOURCE_FILES[kind];
					module.m_lines = (String[])lines(files[f]).toArray(new String[0]);
					File vars = new File(pgms[p], fileName.substring(0, dot) + ".vars");
					if (vars.exists())
					{
						module.m_defs = Storage.parseDefs(lines(vars));
					}
					File listing = new File(pgms[p], fileName.substring(0, dot) + ".lst");
					if (listing.exists())
					{
						module.m_listing = (String[])lines(listing).toArray(new String[0]);
					}
					module.m_key = firstLine(new File(pgms[p], fileName.substring(0, dot) + ".key"));
					module.m_clientSrc = firstLine(new File(pgms[p], fileName.substring(0, dot) + ".client"));
					pgm.m_modules.add(module);
				}
				// program.txt names the entry module ("entry NAME"); else it is the first module
				pgm.m_entry = (Module)pgm.m_modules.get(0);
				File info = new File(pgms[p], "program.txt");
				Vector infoLines = info.exists() ? lines(info) : new Vector();
				for (int i = 0; i < infoLines.size(); i++)
				{
					String[] f = ((String)infoLines.get(i)).trim().split("\\s+");
					if (f[0].equalsIgnoreCase("entry"))
					{
						pgm.m_entry = module(pgm, f[1]);
					}
				}
				m_pgms.add(pgm);
			}
		}
		// a listing view is the module's second view
		for (int p = 0; p < m_pgms.size(); p++)
		{
			Vector modules = ((Pgm)m_pgms.get(p)).m_modules;
			for (int m = 0; m < modules.size(); m++)
			{
				Module module = (Module)modules.get(m);
				module.m_listViewId = module.m_listing == null ? null : viewId(module, 1);
			}
		}
	}

	/** A name as the program has it: a Java class (PACKAGE/CLASS.CLASS) keeps the case of its package, name and module. */
	private static String name(Pgm pgm, String name)
	{
		return pgm.m_type == 2 ? name : name.toUpperCase();
	}

	/**
	 * A view id in the form the client builds from an environment file (BreakpointGroup.read):
	 * LIB PGM TYPE MODULE and the view's index in the module (0 source, 1 listing).
	 */
	private static String viewId(Module module, int index)
	{
		return module.m_pgm.m_lib + " " + module.m_pgm.m_name + " " + module.m_pgm.m_type + " " + module.m_name + " " + index;
	}

	/** A program by library (*LIBL, *CURLIB or empty: any), name and type (-1: any). */
	public Pgm findPgm(String lib, String name, int type)
	{
		boolean anyLib = lib.length() == 0 || lib.startsWith("*");
		for (int i = 0; i < m_pgms.size(); i++)
		{
			Pgm pgm = (Pgm)m_pgms.get(i);
			if ((anyLib || pgm.m_lib.equalsIgnoreCase(lib)) && pgm.m_name.equalsIgnoreCase(name) && (type == -1 || type == pgm.m_type))
			{
				return pgm;
			}
		}
		return null;
	}

	public Module module(Pgm pgm, String name)
	{
		for (int i = 0; i < pgm.m_modules.size(); i++)
		{
			Module module = (Module)pgm.m_modules.get(i);
			if (module.m_name.equalsIgnoreCase(name))
			{
				return module;
			}
		}
		return null;
	}

	/** The module whose source or listing view has the id. */
	public Module view(String viewId)
	{
		for (int i = 0; i < m_pgms.size(); i++)
		{
			Vector modules = ((Pgm)m_pgms.get(i)).m_modules;
			for (int j = 0; j < modules.size(); j++)
			{
				Module module = (Module)modules.get(j);
				if (module.m_viewId.equals(viewId) || viewId.equals(module.m_listViewId))
				{
					return (Module)modules.get(j);
				}
			}
		}
		return null;
	}

	public static Vector lines(File file) throws IOException
	{
		return new Vector(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
	}

	/** The file's first line, trimmed (a module's .key or .client), or null when there is no such file. */
	public static String firstLine(File file) throws IOException
	{
		return file.exists() ? ((String)lines(file).get(0)).trim() : null;
	}

	private static File[] sorted(File dir)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}
}
