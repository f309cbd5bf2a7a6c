package za.co.tellalix.tools;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The tree node of DynamicTreePanel and LharObjectTreePanel. It remembers whether it was expanded
 * (DnDJTree keeps isExpanded up to date) and its number among the matches of the last search, -1
 * when it is no match.
 */
public class DnDNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;

	public boolean isExpanded = false;

	public int searchResultIndex = -1;

	public DnDNode(Object userObject)
	{
		super(userObject);
	}
}
