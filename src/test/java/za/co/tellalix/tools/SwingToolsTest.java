/*
 * Drives the Swing helpers from the test thread through SwingSupport. Each piece of Swing work
 * runs on the event thread. A modal dialog is shown by a later event-thread task, so the test can
 * wait for its window, click a button and then await the latch. Covered are timed runs with
 * progress dialogs and groups, message and input dialogs, the filtered list, console text areas,
 * the vertical flow layout, the tree, file filter and enabling helpers, and captured standard
 * output.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;
import static za.co.tellalix.tools.SwingSupport.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

/** Timed runs, dialogs, the filtered list, consoles, layout and GUI helpers. */
class SwingToolsTest
{
	@Test
	void timeoutsRunLaterAndGroupsCancelEachOther() throws Exception
	{
		CountDownLatch plain = new CountDownLatch(1);
		long start = System.currentTimeMillis();
		LharRun.setTimeout(plain::countDown, 1);
		assertTrue(plain.await(5, TimeUnit.SECONDS));
		// Requiring at least 950 ms shows the delay of 1 is counted in seconds, with some slack
		// left for clock granularity.
		assertTrue(System.currentTimeMillis() - start >= 950);

		CountDownLatch grouped = new CountDownLatch(1);
		AtomicBoolean onEdt = new AtomicBoolean();
		// A grouped run shows a dialog titled by its fourth argument while it waits, and its
		// action runs on the event thread; the dialog hides once the run is done.
		LharRun.setTimeout(null, "groupA", "1", "Waiting", "please wait", () -> {
			onEdt.set(SwingUtilities.isEventDispatchThread());
			grouped.countDown();
		}, 1);
		JDialog progress = waitForDialog("Waiting");
		assertTrue(grouped.await(5, TimeUnit.SECONDS));
		assertTrue(onEdt.get());
		waitUntilHidden(progress);

		AtomicBoolean stopped = new AtomicBoolean();
		CountDownLatch other = new CountDownLatch(1);
		// A groupB run started while groupA's is still pending cancels the groupA action: groupB's
		// action runs, and half a second later stopped is still false.
		LharRun.setTimeout(null, "groupA", "2", "First", "first group", () -> stopped.set(true), 1);
		waitForDialog("First");
		LharRun.setTimeout(null, "groupB", "1", "Second", "second group", other::countDown, 1);
		assertTrue(other.await(5, TimeUnit.SECONDS));
		Thread.sleep(500);
		assertFalse(stopped.get());
	}

	@Test
	void messageAndInputDialogsGiveWhatWasPressedOrTyped() throws Exception
	{
		// Each case gives the option set, the button to press and the expected dialogResult; for
		// example, Later gives 2 when Now and Later are the extra buttons.
		String[][] cases = { { "YES_NO", "Yes", "0" }, { "YES_NO", "No", "1" }, { "MULTIPLE_BUTTONS", "Later", "2" } };
		for (String[] c : cases)
		{
			LharMessageDialog dialog = onEdt(() -> new LharMessageDialog(null, "Question", new String[] { "Go", "\r\n", "on?" },
					new javax.swing.Icon[0], LharMessageDialog.Option.valueOf(c[0]), "Now", "Later"));
			// setVisible blocks only inside the later event-thread task, so the test thread stays
			// free to find the dialog and click; the latch opens once the click has hidden it.
			java.util.concurrent.CountDownLatch t = showModal(dialog);
			waitForDialog("Question");
			onEdt(() -> button(dialog, c[1]).doClick());
			await(t);
			assertEquals(Integer.parseInt(c[2]), dialog.dialogResult);
			assertEquals(c[1], dialog.strDialogResult);
		}

		// A last line break closes the last row once.
		LharMessageDialog lineEnd = onEdt(() -> new LharMessageDialog(null, "Note", new String[] { "Done", "\r\n" },
				new javax.swing.Icon[0], LharMessageDialog.Option.OK));
		// Building the dialog is the check; it is disposed without being shown.
		onEdt(lineEnd::dispose);

		LharInputDialog input = onEdt(() -> new LharInputDialog(null, "Input", "Type:", "default value"));
		java.util.concurrent.CountDownLatch t = showModal(input);
		waitForDialog("Input");
		onEdt(() -> {
			JTextField field = find(input, JTextField.class, f -> true);
			assertEquals("default value", field.getText());
			field.setText("typed");
			button(input, "OK").doClick();
		});
		await(t);
		assertEquals("typed", input.getValue());
	}

	@SuppressWarnings("unchecked")
	@Test
	void filteredListShowsOnlyMatchingItems() throws Exception
	{
		onEdt(() -> {
			FilteredJListTester frame = new FilteredJListTester();
			try
			{
				JList<FilterString> list = find(frame.getContentPane(), JList.class, l -> true);
				JTextField filter = find(frame.getContentPane(), JTextField.class, f -> true);
				assertEquals(3, list.getModel().getSize());
				// The renderer shows each item's filter string, so index 2 reads piet before any
				// filter is set.
				JLabel cell = (JLabel) list.getCellRenderer().getListCellRendererComponent(list,
						list.getModel().getElementAt(2), 2, false, false);
				assertEquals("piet", cell.getText());
				// The filter ignores case: JAN keeps jannie and janke, the model then holds only
				// those two, and index 1 selects janke.
				filter.setText("JAN");
				List<String> shown = new ArrayList<>();
				for (int i = 0; i < list.getModel().getSize(); i++)
					shown.add(list.getModel().getElementAt(i).getFilterString());
				assertEquals(List.of("jannie", "janke"), shown);
				list.setSelectedIndex(1);
				assertEquals("janke", list.getSelectedValue().getFilterString());
				filter.setText("");
				assertEquals(3, list.getModel().getSize());
			}
			finally
			{
				frame.dispose();
			}
		});
	}

