/*
 * Runs an admin command console over a session. The constructor prints a banner and the
 * parameters, connects, sends fixed setup commands, then either reads commands from standard input
 * or runs a semicolon-separated command string, and finally disconnects. Every command passes
 * through executeCmd. It handles HELP and the REPEAT prefix locally. Anything else is sent as a
 * "command" request, and the returned collection is printed according to its shape.
 */
package com.vellatra.jdaf.client;

import com.vellatra.jdaf.global.JDAFConst;
import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.client.SessionFacade;

/**
 * The <code>Admin</code> class implements a session console
 * 
 */
public class Admin extends SessionFacade
{

	/**
	 * Seconds to wait between runs of a REPEAT command; executeCmd multiplies it by 1000 for
	 * Thread.sleep.
	 */
	int repeatSec = 10;

	public Admin(String connect, String cmd) throws Exception
	{
		super(JDAFParam.getInstance());

		try
		{
			showTitle();
			JDAFParam.setStringValue("jdaf.verbose", "false");
			JDAFParam.showParam();
			connect(null, connect);

			// Setup commands go through executeCmd like user input, so each prints its result; an
			// exception here jumps to the catch below and skips disconnect.
			executeCmd("set jdaf.appl.version " + JDAFConst.version);

			executeCmd("set jdaf.log.level  3");
			executeCmd("set session_type admin");

			if (cmd.length() == 0)
			{
				console();
			}
			else
			{
				// Splits on each ';'. For "status; gc;;get x" this runs "status" and " gc"
				// (untrimmed), skips the empty piece, and leaves "get x" for the check after the
				// loop.
				while (cmd.indexOf(";") >= 0)
				{
					int pos = cmd.indexOf(";");
					String s = cmd.substring(0, pos);
					cmd = cmd.substring(pos + 1);
					if (s.trim().length() > 0)
					{
						executeCmd(s);
					}
				}
				if (cmd.trim().length() > 0)
				{
					executeCmd(cmd);
				}

			}

			disconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	} // end of Admin

	private void showTitle()
	{
		System.out.println("-----------------------------------------------------------");
		System.out.println("JDAF session console v." + JDAFConst.version);
		System.out.println("Example Corp | Example Division");
		System.out.println("-----------------------------------------------------------");

	}

	/**
	 * Reads commands from standard input until "quit" or "q" in any case, or end of input. Errors
	 * from a single command are printed and the loop goes on.
	 */
	private void console() throws Exception
	{

		// One read fills at most 1024 bytes; longer input is picked up by later iterations as
		// separate commands.
		byte[] b = new byte[1024];
		boolean finish = false;

		try
		{
			// Initial status; a failure is ignored so the prompt still appears.
			executeCmd("status");
		}
		catch (Exception e)
		{
		}

		System.out.println("Type help");
		while (!finish)
		{
			try
			{
				// Zeroing is needed because new String(b) decodes the whole buffer. Leftover bytes
				// from a longer earlier read would otherwise trail the new command; trim() then
				// strips the zero characters.
				for (int i = 0; i < b.length; i++)
				{
					b[i] = 0;
				}

				System.out.print(">");
				int n = System.in.read(b);
				String cmd = new String(b);
				cmd = cmd.trim();
				// A negative read count means end of input and ends the loop like quit.
				finish = n < 0 || cmd.equalsIgnoreCase("quit") || cmd.equalsIgnoreCase("q");
				if (!finish && cmd.length() > 0)
				{
					executeCmd(cmd);
				}
			}
			catch (Exception e)
			{
				System.out.println(e);
				e.fillInStackTrace();

			}
		}
		System.out.println("---------------------------------");
		System.out.println("Closing down session console");
		System.out.println("---------------------------------");

	} // end of console()

	private void executeCmd(String cmd) throws Exception
	{

		// Check Repeat
		boolean repeat = false;
		// Case-insensitive prefix that needs the trailing space; substring(7) drops "repeat ", so
		// "REPEAT L SES SH" runs "L SES SH".
		if (cmd.toLowerCase().indexOf("repeat ") == 0)
		{
			cmd = cmd.substring(7);
			repeat = true;
		}

		if (cmd.equalsIgnoreCase("help"))
		{
			showHelp();
		}
		else
		{
			if (repeat)
			{
				// Runs the rest of the command every repeatSec seconds; the loop only ends when
				// the command or the sleep throws.
				while (true)
				{
					executeCmd(cmd);
					Thread.sleep(repeatSec * 1000);
				}
			}
			else
			{
				// A null output means the command returned nothing and is reported as "Ok".
				PCollection res = this.executeRequest(new SimpleRequest("command", cmd)).getOutput();

				if (res == null)
					System.out.println("Ok");
				else
					showResult(res);
			}
		}
	} // end of executeCmd

	// -------------------------------------------------------
	private void showResult(PCollection pcol)
	{
		// Collections that are not a Column, RowList or PComposite print nothing.
		if (pcol.isColumn())
		{
			Column col = pcol.toColumn();
			System.out.println(col.toString());
		}
		else if (pcol.isRowList())
		{
			RowList rl = pcol.toRowList();
			for (int i = 0; i < rl.size(); i++)
			{
				Row r = rl.row(i);
				for (int h = 0; h < r.size(); h++)
				{
					String s = r.column(h).getName();
					// Pads the column name to 30 characters so values line up. A 10-character name
					// gets 20 spaces; names of 30 or more are not padded.
					while (s.length() < 30)
						s += " ";
					s += r.column(h).toString();
					System.out.println(s);
				}
				System.out.println();

			}
		}
		else if (pcol.isPComposite())
		{
			PComposite pc = pcol.toPComposite();
			// An empty composite prints its own name instead of its elements.
			if (pc.size() > 0)
			{
				for (int i = 0; i < pc.size(); i++)
				{
					Column col = pc.get(i).toColumn();
					System.out.println(col.toString());
				}
			}
			else
			{
				System.out.println(pc.getName());
			}
			System.out.println();
		}
	} // end of showResult()

	// ---------------------------
	private static void showHelp()
	{

		System.out.println("-----------------------------------------------------------------------");

		System.out.println("CONNECT <host>:<port>");

		System.out.println("[REPEAT] List SESsion [SHort]");
		System.out.println("   [ <session_id> | Where <session_predicate_expr>]");
		System.out.println("   [ORDER BY <column_name> [ASCending | DESCending]]");

		System.out.println("[REPEAT] KILL  SESsion <session_id> | WHERE <session_predicate_expr>");
		System.out.println("[REPEAT] STOP  SESsion <session_id> | WHERE <session_predicate_expr>");
		System.out.println("[REPEAT] START SESsion <session_id> | WHERE <session_predicate_expr>");
		System.out.println("[REPEAT] RESET SESsion <session_id> | WHERE <session_predicate_expr>");

		System.out.println("STATus");
		System.out.println("GC");
		System.out.println("DBCONnect [<server>:<port>:<instance> [ [<db_userid> [<db_password>]]]");
		System.out.println("SET <varname> <value>");
		System.out.println("   [SESsion <session_id> | WHERE <session_predicate_expr>]");
		System.out.println("GET <varname>");
		System.out.println("   [SESsion <session_id> | WHERE <session_predicate_expr>]");

		System.out.println("Quit");

		System.out.println("-----------------------------------------------------------------------");
		System.out.println("Examples:");
		System.out.println("  LIST SESSION 3");
		System.out.println("  L SES SH");
		System.out.println("  REPEAT L SES SH");
		System.out.println("  L SES SH ORDER BY SEC_SINCE_LAST_CMD");
		System.out.println("  KILL SES WHERE user_initial='abc'");
		System.out.println("  SET loglevel 1 SES 14");
		System.out.println("  SET bypass_security true");
		System.out.println("  GET bypass_security");

		System.out.println("-----------------------------------------------------------------------");
		System.out.println();

	} // end of showHelp

	/**
	 * args[0] is the connect string, and the remaining arguments are joined with single spaces
	 * into one command. "host:1234 l ses sh" gives cmd "l ses sh"; with no arguments both stay
	 * empty and the interactive console runs.
	 */
	public static void main(String[] args)
	{
		try
		{
			String connect = "";
			String cmd = "";

			if (args != null && args.length > 0)
			{
				connect = args[0];

				for (int i = 1; i < args.length; i++)
				{
					cmd = cmd + " " + args[i];
				}
				cmd = cmd.trim();
			}
			new Admin(connect, cmd);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
