/*
 * Bundles what a response validator may need: the node prompt and a variable expander. When built
 * with a VirtualMachine, it also holds the dialog service from the VirtualMachine's task agent and
 * the current node block's name. With the two-argument constructor, getDialogService and
 * getNodeName return null.
 */
package voss.configurator.document;

import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.interpreter.VariableExpander;
import voss.configurator.server.VirtualMachine;
import voss.configurator.ui.lib.DialogService;

public class CommandResponseValidaterContext {
	private TelnetPrompt prompt_;
	private VariableExpander expander_;
	private DialogService dialogService_;
	private String nodeName_;
	
	/**
	 * @param prompt　Nodeプロンプト
	 * @param expander　文字列展開
	 */
	public CommandResponseValidaterContext(TelnetPrompt prompt, VariableExpander expander) {
		prompt_ = prompt;
		expander_ = expander;
	}
	
	/**
	 * vm is dereferenced twice here, so it must not be null.
	 */
	public CommandResponseValidaterContext(TelnetPrompt prompt, VariableExpander expander , VirtualMachine vm) {
		prompt_ = prompt;
		expander_ = expander;
		dialogService_ = vm.getTaskAgent();
		nodeName_ = vm.getCurrentNodeBlock().getNodeName();
	}
	
	public DialogService getDialogService(){
		return dialogService_;
	}

	/**
	 * @return expander
	 */
	public VariableExpander getExpander() {
		return expander_;
	}
	
	public String getNodeName(){
		return nodeName_;
	}
	
	/**
	 * @return prompt
	 */
	public TelnetPrompt getPrompt() {
		return prompt_;
	}
	
}
