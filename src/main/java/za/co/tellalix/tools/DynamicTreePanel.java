/*
 * Wraps a tree in a scroll pane and offers helpers to add, remove and look up nodes through the
 * DefaultTreeModel, so the view receives model events for each change. The root is a DnDNode
 * around the given object and is hidden, so its children appear as top-level rows. Row text comes
 * from toTreeSeenString, and the panel keeps its own list of selected paths from selection events.
 * After each drop the transfer handler calls redraw with the node dropped onto; redraw does
 * nothing here, so a subclass can override it to refresh.
 */
package za.co.tellalix.tools;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 
 * A JTree in a JPanel with optional drag and drop. The root node is hidden so
 * that its children are displayed as siblings in the tree.
 *
 */
public class DynamicTreePanel extends JPanel {
	private LharLogger logger = new LharLogger(DynamicTreePanel.class);
	/**
	 * Filled and emptied by the selection listener added in the constructor.
	 */
	protected ArrayList<TreePath> selected;// Currently selected paths

	private static final long serialVersionUID = -4260543969175732269L;
	public DnDNode rootNode;
	public DefaultTreeModel treeModel;
	public JTree tree;
	private Toolkit toolkit = Toolkit.getDefaultToolkit();
	public JScrollPane scrollPane;

	/**
	 * Hook called after each drop with the target node; empty here so subclasses can react.
	 */
	public void redraw(DnDNode droppedOn) {
	}

	public DynamicTreePanel(Object rootNode) {
		this(rootNode, false);
	}

