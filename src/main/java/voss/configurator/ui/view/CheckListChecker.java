/*
 * A Swing window for trying a check-list response fragment against pasted log text without a
 * device. The user types the inner XML of a response element in the top area, picks a matching
 * mode, adds key/value arguments and pastes log output below. Submit wraps the fragment in a fixed
 * header, a response opening tag for the chosen mode and a fixed footer, parses the result, and
 * looks up the call check named "test". That check's validator then runs against a context whose
 * prompt replays the log text, and the result label shows matched, NOT matched or an expansion
 * error message. Widgets are created lazily by getters: each builds its component on the first
 * call and returns the same instance afterwards.
 */
package voss.configurator.ui.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.PromptState;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.CallCheckDefinition;
import voss.configurator.document.CheckList;
import voss.configurator.document.CommandResponseValidater;
import voss.configurator.document.CommandResponseValidaterContext;
import voss.configurator.document.ConfigIdentifier;
import voss.configurator.interpreter.ExpandException;
import voss.configurator.interpreter.VariableExpander;
import voss.configurator.telnet.IOStream;
import voss.configurator.ui.lib.DialogService;

public class CheckListChecker extends JFrame {
	/**
	 * Opening of the wrapper document up to the command element. It leaves the response element
	 * open, so the text placed after it must begin with a response opening tag, which the footer
	 * then closes. Its call check is named "test", the name checkCheckList looks up.
	 */
	private static final String CHECKLIST_HEADER =
		"<?xml version='1.0' encoding='Shift_JIS' ?>" +
		"<script start_date='2007/9/21 10:36' title='dummy' operation_type='dummy'>" +
		"<node_block node_name='ap171' config_order='no' port_type='no' dummy_check='disable'>" +
		"<layer_block name='no' snmptrap='no'>" +
		"<call_check_definition name='test'>" +
		"<command>show system</command>";
	/**
	 * Closes the response element opened in checkCheckList, then every element the header opened,
	 * in reverse order.
	 */
	private static final String CHECKLIST_FOOTER =
		"</response>" +
		"</call_check_definition>" +
		"</layer_block>" +
		"</node_block>" +
		"</script>";

	/**
	 * Matching modes passed from the radio buttons to checkCheckList; they are distinct bit values
	 * but are only compared one at a time in a switch, never combined.
	 */
	private static final int CONDITION_FIND = 1;
	private static final int CONDITION_MATCHING = 1<<1;
	private static final int CONDITION_REGEX = 1<<2;

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JTextArea jCheckListTextArea = null;
	private JPanel jConditionPanel = null;
	private JTextArea jLogTextArea = null;
	private JPanel jSubmitPanel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JRadioButton jFindRadioButton = null;
	private JRadioButton jMatchingRadioButton = null;
	private JRadioButton jRegexRadioButton = null;
	private JButton jSubmitButton = null;
	private JLabel jResultLabel = null;
	private JScrollPane jScrollPane1 = null;
	private JScrollPane jScrollPane2 = null;

	private ButtonGroup buttonGroup = null;
	private JList jArgvList = null;
	private JPanel jArgvPanel = null;
	private JTextField jKeyTextField = null;
	private JTextField jValueTextField = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	private JButton jAddButton = null;
	private JButton jDeleteButton = null;
	private JPanel jButtonPanel = null;
	/**
	 * Holds the Pair entries shown in the argument list; Add appends, Del removes the selected
	 * row, and both Submit and checkCheckList copy the contents into an array.
	 */
	private DefaultListModel argvModel = new DefaultListModel();
	private JLabel jLabel5 = null;

