/*
 * One list row for a script, its text prefixed by the script's kind; e.g. a Comment whose line is
 * "abc" shows "(comment) abc". Its state is read once, at construction.
 */
package voss.configurator.ui.view.cell;

import voss.configurator.ui.model.cell.AutoCheck;
import voss.configurator.ui.model.cell.CallCheck;
import voss.configurator.ui.model.cell.Comment;
import voss.configurator.ui.model.cell.PopupComment;
import voss.configurator.ui.model.cell.Script;

public class ViewScript extends ViewCell {

	private final int scriptIndex;
	
	public ViewScript(int scriptIndex, Script script) {
		this.setViewText(new StringBuilder(getPrefix(script)).append(script.getLineText()).toString());
		this.setCellState(script.getCellState());
		this.scriptIndex = scriptIndex;
		
	}
	
	private String getPrefix(Script script) {
		// Checks run in this order, so a script implementing several of these types takes the
		// first matching prefix; any other script gets none.
		if (script instanceof Comment)
			return "(comment) ";
		if (script instanceof AutoCheck)
			return "(auto_check) ";
		if (script instanceof CallCheck)
			return "(call_check) ";
		if (script instanceof PopupComment)
			return "(popup_comment) ";
		return "";
	}

	@Override
	public String toString() {
		return new StringBuilder("script:").append(scriptIndex).toString();
	}

}
