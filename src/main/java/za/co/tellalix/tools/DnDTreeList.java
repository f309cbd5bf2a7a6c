/*
 * Wraps the tree paths of one drag from a DnDJTree so a drop target can get them back through the
 * single flavor; getTransferData hands back this object itself, so the receiver reads the same
 * list through getNodes.
 */
package za.co.tellalix.tools;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

/**
 * What a drag from a DnDJTree carries: the dragged tree paths. Its one flavor gives this object.
 */
public class DnDTreeList implements Transferable
{
	/**
	 * Made from this class; isDataFlavorSupported accepts only a flavor equal to this one, and
	 * every other flavor makes getTransferData throw.
	 */
	public static final DataFlavor DnDTreeList_FLAVOR = new DataFlavor(DnDTreeList.class, "Tree Path List");

	private ArrayList<TreePath> nodes;

	public DnDTreeList(ArrayList<TreePath> nodes)
	{
		this.nodes = nodes;
	}

	public ArrayList<TreePath> getNodes()
	{
		return nodes;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { DnDTreeList_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return DnDTreeList_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported(flavor))
		{
			throw new UnsupportedFlavorException(flavor);
		}
		return this;
	}
}
