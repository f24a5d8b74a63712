/*
 * Builds an error block's command list from its child elements. Only http elements are accepted,
 * as HttpAccess commands, and any other tag is rejected with DocumentException. Syntax checking
 * walks the SyntaxCheckable commands in document order and stops at the first failure.
 */
package voss.configurator.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErrorBlock implements CommandBlock, Serializable, SyntaxCheckable
{
	private static final long serialVersionUID = 1L;
	private static Log log_ = LogFactory.getLog(ErrorBlock.class);
	
	private List<Command> commandList_ = new ArrayList<Command>();

	public ErrorBlock(Element element) throws DocumentException
	{
		NodeList nodeList = element.getChildNodes();
		for (int index = 0; index < nodeList.getLength(); index++)
		{
			Node node = nodeList.item(index);
			// Text, whitespace and comment nodes between elements are skipped, so only element
			// children become commands.
			if ((node instanceof Element) == false) continue;
			commandList_.add(createCommand((Element)node));
		}
	}
	
	private Command createCommand(Element element) throws DocumentException
	{
		if ("http".equals(element.getTagName()))
		{
			log_.debug("add http: " + element);
			return new HttpAccess(element);
		}
		throw new DocumentException("Unknown element \"" + element.getTagName() + "\" in error_block.");
	}
	
	public String getName()
	{
		return "エラーブロック";
	}
	
	public List<Command> getCommands()
	{
		return commandList_;
	}
	
	public CheckResult checkSyntax(CheckContext context, VariableTypeDictionary variableTypeDictionary)
	{
		Iterator iterator = getSyntaxCheckableChilds().iterator();
		while (iterator.hasNext())
		{
			SyntaxCheckable each = (SyntaxCheckable) iterator.next();
			CheckResult result = each.checkSyntax(context, variableTypeDictionary);
			// The first failing result is returned as is, and later commands are not checked.
			if (result.isSuccess() == false) return result;
		}
		// A block with no checkable commands, including an empty block, yields a passing result.
		return new CheckResult();
	}

	
	private List<SyntaxCheckable> getSyntaxCheckableChilds()
	{
		List<SyntaxCheckable> result = new ArrayList<SyntaxCheckable>();
		
		for (Iterator iterator = commandList_.iterator(); iterator.hasNext();)
		{
			Command each = (Command) iterator.next();
			// Commands that cannot check syntax are left out of the check.
			if (each instanceof SyntaxCheckable)
			{
				result.add((SyntaxCheckable)each);
			}
		}
		return result;
	}
}