	@Test
	void consolesKeepWhatIsWritten() throws Exception
	{
		onEdt(() -> {
			ConsoleTextArea console = new ConsoleTextArea();
			// A backspace on the empty console, which scrolls, removes nothing.
			console.append("\b");
			console.append("abc");
			// A backspace removes the last character, so abc becomes ab.
			console.append("\b");
			assertEquals("ab", console.getText());
			PrintStream out = new JTextAreaPrintStream(console);
			out.print("-x");
			out.flush();
			// Once flushed, the print stream's text is added after the console's existing text.
			assertEquals("ab-x", console.getText());

			JTextArea area = new JTextArea();
			PrintStream telnet = new PrintStream(new LharTelnetConsole(area), true);
			telnet.print("hello\nworld");
			telnet.flush();
			assertEquals("hello\nworld", area.getText());
		});
	}

	@Test
	void layoutAndGuiHelpers() throws Exception
	{
		onEdt(() -> {
			JPanel panel = new JPanel(new VerticalFlowLayout());
			List<JButton> buttons = new ArrayList<>();
			for (int i = 0; i < 3; i++)
			{
				JButton b = new JButton("b" + i);
				b.setPreferredSize(new Dimension(50, 40));
				buttons.add(b);
				panel.add(b);
			}
			// With a 100 px high panel and 40 px buttons, a column holds two: b0 at y 0 and b1 at
			// y 40. b2 would end at 120, so it starts a new column 50 px to the right at y 0.
			panel.setSize(200, 100);
			panel.doLayout();
			Rectangle first = buttons.get(0).getBounds(), second = buttons.get(1).getBounds(), third = buttons.get(2).getBounds();
			assertEquals(first.x, second.x);
			assertEquals(40, second.y);
			assertEquals(0, third.y);
			assertEquals(first.x + 50, third.x);
			// In one column the smallest and largest sizes still hold that column.
			JPanel column = new JPanel(new VerticalFlowLayout());
			JButton only = new JButton("only");
			column.add(only);
			column.setSize(200, 100);
			assertEquals(only.getMinimumSize().width, column.getLayout().minimumLayoutSize(column).width);
			assertEquals(only.getMaximumSize().width, ((VerticalFlowLayout) column.getLayout()).maximumLayoutSize(column).width);

			DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
			DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
			DefaultMutableTreeNode b = new DefaultMutableTreeNode("b");
			DefaultMutableTreeNode c = new DefaultMutableTreeNode("c");
			root.add(a);
			a.add(b);
			root.add(c);
			JTree tree = new JTree(new DefaultTreeModel(root));
			// getFullPathToNode joins node names from the root with dots, and gives an empty
			// string for null.
			assertEquals("root.a.b", LharGui.getFullPathToNode(b));
			assertEquals("", LharGui.getFullPathToNode(null));
			// ExpandNode follows the dotted path from the root and selects the node it names.
			LharGui.ExpandNode(tree, root, "root.a.b");
			assertSame(b, tree.getSelectionPath().getLastPathComponent());
			LharGui.ExpandNode(tree, root, "root.c");
			assertSame(c, tree.getSelectionPath().getLastPathComponent());

			FileFilter filter = LharGui.createFileFilter(new String[] { ".xml", ".mlmp" }, "Projects");
			assertTrue(filter.accept(new File("p.xml")));
			assertFalse(filter.accept(new File("p.txt")));
			// Folders pass the filter whatever their names.
			assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
			assertEquals("Projects", filter.getDescription());

			JPanel outer = new JPanel();
			JPanel inner = new JPanel();
			JCheckBox box = new JCheckBox();
			JTextField text = new JTextField();
			inner.add(box);
			outer.add(inner);
			outer.add(text);
			// enableDisableAll reaches components nested in inner panels, not only direct
			// children.
			LharComponent.enableDisableAll(false, outer);
			assertFalse(box.isEnabled());
			assertFalse(text.isEnabled());
			LharComponent.enableDisableAll(true, outer);
			assertTrue(box.isEnabled());

			ImageIcon icon = new ImageIcon(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_ARGB));
			ImageFileView view = new ImageFileView(icon);
			assertSame(icon, view.getIcon(new File("plant.mlmp")));
			assertEquals("plant.mlmp", view.getName(new File("plant.mlmp")));
			// For any other extension, or no extension, the view gives null for both the icon and
			// the name.
			assertNull(view.getIcon(new File("plant.xml")));
			assertNull(view.getName(new File("plant")));
		});
	}

	@Test
	void aMainPrints()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is swapped for a buffer and restored in finally, so later tests print
		// normally even if the call throws.
		System.setOut(new PrintStream(out, true));
		try
		{
			A.main(new String[0]);
		}
		finally
		{
			System.setOut(old);
		}
		// Only the start is compared, so any text after the @ is left unchecked; the full output
		// is passed as the failure message.
		assertTrue(out.toString().startsWith("kddk" + System.lineSeparator() + System.lineSeparator() + "za.co.tellalix.tools.NumberHolder@"),
				out.toString());
	}
}
