package voss.configurator.ui.lib;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

/**
 * Deleting tasks or checklists asks three times; only three "はい" answers allow it. The first
 * other answer, or a broken connection, refuses at once.
 */
public class YesNoDialogTest extends TestCase {

	public void testConfirm3times() throws Exception {
		Answers yes = new Answers("はい", "はい", "はい");
		assertTrue(YesNoDialog.confirm3times(yes));
		assertEquals(3, yes.asked.size());
		for (DialogInformation each : yes.asked) {
			// PopupableFrame shows the default answer as the first button
			assertEquals("はい", ((AlternativeQuestionDialog) each).getDefaultAnser());
			assertEquals("いいえ", ((AlternativeQuestionDialog) each).getAnotherAnser());
		}

		Answers noAtSecond = new Answers("はい", "いいえ", "はい");
		assertFalse(YesNoDialog.confirm3times(noAtSecond));
		assertEquals(2, noAtSecond.asked.size());

		Answers broken = new Answers("はい");
		assertFalse(YesNoDialog.confirm3times(broken));
	}

	/** Answers with the given buttons in turn, then fails as a lost connection does. */
	private static class Answers implements DialogService {
		private final Iterator<String> answers_;
		final List<DialogInformation> asked = new ArrayList<DialogInformation>();

		Answers(String... answers) {
			answers_ = Arrays.asList(answers).iterator();
		}

		public DialogResult showDialog(DialogInformation dialogInformation) throws RemoteException {
			asked.add(dialogInformation);
			if (!answers_.hasNext()) {
				throw new RemoteException("connection lost");
			}
			return new DialogResult(answers_.next(), "");
		}

		public void closeDialog(DialogInformation dialogInformation) {
		}
	}
}
