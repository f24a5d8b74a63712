/*
 * An editable combo box whose editor's document listener schedules a filter on every insert or
 * removal. filter rebuilds the model from the full copy of the items and puts back the typed text
 * and caret. While it does so, adjusting_ makes the document events this causes be ignored. It
 * then reopens the popup if anything matched.
 */
package voss.configurator.ui.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 入力した文字列を含む項目だけに候補を絞り込む、編集可能なコンボボックス。
 */
public class SearchComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	/** 全候補 */
	private final List<String> items_;

	/** 候補の入れ替え中は入力欄の変更を無視する */
	private boolean adjusting_ = false;

	/**
	 * @param items 候補
	 * @param minColumns 入力欄の最小の桁数
	 */
	public SearchComboBox(List<String> items, int minColumns) {
		super(new Vector<String>(items));
		// The model is replaced on every filter, so this separate copy is the only full list of
		// items.
		items_ = new ArrayList<String>(items);
		setEditable(true);
		// The field starts empty instead of showing the first item.
		setSelectedItem("");
		final JTextField editor = getEditorField();
		editor.setColumns(minColumns);
		editor.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				scheduleFilter();
			}

			public void removeUpdate(DocumentEvent e) {
				scheduleFilter();
			}

			// Attribute-only changes don't alter the text, so they don't refilter.
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/**
	 * 入力欄の文字列(選択した項目を含む)を返す。nullは返さない。
	 */
	public String getInputString() {
		String text = getEditorField().getText();
		return text == null ? "" : text;
	}

	private JTextField getEditorField() {
		return (JTextField) getEditor().getEditorComponent();
	}

	private void scheduleFilter() {
		if (adjusting_) {
			return;
		}
		// 通知中の文書は変更できないため、後で候補を入れ替える
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				filter(getInputString());
			}
		});
	}

	/**
	 * 入力中の文字列を含む項目だけを候補にする(大文字小文字は区別しない)。
	 */
	void filter(String text) {
		// Matching is a case-insensitive substring test: "eth" keeps "GigabitEthernet0/1". An
		// empty key matches every item.
		final String key = text.toLowerCase();
		final Vector<String> matched = new Vector<String>();
		for (String each : items_) {
			if (each.toLowerCase().contains(key)) {
				matched.add(each);
			}
		}
		final JTextField editor = getEditorField();
		// Replacing the model can reset the editor text, so the caret is saved first and clamped
		// to the text length.
		final int caret = Math.min(editor.getCaretPosition(), text.length());
		adjusting_ = true;
		try {
			DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(matched);
			// Selecting the typed text keeps setModel from showing the first match in the editor.
			model.setSelectedItem(text);
			setModel(model);
			if (!text.equals(editor.getText())) {
				editor.setText(text);
			}
			editor.setCaretPosition(caret);
		} finally {
			adjusting_ = false;
		}
		// The popup is hidden and shown again so that it lists the new matches. It stays closed
		// when there are none or when the box isn't focused on screen.
		if (isShowing() && editor.hasFocus()) {
			hidePopup();
			if (!matched.isEmpty()) {
				showPopup();
			}
		}
	}
}
