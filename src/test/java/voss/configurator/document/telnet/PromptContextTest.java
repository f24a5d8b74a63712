/*
 * Drives a StreamTelnetPrompt against an in-process fake daemon over piped streams, using telnet
 * data parsed from an XML file plus a two-entry type dictionary. The daemon thread plays a
 * scripted session: a login, a command that enters case mode, case-matched exchanges including
 * noise lines and output split by a pause, and two exit confirmations. It asserts each line the
 * client sends. The whole exchange runs twice on the same TelnetData, so that object must be
 * reusable across sessions.
 */
package voss.configurator.document.telnet;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.StreamTelnetPrompt;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.DeviceIdentifier;
import voss.configurator.document.DocumentException;
import voss.configurator.interpreter.RegexType;
import voss.configurator.interpreter.Type;
import voss.configurator.telnet.IOStream;
import voss.configurator.telnet.MoreFilter;
import voss.configurator.telnet.ProxyIOStream;
import voss.configurator.telnet.TelnetSocket;

public class PromptContextTest extends TestCase {
    
    public void test() throws Exception {
        TelnetData telnetData = createTelnetData();
        
        doCommunication(telnetData);
        doCommunication(telnetData);
    }

    private void doCommunication(TelnetData telnetData) 
            throws IOException,
            UnsupportedEncodingException 
    {
        // The daemon connects its own pipe ends to these two, so the client's output reaches the
        // daemon's reader and the daemon's writer feeds the client's input.
        PipedInputStream inPipe = new PipedInputStream();
        PipedOutputStream outPipe = new PipedOutputStream();
        new SampleTelnetDaemon(inPipe, outPipe).start();
    
        // The more string is converted to bytes in the data's character encoding before being
        // given to MoreFilter.
        IOStream io = new MoreFilter(
                new TelnetSocket(new ProxyIOStream(inPipe, outPipe, null)),
                telnetData.getMoreString().getBytes(telnetData.getCharacterEncoding()));
        // SampleNodeProfile supplies the login credentials the daemon checks.
        TelnetPrompt telnetPrompt =  new StreamTelnetPrompt(new SampleNodeProfile(), telnetData, io); 
        telnetPrompt.login();
        telnetPrompt.sendCommand("test");
        telnetPrompt.sendCommand("exit");
        telnetPrompt.sendCommand("exit");
    }


    private TelnetData createTelnetData() throws SAXException, IOException,
            ParserConfigurationException, DocumentException 
    {
        Document document = DocumentBuilderFactory.newInstance()
        	.newDocumentBuilder()
        	.parse(new File("test/voss/configurator/document/telnet/telnet_case_test_data.xml"));
        Map<String, Type> typeDictionary = new HashMap<String, Type>();
        // Both types match lowercase words, so a prompt placeholder matches text such as "hage".
        typeDictionary.put("Prompt", new RegexType("Prompt", "[a-z]+"));
        typeDictionary.put("I/F", new RegexType("I/F", "[a-z]+"));
        
        
        TelnetData telnetData = new TelnetData(document);
        telnetData.setTypeDictionary(typeDictionary);

        // These asserts check that the values read from the XML match what the daemon script
        // expects.
        assertEquals("Login:", telnetData.getUserNameExpect());
        assertEquals("password:", telnetData.getPasswordExpect());
        DeviceIdentifier deviceID = telnetData.getDeviceIdentifier();
        assertEquals("Cisco", deviceID.getVenderName());
        assertEquals("Catos", deviceID.getOsName());
        assertEquals("\r", telnetData.getNewLineCharacter());
        return telnetData;
    }

    private class SampleTelnetDaemon extends Thread {
        private BufferedReader in_;
        private PrintWriter out_;

        public SampleTelnetDaemon(PipedInputStream in, PipedOutputStream out) throws IOException {
            // The daemon reads what the client writes to outPipe and writes into inPipe for the
            // client to read.
            in_ = new BufferedReader(new InputStreamReader( new PipedInputStream(out)));
            out_ = new PrintWriter(new OutputStreamWriter(new PipedOutputStream(in)));
            // A daemon thread does not keep the JVM alive once the test method returns.
            setDaemon(true);
        }

        public void run() {
            try {
            // login
            out_.print("this is sample telnet daemon\r");
            // "Login: " and "password: " match the user name and password expects read from the
            // data.
            out_.print("Login: ");
            out_.flush();
            assertEquals("testuser", in_.readLine());
            out_.print("password: ");
            out_.flush();
            assertEquals("test-password", in_.readLine());
            out_.print("login succeeded!!!\r");
            // "hage>" serves as the first mode's prompt.
            out_.print("hage>");
            out_.flush();
            
                // case trigger
                assertEquals("test", in_.readLine());
                System.out.println("case trigger detected.");
                out_.print("prompt(test)$");
                out_.flush();

                assertEquals("exit", in_.readLine());
                // Each case output must be answered with its response line: "res1" for case1 and
                // "res2" for case2.
                out_.print("case1\r");
                out_.flush();
                assertEquals("res1", in_.readLine());

                // simple
                out_.print("case2  ");
                out_.flush();
                assertEquals("res2", in_.readLine());

                // 複数行
                out_.print("fukusuu gyou resuponsu case1 dami- mazeru\r");
                out_.print("case1\r");
                out_.flush();
                assertEquals("res1", in_.readLine());


                // jitan
                out_.print("ca");
                out_.flush();
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                out_.print("se2");
                out_.flush();
                assertEquals("res2", in_.readLine());

                // case mode exit prompt
                out_.print("doudemoii tekisuto\r");
                out_.print("doudemoii tekisuto sono ni\r");
                // The case exchange ends when the outer prompt "hage>" arrives, sent here in two
                // parts with a pause between them.
                out_.print("hag");
                out_.flush();
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                out_.print("e>");
                out_.flush();
                assertEquals("exit", in_.readLine());
                // Both exit confirmations must be answered with "y".
                out_.print("exit?");
                out_.flush();
                assertEquals("y", in_.readLine());
                out_.print("mjd exit?");
                out_.flush();
                assertEquals("y", in_.readLine());
                // Closing the writer ends the client's input stream.
                out_.close();

            } catch (IOException e) {
                fail(e.toString());
            }            
        }
    }

    private class SampleNodeProfile implements NodeProfile {

        public InetAddress getInetAddress() {
            return null;
        }

        public String getProperty(String str) {
            // Only the two credential keys are answered; any other key gives null.
            if (str.equals("telnet_user_name")) return "testuser";
            else if (str.equals("telnet_password")) return "test-password";
            else return null;
        }

        public Map<String, String> getAllProperties() {
            throw new UnsupportedOperationException();
        }

    }
}
