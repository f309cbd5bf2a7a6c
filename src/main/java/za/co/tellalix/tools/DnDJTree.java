/*
 * A tree that keeps its own list of selected paths, updated from selection events, and records on
 * DnDNode nodes whether they are open or closed while enableCollapseStateRemember is true. The
 * first two constructors turn on dragging and install a JTreeTransferHandler. The model-only
 * constructor instead registers the expansion listener, so expand and collapse state is recorded
 * only for trees built that way.
 */
package za.co.tellalix.tools;

import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DnDJTree extends JTree implements TreeSelectionListener, TreeExpansionListener {
	private static final long serialVersionUID = -4260543969175732269L;
	/**
	 * Paths in the order they were selected, kept by valueChanged; getSelection returns a shallow
	 * copy so callers cannot alter this list.
	 */
	protected ArrayList<TreePath> selected;

	public boolean enableCollapseStateRemember = true;

	public DnDJTree(TreeNode root) {
		super(root);
		setDragEnabled(true);
		setTransferHandler(new JTreeTransferHandler(this));

		selected = new ArrayList<>();
		addTreeSelectionListener(this);
	}

	public DnDJTree(TreeModel model, TreeNode root) {
		super(model);
		setDragEnabled(true);
		setTransferHandler(new JTreeTransferHandler(this));

		selected = new ArrayList<>();
		addTreeSelectionListener(this);
	}

	/**
	 * Unlike the other constructors, this one leaves drag and the transfer handler at their
	 * defaults and listens for expansion.
	 */
	public DnDJTree(TreeModel model) {
		super(model);
		selected = new ArrayList<TreePath>();
		addTreeSelectionListener(this);
		addTreeExpansionListener(this);
	}

	public void redraw() {
	}

	public ArrayList<TreePath> getSelection() {
		return (ArrayList<TreePath>) selected.clone();
	}

	/**
	 * Each changed path is added when newly selected and removed otherwise, so the list follows
	 * incremental selection changes.
	 */
	public void valueChanged(TreeSelectionEvent event) {
		TreePath path[] = event.getPaths();
		for (int i = 0; i < path.length; i++) {
			if (event.isAddedPath(path[i])) {
				selected.add(path[i]);
			} else {
				selected.remove(path[i]);
			}
		}
	}

	public void treeExpanded(TreeExpansionEvent event) {
		if (enableCollapseStateRemember) {
			TreePath openedPath = event.getPath();
			if (openedPath.getLastPathComponent() instanceof DnDNode) {
				((DnDNode) openedPath.getLastPathComponent()).isExpanded = true;
			}
		}
	}

	public void treeCollapsed(TreeExpansionEvent event) {
		if (enableCollapseStateRemember) {
			DefaultMutableTreeNode closedPath = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
			if (closedPath instanceof DnDNode) {
				((DnDNode) closedPath).isExpanded = false;
			}
		}
	}

	public void saveExpandState() {

	}

}
