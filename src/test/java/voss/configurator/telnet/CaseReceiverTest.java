/*
 * Exercises CaseReceiver over piped streams: a match in exit-wait mode, repeated calls on one
 * stream with a default case, the default case itself matching, and the node-disconnect message in
 * exit-wait mode. Each test writes text to the pipe, calls receive, and checks the returned text
 * and getLastMatch.
 */
package voss.configurator.telnet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import voss.configurator.accessmanagement.TelnetPromptMessage;

public class CaseReceiverTest extends TestCase {

	public void test() throws Exception{
		ArrayList<Case> cases = new ArrayList<Case>();
		Case testCase = new Case("test", "");
		cases.add(testCase);
		// A null default case puts the receiver in exit-wait mode.
		CaseReceiver r = new CaseReceiver(cases, null);
		
		PipedOutputStream os = new PipedOutputStream();
		PipedInputStream is = new PipedInputStream(os);
		
		PrintWriter writer = new PrintWriter(os);
		writer.write("test\r\n");
		writer.flush();
		writer.close();
		
		String result = r.receive(new BufferedReader(new InputStreamReader(is)));
		// The line was written as CR LF but is expected with LF only, so the receive buffer drops
		// the CR; the writer was closed before receive, yet the LF ends reading before EOF is
		// reached.
		assertEquals("test\n", result);
		assertEquals(testCase, r.getLastMatch());
		assertEquals("", r.getLastMatch().getResponse());
	}
	
	public void test2() throws Exception{
		ArrayList<Case> cases = new ArrayList<Case>();
		Case testCase = new Case("case1", "resp1"); cases.add(testCase);
		Case testCase2 = new Case("case2", "resp2"); cases.add(testCase2); 
		Case testCase3 = new Case("case3", null);
		CaseReceiver r = new CaseReceiver(cases, testCase3);
		
		PipedOutputStream os = new PipedOutputStream();
		PipedInputStream is = new PipedInputStream(os);
		
		PrintWriter writer = new PrintWriter(os);
		writer.write("case1\r\n");
		writer.flush();
		
		// Each call reads only up to the flushed line, so the pipe can be reused; results hold
		// just that call's text because each receive starts a new buffer.
		String result = r.receive(new BufferedReader(new InputStreamReader(is)));
		assertEquals("case1\n", result);
		assertEquals(testCase, r.getLastMatch());

		writer.write("case2\r\n");
		writer.flush();
		result = r.receive(new BufferedReader(new InputStreamReader(is)));
		assertEquals("case2\n", result);
		assertEquals(testCase2, r.getLastMatch());

		writer.write("case2\r\n");
		writer.flush();
		result = r.receive(new BufferedReader(new InputStreamReader(is)));
		assertEquals("case2\n", result);
		assertEquals(testCase2, r.getLastMatch());

		writer.write("case1\r\n");
		writer.flush();
		result = r.receive(new BufferedReader(new InputStreamReader(is)));
		assertEquals("case1\n", result);
		assertEquals(testCase, r.getLastMatch());

		writer.write("case3\r\n");
		writer.flush();
		// case3 is the default case, appended last to the case list, so its pattern is matched
		// like the others.
		result = r.receive(new BufferedReader(new InputStreamReader(is)));
		assertEquals("case3\n", result);
		assertEquals(testCase3, r.getLastMatch());

		writer.write("case1\r\n");
		writer.flush();
		result = r.receive(new BufferedReader(new InputStreamReader(is)));
		assertEquals("case1\n", result);
		assertEquals(testCase, r.getLastMatch());

		writer.close();
	}

	public void testDefaultMatch() throws Exception{
		Case case1 = new Case("case1", "resp1");
		Case case4 = new Case("case4", null);
		List<Case> cases = new ArrayList<Case>();
		cases.add(case1);
		CaseReceiver receiver = new CaseReceiver(cases, case4);
		
		PipedOutputStream os = new PipedOutputStream();
		PipedInputStream is = new PipedInputStream(os);
		
		Writer writer = new PrintWriter(os);
		Reader reader = new InputStreamReader(is);
		
		writer.write("case4\n");
		writer.flush();
		String result = receiver.receive(reader);
		assertEquals("case4\n", result);
		assertEquals(case4, receiver.getLastMatch());
		
		StringBuffer buf = new StringBuffer();
		// Nothing left to read shows that receive stopped right after the LF without reading
		// ahead.
		for(;reader.ready();){
			buf.append((char)reader.read());
		}
		assertEquals("", buf.toString());
	}
	
	// exit待ち中にAMSノード切断メッセージの後にプロンプトが続く場合をテストする
	public void testAmsDisconnect() throws Exception{
		Case case1 = new Case("case1", "resp1");
		List<Case> cases = new ArrayList<Case>();
		cases.add(case1);
		CaseReceiver receiver = new CaseReceiver(cases, null);
		
		PipedOutputStream os = new PipedOutputStream();
		PipedInputStream is = new PipedInputStream(os);
		
		Writer writer = new PrintWriter(os);
		Reader reader = new BufferedReader(new InputStreamReader(is));
		
		// No newline is sent: the match happens because the reader has no more data ready.
		writer.write("case1");
		writer.flush();
		String result = receiver.receive(reader);
		assertEquals(case1, receiver.getLastMatch());
		
		writer.write(TelnetPromptMessage.getNodeDisConnectedMessage() + "\n");
		// The prompt follows the disconnect message without a newline, which tests that receive
		// stops at the LF.
		writer.write("telnet>"); //プロンプトに結合してきてしまう場合も考慮しておく
		writer.flush();
	
		result = receiver.receive(reader);
		// Only the disconnect line is returned, and lastMatch is null because the disconnect
		// message counts as a disconnection, not as a match.
		assertEquals(TelnetPromptMessage.getNodeDisConnectedMessage() + "\n", result);
		assertEquals(null, receiver.getLastMatch());
		
		// 切断メッセージ以降のデータはreaderに残っていることを確認
		StringBuffer buf = new StringBuffer();
		for(;reader.ready();){
			buf.append((char)reader.read());
		}
		assertEquals("telnet>", buf.toString());

	}

}
