/*
 * Builds object trees over small fixtures and works them through synthetic mouse and key events,
 * reflection and a proxy drop peer, checking both the tree nodes and the objects behind them. Pump
 * implements LharCloneable, Station mixes simple fields, a nested Pump, a list and a null field,
 * and Library marks one list LIBRARY and two REFERENCE beside an unmarked one. show opens the
 * panel in a visible frame so rows have bounds to aim events at, and the frame is disposed after
 * each test. Nodes are found everywhere by their labels from toTreeSeenString.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;
import static za.co.tellalix.tools.SwingSupport.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import za.co.tellalix.tools.LharAnnoObjectEditorInfo.ContainerType;
import za.co.tellalix.tools.LharObjectLibraryReferencerDialog.TestVerifierListerner;

/** The object tree, its search and list menu, and library-to-reference drops. */
class ObjectTreeTest
{
	public static class Pump implements LharCloneable
	{
		public String name;
		public Object implementation;

		public Pump()
		{
		}

		public Pump(String name)
		{
			this.name = name;
			implementation = "impl of " + name;
		}

		/**
		 * Builds from the name only, and the constructor sets implementation again from that name.
		 */
		public <T> Object createNew(T cloneObj, boolean copyImplementation)
		{
			return new Pump(name);
		}

		/**
		 * Unlike createNew, the copy shares the same implementation object.
		 */
		public Object clone()
		{
			Pump p = new Pump(name);
			p.implementation = implementation;
			return p;
		}

		public String toString()
		{
			return name;
		}
	}

	public enum Mode
	{
		AUTO, MANUAL
	}

	public static class Station
	{
		public String name = "alpha";
		public int count = 3;
		public Mode mode = Mode.AUTO;
		public Pump main = new Pump("mainPump");
		public ArrayList<Pump> pumps = new ArrayList<>(Arrays.asList(new Pump("p1"), new Pump("p2")));
		/**
		 * Left null; no row appears for it in the tree, as the label list in the first test shows.
		 */
		public String none = null;

		public String toString()
		{
			return name;
		}
	}

	public static class Library
	{
		/**
		 * Items of this LIBRARY list may be dropped as copies into REFERENCE lists of the same
		 * element type.
		 */
		@LharAnnoObjectEditorInfo(containerType = ContainerType.LIBRARY)
		public ArrayList<Pump> library = new ArrayList<>(Arrays.asList(new Pump("libPump")));
		@LharAnnoObjectEditorInfo(containerType = ContainerType.REFERENCE)
		public ArrayList<Pump> refs = new ArrayList<>();
		/**
		 * A REFERENCE list of Strings, which refuses Pump items.
		 */
		@LharAnnoObjectEditorInfo(containerType = ContainerType.REFERENCE)
		public ArrayList<String> names = new ArrayList<>();
		/**
		 * An unmarked list, used both as a refused drop target and as a refused drag source.
		 */
		public ArrayList<Pump> plain = new ArrayList<>();
		public String title = "lib";
	}

	JFrame frame;

	@AfterEach
	void close() throws Exception
	{
		if (frame != null)
			onEdt(frame::dispose);
	}

	LharObjectTreePanel show(Object object) throws Exception
	{
		return onEdt(() -> {
			frame = new JFrame("tree");
			// Made visible so the tree lays out rows, which getPathBounds needs before mouse
			// events can be aimed at them.
			LharObjectTreePanel panel = new LharObjectTreePanel(null, object, null, frame);
			frame.add(panel);
			frame.setSize(500, 700);
			frame.setVisible(true);
			return panel;
		});
	}

	static JTree tree(LharObjectTreePanel panel)
	{
		// The first DynamicTreePanel inside the panel holds the JTree.
		return find(panel, DynamicTreePanel.class, p -> true).tree;
	}

	static DnDNode node(JTree tree, String label)
	{
		// Walks every node in preorder and gives the first whose label matches, so with repeated
		// labels the topmost one wins.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (java.util.Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();)
		{
			DnDNode n = (DnDNode) e.nextElement();
			if (label.equals(DynamicTreePanel.toTreeSeenString(n)))
				return n;
		}
		throw new AssertionError("no node " + label);
	}

