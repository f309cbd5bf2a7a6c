/*
 * Opens a maximized window with two tree panels in a horizontal split pane: the current object on
 * the left and the library object on the right.
 */
package za.co.tellalix.tools;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class LharObjectLibraryReferencer extends JFrame
{
	private LharObjectTreePanel contentPane;
	private LharObjectTreePanel contentPane2;
	private JSplitPane splitPane;
	/**
	 * Static, so every instance and any other code share one node.
	 */
	public static DefaultMutableTreeNode defaultMutableGlobalCopiedObject;
	Object object = null;

	public LharObjectLibraryReferencer() {
	}
	
	public LharObjectLibraryReferencer(JFrame parent, Object currentObject, Object curLibraryObject) {
	    this.object = currentObject;
		
		init(currentObject, curLibraryObject);
	}
	
	private void init(Object currentObject, Object curLibraryObject) {
		
	    setTitle(currentObject.toString());
	    // Closing this frame disposes only this window, not the application that opened it.
	    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	    setBounds(100, 100, 750, 600);
		
		contentPane = new LharObjectTreePanel(null, currentObject, null, this);
		contentPane2 = new LharObjectTreePanel(null, curLibraryObject, null, this);
		
		// Swing lets a component have only one container, so building the split pane moves
		// contentPane2 out of the frame.
		add(contentPane2);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, contentPane, contentPane2);
		getContentPane().add(splitPane);
		
		setExtendedState(JFrame.MAXIMIZED_BOTH);
	}
}
