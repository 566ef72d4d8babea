// Part of the stand-in IBM i host (see StandinHost), which plays the host for this project; not part of the product.
package standin;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PASE part of the stand-in host's data (stubs/data/pase, layout in stubs/data/README.txt):
 * programs, each a folder of C-like source files whose path under pase/ is the program's path,
 * and the processes that can be attached to (processes.txt). Every source line is one 4-byte
 * instruction of the module's text; the variables (ints and char arrays, globals and the
 * locals of each function) are placed in the module's data.
 */
public class PaseData
{
	public static final int TEXT_BASE = 0x10000000;
	public static final int DATA_BASE = 0x20000000;

	private static final Pattern FUNCTION = Pattern.compile("\\s*(?:static\\s+)?(?:int|void|long|char)\\s*\\**\\s*(\\w+)\\s*\\(([^)]*)\\)\\s*\\{?\\s*");
	private static final Pattern DECL = Pattern.compile("\\s*(?:static\\s+)?(int|long|char)\\s+(\\w+)\\s*(?:\\[(\\d+)\\])?\\s*(?:=\\s*(.+?))?\\s*;.*");

	public static class Pgm
	{
		public String m_path;
		public int m_text;
		public int m_textSize;
		public int m_data;
		public int m_dataSize;
		public Vector m_modules = new Vector();
	}

	public static class Module
	{
		public Pgm m_pgm;
		public String m_file;
		public String m_viewId;
		public String m_asmViewId;
		public String[] m_lines;
		public int m_text;
		public int m_data;
		public int m_dataSize;
		public Vector m_functions = new Vector();
		public Vector m_globals = new Vector();
		/** The source file's name when the module's source is on the client only, else null. */
		public String m_clientSrc;
	}

	public static class Function
	{
		public Module m_module;
		public String m_name;
		public int m_line;
		public int m_close;
		public Vector m_locals = new Vector();
	}

	/** A variable: an int (4 bytes), a long (8) or a char array (its length); its data offset. */
	public static class Var
	{
		public String m_name;
		public boolean m_char;
		public int m_len;
		public String m_init;
		public int m_addr;
	}

	public static class Process
	{
		public int m_pid;
		public int m_ppid;
		public String m_user;
		public Pgm m_pgm;
		public String m_parms;
	}

	public Vector m_pgms = new Vector();
	public Vector m_processes = new Vector();

	public PaseData(File root) throws IOException
	{
		Vector dirs = new Vector();
		programs(root, dirs);
		int views = 0;
		for (int p = 0; p < dirs.size(); p++)
		{
			File dir = (File)dirs.get(p);
			Pgm pgm = new Pgm();
			pgm.m_path = dir.getPath().substring(root.getPath().length()).replace(File.separatorChar, '/');
			pgm.m_text = TEXT_BASE + p * 0x100000;
			pgm.m_data = DATA_BASE + p * 0x100000;
			int text = pgm.m_text;
			int data = pgm.m_data;
			File[] files = sources(dir);
			for (int f = 0; f < files.length; f++)
			{
				Module module = new Module();
				module.m_pgm = pgm;
				module.m_file = files[f].getName();
				module.m_viewId = String.valueOf(++views);
				module.m_lines = (String[])Data.lines(files[f]).toArray(new String[0]);
				module.m_text = text;
				module.m_asmViewId = "0x" + hex(text);
				module.m_clientSrc = Data.firstLine(new File(dir, module.m_file.substring(0, module.m_file.length() - 2) + ".client"));
				module.m_data = data;
				text += module.m_lines.length * 4;
				parse(module);
				data += module.m_dataSize * 4;
				pgm.m_modules.add(module);
			}
			pgm.m_textSize = (text - pgm.m_text) / 4;
			pgm.m_dataSize = (data - pgm.m_data) / 4;
			m_pgms.add(pgm);
		}

		Vector lines = Data.lines(new File(root, "processes.txt"));
		for (int i = 0; i < lines.size(); i++)
		{
			String line = ((String)lines.get(i)).trim();
			if (line.length() > 0 && !line.startsWith("#"))
			{
				String[] f = line.split("\\s+", 5);
				Process process = new Process();
				process.m_pid = Integer.parseInt(f[0]);
				process.m_ppid = Integer.parseInt(f[1]);
				process.m_user = f[2].toUpperCase();
				process.m_pgm = findPgm(f[3]);
				process.m_parms = f.length > 4 ? f[4] : "";
				m_processes.add(process);
			}
		}
	}

