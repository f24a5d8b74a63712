package voss.configurator.ui.lib;

import java.awt.EventQueue;
import java.util.Arrays;

import javax.swing.JTextField;

import junit.framework.TestCase;

/**
 * The node selector's combo box narrows its list to the names containing the typed text, and
 * returns the typed or chosen text for the exact check against the node list.
 */
public class SearchComboBoxTest extends TestCase {

	public void testNarrowAndInput() throws Exception {
		final SearchComboBox[] combo = new SearchComboBox[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				combo[0] = new SearchComboBox(Arrays.asList("tokyo-rt1", "osaka-rt1", "tokyo-sw2"), 30);
			}
		});
		assertEquals("", combo[0].getInputString());
		type(combo[0], "TOKYO");
		assertEquals(2, combo[0].getItemCount());
		assertEquals("tokyo-rt1", combo[0].getItemAt(0));
		assertEquals("tokyo-sw2", combo[0].getItemAt(1));
		assertEquals("TOKYO", combo[0].getInputString());
		type(combo[0], "");
		assertEquals(3, combo[0].getItemCount());
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				combo[0].setSelectedItem("osaka-rt1");
			}
		});
		assertEquals("osaka-rt1", combo[0].getInputString());
	}

	private void type(final SearchComboBox combo, final String text) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				((JTextField) combo.getEditor().getEditorComponent()).setText(text);
			}
		});
		// the list is narrowed in a later event
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}
}
