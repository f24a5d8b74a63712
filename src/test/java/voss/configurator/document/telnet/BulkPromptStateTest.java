/*
 * Starts a local test telnet daemon on port 23, then logs in through a BulkPromptState with a
 * one-second wait and checks that an echoed string comes back. Each line is written to the socket
 * directly, because command only returns the state. receive then collects whatever arrived within
 * the wait.
 */
package voss.configurator.document.telnet;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import junit.framework.TestCase;

import voss.configurator.document.TestTelnetD;

public class BulkPromptStateTest extends TestCase {

	public void testCommand() throws Exception {
		TestTelnetD telnetD = new TestTelnetD();
		try{
			telnetD.start();
			Socket s = new Socket(InetAddress.getByName("localhost"), 23);
			try{
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
			BulkPromptState state = new BulkPromptState(null, 1000, new InputStreamReader(s.getInputStream()), out);
			out.println("root");
			state.command("root");
			out.flush();
			System.out.print(state.receive());
			out.println("hogehoge");
			state.command("hogehoge");
			out.flush();
			System.out.print(state.receive());
			out.println("echo 'testtest'");
			state.command("echo 'testtest'");
			out.flush();
			assertTrue( -1 != state.receive().indexOf("testtest"));
			}finally{
				s.close();
			}
		}finally{
			telnetD.close();
		}
	}
}