	@SuppressWarnings("serial")
	public DynamicTreePanel(Object rootNode, boolean dnd) {
		// GridLayout(1, 0) gives one row, so the single scroll pane fills the whole panel.
		super(new GridLayout(1, 0));
		this.rootNode = new DnDNode(rootNode);
		treeModel = new DefaultTreeModel(this.rootNode);
		selected = new ArrayList<>();
		// The model-only DnDJTree constructor registers the expansion listener, so DnDNode expand
		// state is recorded; row text is replaced by toTreeSeenString.
		tree = new DnDJTree(treeModel) {
			public void redraw() {
				super.redraw();
			}

			public String convertValueToText(Object value, boolean sel, boolean expanded, boolean leaf, int row,
					boolean hasFocus) {
				return toTreeSeenString(value);
			}
		}; // DnD.
		// The transfer handler below is installed in both cases; dnd only decides whether drags
		// can start from this tree.
		if (dnd) {
			tree.setDragEnabled(true);
		}
		tree.setEditable(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		// DnD
		JTreeTransferHandler handler = new JTreeTransferHandler(tree) {
			public boolean importData(TransferHandler.TransferSupport support) {
				boolean ret = super.importData(support);
				support.getTransferable();
				DnDNode foundDropOnToNode = (DnDNode) ((JTree.DropLocation) support.getDropLocation()).getPath()
						.getLastPathComponent();
				LharGui.getFullPathToNode(foundDropOnToNode);
				DynamicTreePanel.this.redraw(foundDropOnToNode);
				return ret;
			}
		};
		tree.setTransferHandler(handler);

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public ArrayList<TreePath> getSelection() {
				return (ArrayList<TreePath>) DynamicTreePanel.this.selected.clone();
			}

			public void valueChanged(TreeSelectionEvent event) {
				TreePath path[] = event.getPaths();
				for (int i = 0; i < path.length; i++) {
					if (event.isAddedPath(path[i])) {
						DynamicTreePanel.this.selected.add(path[i]);
					} else {
						DynamicTreePanel.this.selected.remove(path[i]);
					}
				}
			}
		});
		scrollPane = new JScrollPane(tree);
		add(scrollPane);
		// Runs after the tree exists, since init hides the tree's root row.
		init();
	}

	/**
	 * Sets up the visualization of the tree. E.g. what to add to the text.
	 * 
	 * @param value
	 * @return
	 */
	public static String toTreeSeenString(Object value) {
		// Only a DnDNode holding an ObjectWithField gets custom text; any other value falls
		// through to its own toString.
		if (value instanceof DnDNode) {
			DnDNode nodeValue = (DnDNode) value;
			Object userObject = nodeValue.getUserObject();
			if (userObject instanceof LharObjectTreePanel.ObjectWithField) {
				LharObjectTreePanel.ObjectWithField obwf = (LharObjectTreePanel.ObjectWithField) userObject;
				Field field = obwf.field;
				Object object = obwf.object;
				// With no field the node shows the object and its type, for example the String
				// "abc" gives "Abc (String)" and an empty string gives "empty (String)".
				if (field == null) {
					// No field: this node is the object itself.
					if (object != null) {
						String seenString = object.toString();
						String uppercaseString = "empty";
						if (seenString.length() > 0) {
							uppercaseString = Character.toString(seenString.charAt(0)).toUpperCase()
									+ object.toString().substring(1);
						}
						String type = Character.toString(object.getClass().getSimpleName().charAt(0)).toUpperCase()
								+ object.getClass().getSimpleName().substring(1);
						return uppercaseString + " (" + type + ")";
					} else {
						return "null";
					}
				}
				// Field not null, might not have an object (this is the case
				// for null array lists)
				if (field.getType() == ArrayList.class || (ArrayList.class.isAssignableFrom(field.getType()))) {
					// Array list, we dont display it like normal
					String name = Character.toString(field.getName().charAt(0)).toUpperCase()
							+ field.getName().substring(1);
					return name + " (...)";
				} else {
					// Normal field
					try {

						String name = Character.toString(field.getName().charAt(0)).toUpperCase()
								+ field.getName().substring(1);
						// For field count: object 5 gives "Count=5", a null object gives
						// "Count=null", and an empty String gives "Count=".
						String value2 = "null";
						if (object != null && !object.toString().equals("")) {
							value2 = Character.toString(object.toString().charAt(0)).toUpperCase()
									+ object.toString().substring(1);
						} else if (object != null && object.equals("")) {
							value2 = "";
						}
						return name + "=" + value2;
					} catch (IllegalArgumentException e) {
						// If formatting throws, the method falls through and returns the node's
						// own toString.
						e.printStackTrace();
					}
				}
			}
		}
		return value.toString();
	}

	private void init() {
		tree.setRootVisible(false);
	}

	public void clear() {
		// removeAllChildren bypasses the model's events, so reload is needed to make the view show
		// the change.
		rootNode.removeAllChildren();
		treeModel.reload();
	}

	/**
	 * Only a selected node with a parent is removed, through the model so the view updates; with
	 * no selection or the root selected it beeps.
	 */
	public void removeCurrentNode() {
		TreePath currentSelection = tree.getSelectionPath();
		if (currentSelection != null) {
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) (currentSelection
					.getLastPathComponent());
			MutableTreeNode parent = (MutableTreeNode) (currentNode.getParent());

			if (parent != null) {
				treeModel.removeNodeFromParent(currentNode);
				return;
			}
		}

		// Either there was no selection, or the root was selected.
		toolkit.beep();
	}

	/*
	 * Returns the selected node, or the root node if nothing is selected.
	 */
	public DefaultMutableTreeNode getSelectedTreeNode() {
		return getSelectedTreeNode(rootNode, tree);
	}

	/**
	 * The given root stands in for "no selection", so callers always get a node to act on.
	 */
	public static DefaultMutableTreeNode getSelectedTreeNode(DefaultMutableTreeNode rootNode, JTree tree) {
		DefaultMutableTreeNode nodeParent = null;
		TreePath parentPath = tree.getSelectionPath();
		if (parentPath == null) {
			nodeParent = rootNode;
		} else {
			nodeParent = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
		}
		return nodeParent;
	}

	/*
	 * Picks up the user object of the parent of the currently selected node,
	 * or null if that node has no parent.
	 */
	public Object getSelectedParentUserObject() {
		DefaultMutableTreeNode currentNode = getSelectedTreeNode();
		// With nothing selected the current node is the hidden root, whose parent is null, so the
		// result is null.
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) currentNode.getParent();
		if (parent != null) {
			return parent.getUserObject();
		}
		return null;
	}

	public Object getSelectedUserObject() {
		return getSelectedTreeNode().getUserObject();
	}

	/**
	 * Appends under the selected node, or under the root when nothing is selected, and scrolls the
	 * new node into view.
	 */
	public DefaultMutableTreeNode addObject(Object child) {
		DefaultMutableTreeNode parentNode = null;
		TreePath parentPath = tree.getSelectionPath();
		if (parentPath == null) {
			parentNode = rootNode;
		} else {
			parentNode = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
		}
		return addObject(parentNode, child, true);
	}

	/**
	 * Same as addObject but the new node is a DnDNode; the selected node must also be a DnDNode or
	 * the cast fails.
	 */
	public DnDNode addObject1(Object child) {
		DnDNode parentNode = null;
		TreePath parentPath = tree.getSelectionPath();
		if (parentPath == null) {
			parentNode = rootNode;
		} else {
			parentNode = (DnDNode) parentPath.getLastPathComponent();
		}
		return addObject1(parentNode, child, true);
	}

	public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child) {
		// Adds without scrolling the new node into view.
		return addObject(parent, child, false);
	}

	public void removeAllChildrenFromNode(DefaultMutableTreeNode parentNode) {
		int childCount = parentNode.getChildCount();
		ArrayList<DefaultMutableTreeNode> children = new ArrayList<>();
		// Children are gathered first because removing while indexing would shift later children
		// down, e.g. after removing index 0 the old index 1 becomes 0 and would be skipped.
		for (int i = 0; i < childCount; i++) {
			children.add((DefaultMutableTreeNode) parentNode.getChildAt(i));
		}
		for (DefaultMutableTreeNode defaultMutableTreeNode : children) {
			treeModel.removeNodeFromParent(defaultMutableTreeNode);
		}
	}

	/**
	 * A null parent means the root; insertNodeInto appends the child as the last child and fires
	 * the model events the tree needs to redraw.
	 */
	public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child, boolean shouldBeVisible) {
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

		if (parent == null) {
			parent = rootNode;
		}
		treeModel.insertNodeInto(childNode, parent, parent.getChildCount());

		// Make sure the user can see the lovely new node.
		if (shouldBeVisible) {
			tree.scrollPathToVisible(new TreePath(childNode.getPath()));
		}
		return childNode;
	}

	/**
	 * Produces DnDNode children, which the drop handler's cast and the expand-state recording rely
	 * on.
	 */
	public DnDNode addObject1(DefaultMutableTreeNode parent, Object child, boolean shouldBeVisible) {
		DnDNode childNode = new DnDNode(child);
		if (parent == null) {
			parent = rootNode;
		}
		treeModel.insertNodeInto(childNode, parent, parent.getChildCount());

		// Make sure the user can see the lovely new node.
		if (shouldBeVisible) {
			tree.scrollPathToVisible(new TreePath(childNode.getPath()));
		}
		return childNode;
	}

	public void expandNodeWithPath(String path) {
		// Delegates to LharGui.ExpandNode with this panel's tree and root; the form of path is
		// whatever that method expects.
		LharGui.ExpandNode(tree, rootNode, path);
	}

	class MyTreeModelListener implements TreeModelListener {
		public void treeNodesChanged(TreeModelEvent e) {
		}

		public void treeNodesInserted(TreeModelEvent e) {
		}

		public void treeNodesRemoved(TreeModelEvent e) {
		}

		public void treeStructureChanged(TreeModelEvent e) {
		}
	}
}