	/** The folders holding source files: each is a program. */
	private static void programs(File dir, Vector dirs)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		Arrays.sort(files);
		if (sources(dir).length > 0)
		{
			dirs.add(dir);
		}
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				programs(files[i], dirs);
			}
		}
	}

	private static File[] sources(File dir)
	{
		File[] files = dir.listFiles((d, name) -> name.endsWith(".c"));
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		return files;
	}

	/** Finds the functions (a definition line and its braces) and the variables of a module. */
	private static void parse(Module module)
	{
		Function function = null;
		int depth = 0;
		int off = 0;
		for (int i = 0; i < module.m_lines.length; i++)
		{
			String line = module.m_lines[i];
			Matcher m = FUNCTION.matcher(line);
			if (function == null && depth == 0 && m.matches())
			{
				function = new Function();
				function.m_module = module;
				function.m_name = m.group(1);
				function.m_line = i + 1;
				module.m_functions.add(function);
			}
			Matcher d = DECL.matcher(line);
			if (d.matches())
			{
				Var var = new Var();
				var.m_name = d.group(2);
				var.m_char = d.group(1).equals("char") && d.group(3) != null;
				// A char without [n] is laid out as a 4-byte int here, not as one byte as in C.
				// Other types, pointers among them, never become variables.
				var.m_len = var.m_char ? Integer.parseInt(d.group(3)) : (d.group(1).equals("long") ? 8 : 4);
				var.m_init = d.group(4);
				off = (off + 3) & ~3;
				var.m_addr = module.m_data + off;
				off += var.m_len;
				(function != null ? function.m_locals : module.m_globals).add(var);
			}
			// Braces inside string literals and comments are counted here too, unlike in C.
			for (int c = 0; c < line.length(); c++)
			{
				depth += line.charAt(c) == '{' ? 1 : (line.charAt(c) == '}' ? -1 : 0);
			}
			if (function != null && depth == 0 && line.indexOf('}') >= 0)
			{
				function.m_close = i + 1;
				function = null;
			}
		}
		module.m_dataSize = Math.max(1, (off + 3) / 4);
	}

	public Pgm findPgm(String path)
	{
		for (int i = 0; i < m_pgms.size(); i++)
		{
			if (((Pgm)m_pgms.get(i)).m_path.equals(path.trim()))
			{
				return (Pgm)m_pgms.get(i);
			}
		}
		return null;
	}

	public Process findProcess(int pid)
	{
		for (int i = 0; i < m_processes.size(); i++)
		{
			if (((Process)m_processes.get(i)).m_pid == pid)
			{
				return (Process)m_processes.get(i);
			}
		}
		return null;
	}

	/** The function named, in any module of the program, or null. */
	public static Function function(Pgm pgm, String name)
	{
		for (int i = 0; i < pgm.m_modules.size(); i++)
		{
			Vector functions = ((Module)pgm.m_modules.get(i)).m_functions;
			for (int f = 0; f < functions.size(); f++)
			{
				if (((Function)functions.get(f)).m_name.equals(name))
				{
					return (Function)functions.get(f);
				}
			}
		}
		return null;
	}

	/** The function whose lines hold the line, or null. */
	public static Function functionAt(Module module, int line)
	{
		for (int f = 0; f < module.m_functions.size(); f++)
		{
			Function function = (Function)module.m_functions.get(f);
			if (line >= function.m_line && line <= function.m_close)
			{
				return function;
			}
		}
		return null;
	}

	/** A module by its source or assembler view id, or null. */
	public static Module view(Pgm pgm, String viewId)
	{
		for (int i = 0; pgm != null && i < pgm.m_modules.size(); i++)
		{
			Module module = (Module)pgm.m_modules.get(i);
			if (module.m_viewId.equals(viewId) || module.m_asmViewId.equals(viewId))
			{
				return module;
			}
		}
		return null;
	}

	public static String hex(int value)
	{
		return String.format("%08X", value);
	}
}
