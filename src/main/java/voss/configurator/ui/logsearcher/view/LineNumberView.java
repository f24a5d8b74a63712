/*
 * Row header beside a JTextArea. getPreferredSize sizes it from the number of digits and the line
 * count, and paintComponent draws only the numbers whose lines overlap the clip. Document inserts
 * and removals trigger revalidate and repaint, so the width and numbers follow the text.
 */
package voss.configurator.ui.logsearcher.view;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * テキストエリアの行番号を表示する行ヘッダ.
 */
public class LineNumberView extends JComponent {
	private static final long serialVersionUID = 1L;

	private static final int MARGIN = 5;

	private final JTextArea textArea;

	public LineNumberView(JTextArea textArea) {
		this.textArea = textArea;
		// Uses the area's font so the numbers have the same line height as the text.
		setFont(textArea.getFont());
		// 行数が変わったら幅と表示を更新する
		textArea.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				update();
			}
			public void removeUpdate(DocumentEvent e) {
				update();
			}
			// Attribute changes don't change the line count.
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	private void update() {
		revalidate();
		repaint();
	}

	private int getLineHeight() {
		return textArea.getFontMetrics(textArea.getFont()).getHeight();
	}

	@Override
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(textArea.getFont());
		// Digits of the line count, taking at least one line; at least three digit widths are
		// reserved. For example, 1234 lines gives four zero-widths plus 2×MARGIN.
		int digits = String.valueOf(Math.max(textArea.getLineCount(), 1)).length();
		Insets insets = textArea.getInsets();
		// The height matches the text area's content, lines times line height plus top and bottom
		// insets, so the header scrolls in step with the text.
		int height = textArea.getLineCount() * getLineHeight() + insets.top + insets.bottom;
		return new Dimension(fm.stringWidth("0") * Math.max(digits, 3) + MARGIN * 2, height);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		g.setFont(textArea.getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = getLineHeight();
		int top = textArea.getInsets().top;
		// For clip.y 100, clip height 50, top inset 2 and line height 16: first is 98/16 = 6 and
		// last is 148/16+1 = 10. Indexes 6 to 9 are drawn, showing numbers 7 to 10. last is capped
		// at the line count.
		int first = Math.max((clip.y - top) / lineHeight, 0);
		int last = Math.min((clip.y + clip.height - top) / lineHeight + 1, textArea.getLineCount());
		for (int i = first; i < last; i++) {
			String number = String.valueOf(i + 1);
			// Right-aligned, MARGIN pixels in from the right edge.
			int x = getWidth() - MARGIN - fm.stringWidth(number);
			// Baseline is the line's top plus the font ascent.
			int y = top + i * lineHeight + fm.getAscent();
			g.drawString(number, x, y);
		}
	}
}
