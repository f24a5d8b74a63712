/*
 * Checks how CallCheckDefinition handles the call_class attribute by building
 * call_check_definition elements in memory. One test expects construction to succeed, and the
 * other three expect a DocumentException whose cause names the reflection failure:
 * ClassNotFoundException, NoSuchMethodException or ClassCastException. The private nested classes
 * at the end serve as call_class targets, each shaped to produce one of these outcomes. setUp
 * gives each test a fresh empty document and tries to load a CheckList from a test XML file.
 */
package voss.configurator.document;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import voss.configurator.interpreter.ExpandException;

/**
 * CallCheckDefinitionのtest。
 * call_classの指定からElementを作成できる・しないの試験を行う。
 */
public class CallCheckDefinitionTest extends TestCase{
	/**
	 * Used only to note that CheckList construction failed in setUp.
	 */
	private static final Log log = LogFactory.getLog(CallCheckDefinitionTest.class);
	/**
	 * Passed to every CallCheckDefinition constructor, and stays null when the CheckList cannot be
	 * built from the test file.
	 */
	private CheckList checkList_;
	/** testDataを書き込むElementを保持するだけ。testDataの作成方法は各testメソッドを参考に。 */
	private Document badDefinitions_;
	
	/**
	 * Runs before each test, so each test works on a new empty document.
	 */
	@Override
	public void setUp() throws Exception {
		// CheckListの生成に失敗してもtestは続ける。
		 Document doc
	     = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
	    		 new File(
	    				 "test/voss/configurator/document/check_list_test_data.xml"));
		 // A failure is only logged so the tests still run and show what happens with a null
		 // CheckList.
		 try {
			checkList_ = new CheckList(doc);
		} catch (Exception e) {
			log.debug("CheckList instantiation failed.");
		}
		
		// The test elements are created from this document but never appended under root;
		// getAttribute and getElementsByTagName work on detached elements too.
		badDefinitions_ = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = badDefinitions_.createElement("root");
		badDefinitions_.appendChild(root);
	}
	
	public void testValidCallClass(){
		// 定義を作成して、書き込み。
		Element bad = badDefinitions_.createElement("call_check_definition");
		bad.setAttribute("name", "test");
		// The '$' form is the binary name Class.forName needs to reach a nested class.
		bad.setAttribute("call_class", "voss.configurator.document.CallCheckDefinitionTest$Valid");
		Element command = badDefinitions_.createElement("command");
		command.setTextContent("test");	
		bad.appendChild(command);
		// 試験
		try {
			CallCheckDefinition def = new CallCheckDefinition(bad,checkList_);
			assertEquals("test",def.getName());
			// The Valid class has both the interface and a public Element constructor, so the
			// reflective path completes.
			assertNotNull(def.getValidator());
			
		} catch (DocumentException e) {
			e.printStackTrace();
			fail();
		}
	}
	
	public void testNoConstructorCallClass(){
		// 定義を作成して、書き込み。
		Element bad = badDefinitions_.createElement("call_check_definition");
		bad.setAttribute("name", "test");
		bad.setAttribute("call_class", "voss.configurator.document.CallCheckDefinitionTest$NoConstructor");
		// 試験
		try {
			new CallCheckDefinition(bad,checkList_);
			fail();
		} catch (DocumentException e) {
			// Only the cause is inspected, because every reflection failure is wrapped in the same
			// DocumentException type.
			if(!(e.getCause() instanceof NoSuchMethodException)) fail();
		}	
	}
	
	public void testBadCallClass(){
		// 定義を作成して、書き込み。
		Element bad = badDefinitions_.createElement("call_check_definition");
		bad.setAttribute("name", "test");
		// This name does not resolve to any class, so Class.forName fails before a constructor
		// lookup is attempted.
		bad.setAttribute("call_class", "SonzaiSinaiKurasu");
		// 試験
		try {
			new CallCheckDefinition(bad,checkList_);
			fail();
		} catch (DocumentException e) {
			if(!(e.getCause() instanceof ClassNotFoundException)) fail();
		}	
	}
	
	public void testNotImplementedCallClass(){
		// 定義を作成して、書き込み。
		Element bad = badDefinitions_.createElement("call_check_definition");
		bad.setAttribute("name", "test");
		bad.setAttribute("call_class", "voss.configurator.document.CallCheckDefinitionTest$NotImplemented");
		// 試験
		try {
			new CallCheckDefinition(bad,checkList_);
			fail();
		} catch (DocumentException e) {
			// NotImplemented is instantiated successfully; the failure comes only at the cast to
			// CommandResponseValidater.
			if(!(e.getCause() instanceof ClassCastException)) fail();
		}	
	}
	
	/**
	 * call_classで指定されるクラスの一つ。
	 * CommandResponseValidaterを実装していないクラス。
	 */
	private static class NotImplemented{
		/**
		 * The public Element constructor lets the lookup and instantiation succeed, which isolates
		 * the cast failure.
		 */
		public NotImplemented(Element element){
			// do nothing
		}
	}
	
	/**
	 * call_classで指定されるクラスの一つ。
	 * 有効なCommandResponseValidaterの実装。
	 */
	private static class Valid implements CommandResponseValidater{
		/**
		 * The public Element constructor is what getConstructor looks for; the method results do
		 * not matter here.
		 */
		public Valid(Element element){
			// do nothing
		}
			
		@Override
		public boolean isValid(CommandResponseValidaterContext context)
				throws IOException, ExpandException {
			return false;
		}

		@Override
		public String getDetail() {
			return null;
		}
	}
	
	/**
	 * call_classで指定されるクラスの一つ。
	 * 引数にElementを持つコンストラクタを持たないクラス。
	 */
	private static class NoConstructor implements CommandResponseValidater{
		/**
		 * The class declares no constructor, so it has only the implicit no-argument one, and the
		 * lookup for an Element constructor throws NoSuchMethodException.
		 */
		@Override
		public boolean isValid(CommandResponseValidaterContext context)
				throws IOException, ExpandException {
			return false;
		}

		@Override
		public String getDetail() {
			return null;
		}	
	}
}
