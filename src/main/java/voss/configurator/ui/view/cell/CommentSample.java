/*
 * Comment with fixed text whose state is always 1, pre-processing.
 */
package voss.configurator.ui.view.cell;

import voss.configurator.ui.model.cell.Comment;

public class CommentSample implements Comment {

	private final String comment;
	
	public CommentSample(String comment) {
		this.comment = comment;
	}
	
	public String getLineText() {
		return comment;
	}

	public int getCellState() {
		return 1;
	}
}