	static List<String> labels(DefaultMutableTreeNode parent)
	{
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++)
			labels.add(DynamicTreePanel.toTreeSeenString(parent.getChildAt(i)));
		return labels;
	}

	/** Types the text into the search field; each key release refreshes the highlighting. */
	static void type(JTextField field, String text)
	{
		field.setText(text);
		// Only a key release is sent, as the search highlighting is refreshed on release.
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
	}

	/** Right-clicks the node, as a user opens the list menu, and gives the menu item. */
	static JMenuItem menu(LharObjectTreePanel panel, JTree tree, DnDNode node, String item) throws Exception
	{
		TreePath path = new TreePath(node.getPath());
		tree.scrollPathToVisible(path);
		tree.setSelectionPath(path);
		Rectangle r = tree.getPathBounds(path);
		// Pressing the right button on the node's row lets the panel set up its list menu items
		// for that node.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
				r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
		// The menu items are private fields named miTreeListObject plus the action, read by
		// reflection.
		java.lang.reflect.Field f = LharObjectTreePanel.class.getDeclaredField("miTreeListObject" + item);
		f.setAccessible(true);
		JMenuItem menuItem = (JMenuItem) f.get(panel);
		// Hides the popup the press opened; the item stays usable through doClick.
		menuItem.getParent().setVisible(false);
		return menuItem;
	}

	@Test
	void treeShowsFieldsSearchesAndEditsLists() throws Exception
	{
		Station station = new Station();
		LharObjectTreePanel panel = show(station);
		onEdt(() -> {
			JTree tree = tree(panel);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			DnDNode start = (DnDNode) root.getChildAt(0);
			assertEquals("Alpha (Station)", DynamicTreePanel.toTreeSeenString(start));
			// Labels capitalize the first letter of names and values; lists show "(...)", objects
			// their type in brackets, and the null field has no row.
			assertEquals(List.of("Name=Alpha", "Count=3", "Mode=AUTO", "Main=MainPump", "Pumps (...)"), labels(start));
			assertEquals(List.of("P1 (Pump)", "P2 (Pump)"), labels(node(tree, "Pumps (...)")));
			assertEquals("Count=3", tree.convertValueToText(node(tree, "Count=3"), false, false, true, 0, false));

			JTextField search = find(panel, JTextField.class, t -> true);
			type(search, "count");
			button(panel, "Next").doClick();
			assertSame(node(tree, "Count=3"), tree.getSelectionPath().getLastPathComponent());
			type(search, "p2|mode");
			// '|' matches either word; Next moves in tree order, so Mode=AUTO, above the Pumps
			// list, comes before P2.
			button(panel, "Next").doClick();
			assertSame(node(tree, "Mode=AUTO"), tree.getSelectionPath().getLastPathComponent());
			button(panel, "Next").doClick();
			assertSame(node(tree, "P2 (Pump)"), tree.getSelectionPath().getLastPathComponent());
			// A node that matches no search keeps index -1.
			assertEquals(-1, node(tree, "Name=Alpha").searchResultIndex);

			JMenuItem copy = menu(panel, tree, node(tree, "P1 (Pump)"), "Copy");
			assertTrue(copy.isEnabled());
			copy.doClick();
			// Paste on the list node appends a copy of the copied node: [p1, p2] becomes [p1, p2,
			// p1], the new entry a different object.
			JMenuItem paste = menu(panel, tree, node(tree, "Pumps (...)"), "Paste");
			assertTrue(paste.isEnabled());
			paste.doClick();
			assertEquals(3, station.pumps.size());
			assertEquals("p1", station.pumps.get(2).name);
			assertNotSame(station.pumps.get(0), station.pumps.get(2));
			assertEquals(List.of("P1 (Pump)", "P2 (Pump)", "P1 (Pump)"), labels(node(tree, "Pumps (...)")));

			JMenuItem delete = menu(panel, tree, node(tree, "P2 (Pump)"), "Delete");
			assertTrue(delete.isEnabled());
			// Deleting the P2 row leaves [p1, p1].
			delete.doClick();
			assertEquals(List.of("p1", "p1"), Arrays.asList(station.pumps.get(0).name, station.pumps.get(1).name));
			assertEquals(List.of("P1 (Pump)", "P1 (Pump)"), labels(node(tree, "Pumps (...)")));

			TreePath main = new TreePath(node(tree, "Main=MainPump").getPath());
			tree.expandPath(main);
			// The node keeps its expanded state in isExpanded, following the tree's expand and
			// collapse.
			assertTrue(node(tree, "Main=MainPump").isExpanded);
			tree.collapsePath(main);
			assertFalse(node(tree, "Main=MainPump").isExpanded);

			// A right-click below the rows, with a node copied, hits no node and shows no menu.
			menu(panel, tree, node(tree, "P1 (Pump)"), "Copy").doClick();
			// Two pixels above the tree's bottom edge, below the last row.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					5, tree.getHeight() - 2, 1, true, MouseEvent.BUTTON3));
			assertFalse(copy.getParent().isVisible());
			((DnDJTree) tree).redraw();
		});

		// A search text mixing '|' and '&' shows its message once, not once per node.
		JTextField search = onEdt(() -> find(panel, JTextField.class, t -> true));
		// The message box is modal and would block the typing thread, so typing runs through
		// later.
		java.util.concurrent.CountDownLatch typed = later(() -> type(search, "p1|mode&x"));
		JDialog notSupported = waitForDialog("Not supported");
		onEdt(() -> button(notSupported, "OK").doClick());
		await(typed);
		onEdt(() -> search.setText(""));

		// A double click on a field opens its editor and writes the edited value back.
		java.util.concurrent.CountDownLatch clicked = later(() -> {
			JTree tree = tree(panel);
			TreePath name = new TreePath(node(tree, "Name=Alpha").getPath());
			tree.setSelectionPath(name);
			Rectangle r = tree.getPathBounds(name);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 5,
					r.y + r.height / 2, 2, false, MouseEvent.BUTTON1));
		});
		JDialog value = waitForDialog("Set Value");
		onEdt(() -> {
			find(value, JTextField.class, f -> "value".equals(f.getName())).setText("beta");
			button(value, "OK").doClick();
		});
		await(clicked);
		assertEquals("beta", station.name);
		// The first child of the station node now shows the written value.
		assertEquals("Name=Beta", onEdt(() -> labels((DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree(panel).getModel().getRoot()).getChildAt(0)).get(0)));
	}

	/** Drops the transferable onto the node through the tree's own drop target. */
	static boolean drop(JTree tree, DnDNode target, Transferable t) throws Exception
	{
		// The tree's own drop target runs its listener as for a real drop, with the drag data
		// coming from the proxy peer.
		DropTarget dt = tree.getDropTarget();
		DropTargetContext ctx = dt.getDropTargetContext();
		Class<?> peerType = Class.forName("java.awt.dnd.peer.DropTargetContextPeer");
		boolean[] success = { false };
		// A proxy of the JDK's internal peer interface replaces the native peer: it hands over the
		// transferable and its flavors, offers copy and move, reports a local transfer and records
		// the flag given to dropComplete, which drop returns.
		Object peer = Proxy.newProxyInstance(ObjectTreeTest.class.getClassLoader(), new Class<?>[] { peerType }, (p, m, a) -> {
			switch (m.getName())
			{
				case "getTransferable":
					return t;
				case "getTransferDataFlavors":
					return t.getTransferDataFlavors();
				case "getDropTarget":
					return dt;
				case "getTargetActions":
					return DnDConstants.ACTION_COPY_OR_MOVE;
				case "isTransferableJVMLocal":
					return true;
				case "dropComplete":
					success[0] = (Boolean) a[0];
					return null;
				default:
					return null;
			}
		});
		// Both methods are private, so they are made accessible before the peer is set.
		Method setPeer = DropTargetContext.class.getDeclaredMethod("setDropTargetContextPeer", peerType);
		Method reset = DropTargetContext.class.getDeclaredMethod("reset");
		setPeer.setAccessible(true);
		reset.setAccessible(true);
		setPeer.invoke(ctx, peer);
		try
		{
			Rectangle r = tree.getPathBounds(new TreePath(target.getPath()));
			Point p = new Point(r.x + 5, r.y + r.height / 2);
			// The drag enters before it drops, in the same order as a real gesture.
			dt.dragEnter(new DropTargetDragEvent(ctx, p, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE));
			dt.drop(new DropTargetDropEvent(ctx, p, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE));
		}
		finally
		{
			// Detaches the proxy peer even when the drop throws.
			reset.invoke(ctx);
		}
		// False when the drop is refused or dropComplete was never called.
		return success[0];
	}

	@Test
	void libraryItemsDropOnlyAsClonesIntoReferenceLists() throws Exception
	{
		Library lib = new Library();
		lib.names.add("n");
		lib.plain.add(new Pump("plainPump"));
		LharObjectTreePanel panel = show(lib);
		onEdt(() -> {
			JTree tree = tree(panel);
			// getRowCount grows as rows expand, so nested rows are expanded too in this one pass.
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
			DnDNode dragged = node(tree, "LibPump (Pump)");
			tree.setSelectionPath(new TreePath(dragged.getPath()));
			// Built from the current selection, as a drag would build it.
			Transferable t = ((JTreeTransferHandler) tree.getTransferHandler()).createTransferable(tree);
			assertTrue(t instanceof DnDTreeList);

			// A plain field, a REFERENCE list of Strings and an unmarked list each refuse the
			// library item, and nothing is added to any list.
			assertFalse(drop(tree, node(tree, "Title=Lib"), t));
			assertFalse(drop(tree, node(tree, "Names (...)"), t));
			assertFalse(drop(tree, node(tree, "Plain (...)"), t));
			assertTrue(lib.refs.isEmpty() && lib.plain.size() == 1);
			// Only the REFERENCE list of Pumps accepts it.
			assertTrue(drop(tree, node(tree, "Refs (...)"), t));
			assertEquals(1, lib.refs.size());
			// The dropped item is a new Pump with the library name but no implementation, while
			// the library item keeps its own.
			assertNotSame(lib.library.get(0), lib.refs.get(0));
			assertEquals("libPump", lib.refs.get(0).name);
			assertNull(lib.refs.get(0).implementation);
			assertEquals("impl of libPump", lib.library.get(0).implementation);

			tree.setSelectionPath(new TreePath(node(tree, "PlainPump (Pump)").getPath()));
			Transferable fromPlain = ((JTreeTransferHandler) tree.getTransferHandler()).createTransferable(tree);
			// An item from the unmarked list is refused even by the reference list.
			assertFalse(drop(tree, node(tree, "Refs (...)"), fromPlain));
			assertEquals(1, lib.refs.size());

			// With a plain item selected beside a library item, the whole drop is refused.
			tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			tree.addSelectionPath(new TreePath(node(tree, "LibPump (Pump)").getPath()));
			Transferable mixed = ((JTreeTransferHandler) tree.getTransferHandler()).createTransferable(tree);
			assertFalse(drop(tree, node(tree, "Refs (...)"), mixed));
			assertEquals(1, lib.refs.size());

			// After a copy the dragged node stays in its tree; after a move it is taken out.
			JTreeTransferHandler handler = (JTreeTransferHandler) tree.getTransferHandler();
			DnDNode libPump = node(tree, "LibPump (Pump)");
			// exportDone ends the drag on the source side: COPY keeps the node, MOVE takes it out
			// of its parent.
			handler.exportDone(tree, t, javax.swing.TransferHandler.COPY);
			assertNotNull(libPump.getParent());
			handler.exportDone(tree, t, javax.swing.TransferHandler.MOVE);
			assertNull(libPump.getParent());
		});
	}

	@Test
	void referencerDialogWritesBackOnlyWhenVerified() throws Exception
	{
		Library lib = new Library();
		Station station = new Station();
		boolean[] valid = { false };
		// Verification follows valid[0]; the failing messages repeat one text in another case.
		TestVerifierListerner verifier = new TestVerifierListerner()
		{
			public Boolean verify()
			{
				return valid[0];
			}

			public List<String> getErrorMessage()
			{
				return valid[0] ? List.of() : List.of("pump missing", "PUMP MISSING", "no name");
			}
		};
		// The holders carry in the objects to edit and get them back on a verified OK.
		Holder<Object> parentLeft = new Holder<>(lib);
		Holder<Object> left = new Holder<>(lib.library);
		Holder<Object> parentRight = new Holder<>(station);
		Holder<Object> right = new Holder<>(station.pumps);
		LharObjectLibraryReferencerDialog dialog = onEdt(() -> new LharObjectLibraryReferencerDialog(null, true, "Referencer", parentLeft,
				left, parentRight, right, verifier));
		java.util.concurrent.CountDownLatch shown = showModal(dialog);
		waitForDialog("Referencer");
		// Cleared so the check below shows that a failed verify writes nothing back.
		left.set(null);
		// The modal dialog blocks, so OK is pressed through pressLater.
		pressLater(dialog, "OK");
		JDialog warning = waitForDialog("Verify Problems");
		onEdt(() -> button(warning, "OK").doClick());
		assertTrue(onEdt(dialog::isShowing));
		// A refused OK leaves the dialog open and the result at CANCEL_OPTION.
		assertEquals(JOptionPane.CANCEL_OPTION, dialog.dialogResult);
		assertNull(left.get());
		List<String> shownErrors = new ArrayList<>();
		onEdt(() -> all(dialog.scrollPane, JLabel.class, l -> true).forEach(l -> shownErrors.add(l.getText())));
		// Each distinct error gets one label; "PUMP MISSING" adds none, so repeats are matched
		// without regard to case.
		assertEquals(List.of("Error found: \n pump missing", "Error found: \n no name"), shownErrors);

		valid[0] = true;
		pressLater(dialog, "OK");
		await(shown);
		assertEquals(JOptionPane.OK_OPTION, dialog.dialogResult);
		// The verified OK puts the same list instances back into the holders.
		assertSame(lib.library, left.get());
		assertSame(station.pumps, right.get());
		onEdt(dialog::dispose);
	}

	@Test
	void referencerFrameShowsBothTrees() throws Exception
	{
		onEdt(() -> {
			// The frame is given a Station and a Library; the left pane shows the station's tree.
			LharObjectLibraryReferencer referencer = new LharObjectLibraryReferencer(null, new Station(), new Library());
			referencer.setVisible(true);
			try
			{
				JSplitPane split = find(referencer.getContentPane(), JSplitPane.class, s -> true);
				assertTrue(split.getLeftComponent() instanceof LharObjectTreePanel);
				assertTrue(split.getRightComponent() instanceof LharObjectTreePanel);
				assertEquals("Alpha (Station)", DynamicTreePanel.toTreeSeenString(
						((DefaultMutableTreeNode) tree((LharObjectTreePanel) split.getLeftComponent()).getModel().getRoot()).getChildAt(0)));
				// Closing the frame closes only the frame.
				referencer.dispatchEvent(new java.awt.event.WindowEvent(referencer, java.awt.event.WindowEvent.WINDOW_CLOSING));
				assertFalse(referencer.isDisplayable());
			}
			finally
			{
				referencer.dispose();
			}
			javax.swing.tree.DefaultTreeModel model = new javax.swing.tree.DefaultTreeModel(new DnDNode("root"));
			// DnDJTree keeps the model it is given.
			assertSame(model, new DnDJTree(model, (DnDNode) model.getRoot()).getModel());
		});
	}
}
