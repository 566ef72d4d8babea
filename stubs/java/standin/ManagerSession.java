// Part of the stand-in IBM i host (see StandinHost), which plays the host for this project; not part of the product.
package standin;

import java.io.IOException;
import java.util.Vector;

/**
 * A Debug Manager's hub connection (first request 1 or 2): the users it registers (1) and
 * deregisters (2), each logged back to it with 1000. The host sends it 1001 (user, job) when a
 * debug session is started on the host for one of its users, and 1000 for a log line (standard
 * input, hostCommand). Its job list (523) is answered as an ILE session answers it, its process
 * list (528) as a PASE session does. Nothing else is sent on this link: the manager does not skip
 * packets it does not know.
 */
public class ManagerSession extends Session
{
	private Vector m_users = new Vector();
	private IleSession m_ile;

	public ManagerSession(StandinHost host, HubConnection conn)
	{
		super(host, conn);
		host.m_managers.add(this);
	}

	public void request(int type, Wire.In in) throws IOException
	{
		switch (type)
		{
			case 1:
			case 2:
				for (int n = in.i32(); n > 0; n--)
				{
					String user = in.str().trim().toUpperCase();
					if (type == 1 && !m_users.contains(user))
					{
						m_users.add(user);
					}
					else if (type == 2)
					{
						m_users.remove(user);
					}
					log(type == 1 ? "CPI9D01" : "CPI9D02", new Object[] { user });
				}
				break;
			case 523:
				if (m_ile == null)
				{
					m_ile = new IleSession(m_host, m_conn);
				}
				m_ile.request(type, in);
				break;
			case 528:
				PaseSession.listProcesses(m_host, m_conn, in.str(), in.str());
				break;
			default:
				System.out.println("standin: Debug Manager request " + type + " not handled");
				break;
		}
	}

	public void closed()
	{
		m_host.m_managers.remove(this);
		if (m_ile != null)
		{
			m_host.removeSession(m_ile);
		}
	}

	/** 1000: a line for the manager's log, a message of the host's message file. */
	private void log(String msgId, Object[] args) throws IOException
	{
		Messages.Msg msg = m_host.m_data.m_messages.get(msgId);
		m_conn.send(1000, m_conn.packet().str(Messages.substitute(msg, Messages.data(msg, args))[0]));
	}

	//=============================================================
	// Host events (standard input)
	//=============================================================
	/**
	 * <code>strdbg USER JOB LIB/PGM</code>: debug of PGM started on the host in the ILE job JOB
	 * (number/user/name) for USER; <code>strdbg USER PID</code>: the same for a PASE process.
	 * Sends 1001 to each manager that registered USER. <code>log TEXT</code>: 1000 to every manager.
	 */
	public static void hostCommand(StandinHost host, String[] f, String line) throws IOException
	{
		String user = f[0].equals("strdbg") ? f[1].toUpperCase() : null;
		String jobId = user != null ? f[2].toUpperCase() : null;
		Data.Job job = null;
		if (user != null && jobId.indexOf('/') >= 0)
		{
			job = host.findJob(jobId);
			String[] pgm = f.length > 3 ? f[3].toUpperCase().split("/") : new String[0];
			Data.Pgm found = pgm.length == 2 ? host.m_data.findPgm(pgm[0], pgm[1], 0) : null;
			if (job == null || found == null)
			{
				System.out.println("standin: strdbg USER JOB LIB/PGM needs a job of jobs.txt and a program of ile/");
				return;
			}
			host.m_hostDebug.put(job, found);
			jobId = job.id();
		}
		Object[] managers = host.m_managers.toArray();
		int told = 0;
		for (int i = 0; i < managers.length; i++)
		{
			ManagerSession manager = (ManagerSession)managers[i];
			if (user == null)
			{
				manager.m_conn.send(1000, manager.m_conn.packet().str(line.substring(3).trim()));
			}
			else if (manager.m_users.contains(user))
			{
				manager.m_conn.send(1001, manager.m_conn.packet().str(user).str(jobId));
				told++;
			}
		}
		if (user != null)
		{
			if (told == 0 && job != null)
			{
				host.m_hostDebug.remove(job);
			}
			System.out.println("standin: strdbg " + jobId + " for " + user + ": " + told + " Debug Manager(s) told");
		}
	}
}