	/**
	 * This is the default constructor
	 */
	public CheckListChecker() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
        this.setSize(722, 440);
        // Building the content pane runs the lazy getters, which create and wire every widget.
        this.setContentPane(getJContentPane());
        this.setTitle("CheckList Checker");
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("↓ Log here");
			jLabel1 = new JLabel();
			jLabel1.setText("↑Check List here");
			jContentPane = new JPanel();
			// getJContentPane() here returns the panel just assigned to the field rather than a
			// new one, because the field is no longer null; BoxLayout must be given the same
			// container it lays out.
			jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			// The order of additions sets the vertical order: check-list area, its label, mode
			// buttons, argument editor, log label, log area, submit row.
			jContentPane.add(getJScrollPane1(), null);
			jContentPane.add(jLabel1, null);
			jContentPane.add(getJConditionPanel(), null);
			jContentPane.add(getJArgvPanel(), null);
			jContentPane.add(jLabel2, null);
			jContentPane.add(getJScrollPane2(), null);
			jContentPane.add(getJSubmitPanel(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jCheckListTextArea
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJCheckListTextArea() {
		if (jCheckListTextArea == null) {
			jCheckListTextArea = new JTextArea();
		}
		return jCheckListTextArea;
	}

	/**
	 * This method initializes jConditionPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJConditionPanel() {
		if (jConditionPanel == null) {
			jConditionPanel = new JPanel();
			jConditionPanel.setLayout(new GridBagLayout());
			jConditionPanel.add(getJFindRadioButton(), new GridBagConstraints());
			jConditionPanel.add(getJMatchingRadioButton(), new GridBagConstraints());
			jConditionPanel.add(getJRegexRadioButton(), new GridBagConstraints());
			// Grouping makes the three modes mutually exclusive, and Matching is selected at
			// creation, so one mode is selected from the start.
			this.getButtonGroup().add(getJFindRadioButton());
			this.getButtonGroup().add(getJMatchingRadioButton());
			this.getButtonGroup().add(getJRegexRadioButton());
		}
		return jConditionPanel;
	}

	private ButtonGroup getButtonGroup() {
		if(buttonGroup == null){
			buttonGroup = new ButtonGroup();
		}
		return buttonGroup;
	}
	/**
	 * This method initializes jLogTextArea
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJLogTextArea() {
		if (jLogTextArea == null) {
			jLogTextArea = new JTextArea();
		}
		return jLogTextArea;
	}

	/**
	 * This method initializes jSubmitPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJSubmitPanel() {
		if (jSubmitPanel == null) {
			jResultLabel = new JLabel();
			jResultLabel.setText("Result:");
			jSubmitPanel = new JPanel();
			jSubmitPanel.setLayout(new GridBagLayout());
			jSubmitPanel.setPreferredSize(new Dimension(113, 6));
			jSubmitPanel.add(getJSubmitButton(), new GridBagConstraints());
			jSubmitPanel.add(jResultLabel, new GridBagConstraints());
		}
		return jSubmitPanel;
	}

	/**
	 * This method initializes jFindRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJFindRadioButton() {
		if (jFindRadioButton == null) {
			jFindRadioButton = new JRadioButton();
			jFindRadioButton.setText("Find");
		}
		return jFindRadioButton;
	}

	/**
	 * This method initializes jMatchingRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJMatchingRadioButton() {
		if (jMatchingRadioButton == null) {
			jMatchingRadioButton = new JRadioButton();
			jMatchingRadioButton.setText("Matching");
			jMatchingRadioButton.setSelected(true);
		}
		return jMatchingRadioButton;
	}

	/**
	 * This method initializes jRegexRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRegexRadioButton() {
		if (jRegexRadioButton == null) {
			jRegexRadioButton = new JRadioButton();
			jRegexRadioButton.setText("Regex");
		}
		return jRegexRadioButton;
	}

	/**
	 * This method initializes jSubmitButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJSubmitButton() {
		if (jSubmitButton == null) {
			jSubmitButton = new JButton();
			jSubmitButton.setText("Submit");
			jSubmitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jResultLabel.setText("Result:");

					// Snapshot of the argument list; copyInto fills the array in list order, and
					// an empty list gives a zero-length array.
					Pair[] pairs = new Pair[CheckListChecker.this.getArgvModel().getSize()];
					CheckListChecker.this.getArgvModel().copyInto(pairs);

					int condition;
					// The last branch maps to regex, so any state where neither Find nor Matching
					// is selected is treated as regex.
					if(getJFindRadioButton().isSelected()){
						condition =CONDITION_FIND;
					}else if (getJMatchingRadioButton().isSelected()){
						condition =CONDITION_MATCHING;
					}else{
						condition =CONDITION_REGEX;
					}

					try{
					// Only ExpandException reaches the handler below; checkCheckList catches parse
					// and lookup errors itself, prints them to stderr and returns false, so those
					// show as NOT matched.
					if(checkCheckList(getJCheckListTextArea().getText(),condition,pairs,getJLogTextArea().getText())){
						jResultLabel.setText("Result: matched");
					}else{
						jResultLabel.setText("Result: NOT matched");
					}
					}catch(ExpandException ex){
						// The exception message replaces the whole label, without the "Result:"
						// prefix.
						jResultLabel.setText(ex.getMessage());
					}
		        }
		    });
		}
		return jSubmitButton;
	}

	/**
	 * This method initializes jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			// The preferred height of 200 gives each text area a fixed initial share of the
			// vertical box.
			jScrollPane1.setPreferredSize(new Dimension(3, 200));
			jScrollPane1.setViewportView(getJCheckListTextArea());
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes jScrollPane2	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane();
			jScrollPane2.setPreferredSize(new Dimension(3, 200));
			jScrollPane2.setViewportView(getJLogTextArea());
		}
		return jScrollPane2;
	}
	/**
	 * This method initializes jArgvList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getJArgvList() {
		if (jArgvList == null) {
			jArgvList = new JList(getArgvModel());
			// With single selection, Del removes exactly the one row that getSelectedIndex
			// reports.
			jArgvList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return jArgvList;
	}

	private DefaultListModel getArgvModel(){
		// The field initializer already sets argvModel, so this branch runs only if the field has
		// been cleared.
		if(argvModel == null){
			argvModel = new DefaultListModel();
		}
		return argvModel;
	}
	/**
	 * This method initializes jArgvPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJArgvPanel() {
		if (jArgvPanel == null) {
			jLabel5 = new JLabel();
			jLabel5.setText("Argv:");
			jLabel4 = new JLabel();
			jLabel4.setText("Value:");
			jLabel3 = new JLabel();
			jLabel3.setText("Key:");
			jArgvPanel = new JPanel();
			jArgvPanel.setLayout(new FlowLayout());
			jArgvPanel.add(jLabel5, null);
			jArgvPanel.add(getJArgvList(), null);
			jArgvPanel.add(getJButtonPanel(), null);
		}
		return jArgvPanel;
	}

	/**
	 * This method initializes jKeyTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJKeyTextField() {
		if (jKeyTextField == null) {
			jKeyTextField = new JTextField();
			jKeyTextField.setText("");
		}
		return jKeyTextField;
	}

	/**
	 * This method initializes jValueTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJValueTextField() {
		if (jValueTextField == null) {
			jValueTextField = new JTextField();
			jValueTextField.setText("");
		}
		return jValueTextField;
	}

	/**
	 * This method initializes jAddButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJAddButton() {
		if (jAddButton == null) {
			jAddButton = new JButton();
			jAddButton.setText("Add");
			jAddButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String key = CheckListChecker.this.getJKeyTextField().getText();
					String value = CheckListChecker.this.getJValueTextField().getText();
					// Empty keys and values are accepted as typed, and duplicate keys stay as
					// separate rows; in the validator context a later row replaces an earlier one
					// with the same key.
					getArgvModel().addElement(new Pair(key,value));
					getJKeyTextField().setText("");
					getJValueTextField().setText("");
				}
			});
		}
		return jAddButton;
	}

	/**
	 * This method initializes jDeleteButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJDeleteButton() {
		if (jDeleteButton == null) {
			jDeleteButton = new JButton();
			jDeleteButton.setText("Del");
			jDeleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int index = getJArgvList().getSelectedIndex();
					// nothing selected
					if (index < 0) {
						return;
					}
					// Removing from the model updates the visible list through the model's
					// listeners.
					getArgvModel().remove(index);
				}
			});
		}
		return jDeleteButton;
	}

	/**
	 * This method initializes jButtonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJButtonPanel() {
		if (jButtonPanel == null) {
			// setRows(3) leaves the column count at zero, so GridLayout derives it from the
			// component count: six components over three rows give two columns, pairing key label
			// and field, value label and field, then Add and Del.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(3);
			jButtonPanel = new JPanel();
			jButtonPanel.setLayout(gridLayout);
			jButtonPanel.add(jLabel3, null);
			jButtonPanel.add(getJKeyTextField(), null);
			jButtonPanel.add(jLabel4, null);
			jButtonPanel.add(getJValueTextField(), null);
			jButtonPanel.add(getJAddButton(), null);
			jButtonPanel.add(getJDeleteButton(), null);
		}
		return jButtonPanel;
	}

	/**
	 * Shows the window directly; no close operation is set, so closing hides the frame under
	 * JFrame's default.
	 */
	public static void main(String[] argv) {
		CheckListChecker c = new CheckListChecker();
		c.setVisible(true);
	}

	/**
	 * Immutable key/value argument; toString yields "key=value", which is the text the JList
	 * displays for each row.
	 */
	public static class Pair{
		private final String key;
		private final String value;
		public Pair(String originalKey,String originalValue){
			key = originalKey;
			value = originalValue;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return key + "=" + value;
		}
	}

	/**
	 * Validator context for offline checks: it passes nulls to the superclass and supplies its own
	 * expander, prompt and fixed node name. The arguments become an unmodifiable map inside a
	 * VariableExpander, so validation cannot change them.
	 */
	public static class MyCommandResponseValidatorContext extends CommandResponseValidaterContext{
		private final String body;

		private final VariableExpander expander;
		public MyCommandResponseValidatorContext(String originalBody,Pair[] argv) {
			super(null, null);
			this.body = originalBody;
			Map map = new HashMap();
			for(Pair p: argv){
				// A later pair with the same key replaces the earlier value.
				map.put(p.getKey(), p.getValue());
			}
			expander = new VariableExpander(Collections.unmodifiableMap(map));
			// The prompt replays the log text; the final field it fills is declared below and
			// assigned only here.
			prompt = new LoggedTelnetPrompt(body);
		}
		private final TelnetPrompt prompt;

		public DialogService getDialogService() {
			// No dialog service exists here, so callers receive null.
			return null;
		}
		public VariableExpander getExpander() {
			return expander;
		}
		public String getNodeName() {
			return "node?";
		}
		public TelnetPrompt getPrompt() {
			return prompt;
		}

	}

	/**
	 * TelnetPrompt that serves a fixed body of text: the reader reads that text, writes go to an
	 * in-memory buffer, and every command returns the same text. Login, logout, close and state
	 * changes do nothing, it always reports being logged in, and its IO, node profile, prompt
	 * state and login result are null.
	 */
	public static class LoggedTelnetPrompt implements TelnetPrompt{
		private final Reader reader;
		private final Writer writer;
		private final String body;

		/**
		 * @param original original body
		 */
		public LoggedTelnetPrompt(String original) {
			reader = new StringReader(original);
			writer = new StringWriter();
			this.body = original;
		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#close()
		 */
		public void close() throws IOException {
			// NOP

		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#getIO()
		 */
		public IOStream getIO() {
			return null;
		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#getNodeProfile()
		 */
		public NodeProfile getNodeProfile() {
			return null;
		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#getPromptState()
		 */
		public PromptState getPromptState() {
			return null;
		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#getReader()
		 */
		public Reader getReader() {
			return this.reader;
		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#getTimeout()
		 */
		public int getTimeout() throws IOException {
			return 0;
		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#getWriter()
		 */
		public PrintWriter getWriter() {
			// Each call wraps the same StringWriter in a new PrintWriter, so everything written
			// collects in one buffer that nothing reads back.
			return new PrintWriter(writer);
		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#isLogin()
		 */
		public boolean isLogin() {
			return true;
		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#login()
		 */
		public String login() throws IOException {
			return null;
		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#logout()
		 */
		public void logout() throws IOException {
			// NOP

		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#sendCommand(java.lang.String)
		 */
		public String sendCommand(String line) throws IOException {
			// The command line is ignored; each call returns the whole log body, then a newline
			// and a fixed extra line, so every command a validator sends gets the same output.
			return body + "\nGomi";
		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#setPromptState(voss.configurator.autotelnet.PromptState)
		 */
		public void setPromptState(PromptState state) {
			// NOP

		}

		/* (non-Javadoc)
		 * @see voss.configurator.autotelnet.TelnetPrompt#setTimeout(long)
		 */
		public void setTimeout(long millis) throws IOException {
			// NOP

		}

	}

	/**
	 * @param checkListStr
	 * @param condition
	 * @param argv
	 * @param log
	 */
	public boolean checkCheckList(String checkListStr, int condition, Pair[] argv, String log) throws ExpandException{

		try{
			// An unknown condition leaves this empty, so the footer's closing response tag has no
			// opening match, parsing fails and the method returns false.
			String response = "";
            switch(condition){
			case CONDITION_FIND:
				response = "<response matching='find' if_matching='ok'>";
				break;
			case CONDITION_MATCHING:
				response = "<response matching='matching' if_matching='ok'>";
				break;
			case CONDITION_REGEX:
				response = "<response matching='regex' if_matching='ok'>";
				break;
            }

            // The fragment is inserted raw. With Matching selected, the document is the header,
            // then "<response matching='matching' if_matching='ok'>", the fragment and the footer,
            // so markup characters in the fragment must form valid XML or the parse fails.
            String document = CHECKLIST_HEADER + response + checkListStr + CHECKLIST_FOOTER;

			/* parse document and create CallCheckDefinition */
            Element element = getRootElement(document);

            // CheckList is built from the whole parsed document, and the definition is found by
            // the "test" name from the header, using an identifier made from the root element.
            CheckList checkList = new CheckList(element.getOwnerDocument());
            CallCheckDefinition checkDef = checkList.getCallCheck(new ConfigIdentifier(checkList.getDeviceIdentifier(),element), "test");

            CommandResponseValidater validator = checkDef.getValidator();

            /* create TelnetPrompt */
    		Pair[] pairs = new Pair[argvModel.getSize()];
    		argvModel.copyInto(pairs);

            // The log text becomes the prompt body, so the validator evaluates that text.
            CommandResponseValidaterContext context = new CheckListChecker.MyCommandResponseValidatorContext(log,pairs);

            return validator.isValid(context);
		}catch(ExpandException ex){
			throw ex;
		}catch(Exception ex){
			ex.printStackTrace(System.err);
		}

		return false;
	}

	/**
	 * @param document
	 */
	public Element getRootElement(String document) throws ParserConfigurationException, SAXException, IOException {
		// A new default factory and parser are built on every call; the default factory is not
		// namespace aware.
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = dbfactory.newDocumentBuilder();
        // The document is read as characters, so no byte encoding is involved in parsing it.
        Document doc = builder.parse(new InputSource(new StringReader(document)));
        // The root is the script element of the wrapper, and its owner document is what
        // checkCheckList passes to CheckList.
        Element element = doc.getDocumentElement();
		return element;
	}
}
