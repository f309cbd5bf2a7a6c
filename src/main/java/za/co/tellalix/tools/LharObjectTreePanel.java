/*
 * Shows an object graph as a Swing tree built by reflection, and lets the user edit values, copy,
 * paste and delete list items, and search node labels. Each node holds an ObjectWithField that
 * names the owning object, the value and the public field the value came from; list items carry no
 * field. drawLharObjectEditorTreeItems builds children recursively. Double-click and the popup
 * menu change the underlying objects, then either rebuild a subtree or call reloadTree to re-read
 * values, and object edits, pastes and deletions are reported through changeHappened. Each search
 * run numbers matching nodes in depth-first order and selects the one whose number equals
 * searchIndex; the renderer shades nodes by that numbering.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class LharObjectTreePanel extends JPanel {
	private LharLogger logger = new LharLogger(LharObjectTreePanel.class);
	/**
	 * Owner component for the editor and help dialogs opened from this panel.
	 */
	Component parent;
	private JPopupMenu cmObjectTree;
	private final DynamicTreePanel tree;
	private JMenuItem miTreeListObjectCopy;
	private JMenuItem miTreeListObjectPaste;
	private JMenuItem miTreeListObjectDelete;
	/**
	 * Node picked by Copy. It is static, so it is shared by every panel of this class, and a copy
	 * made in one panel can be pasted into a list in another. Every tree build or reload sets it
	 * back to null, so a copy only lasts until the next redraw.
	 */
	public static DnDNode copiedTreeNode = null;
	Object tag;
	private Object object;
	/**
	 * Field the edited object came from. The start node carries it only when the object is an
	 * ArrayList, and it also decides how the start node's children are built.
	 */
	public Field ownerField;
	private Timer timerSingleClick = null;
	private Object parentObject;
	/**
	 * Single listener told after an object edit, a paste or a delete; every call made here passes
	 * null.
	 */
	public ChangeHappened changeHappened = null;
	/**
	 * Used both as the help button's tooltip and in the dialog the button opens; the three
	 * paragraphs describe what isMatch accepts.
	 */
	String strHelp = 
					String.format("<html><p><font size=\"12px\">%s</font></p>" +
							              "<p><font size=\"12px\">%s</font></p>" +
							              "<p><font size=\"12px\">%s</font></p></html>"
							              , "If you would like a tree item to contain one in a list of strings (OR function) separate it with a '|' symbol.  Example \"Motor Min|Value=10\""
							              , "If you would like a tree item to contain more than one string (AND function) separate it with an '&' symbol.  Example \"Motor&Min\""
							              , "Searches are always case insensitive.");
	/**
	 * Handles right-click menus and clicks on the tree. The popup check runs on both press and
	 * release because isPopupTrigger is true on press on some platforms and on release on others.
	 */
	MouseListener ml = new MouseListener()
	{
		
		ActionListener al = new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				timerClick.stop();
				
			}
		};
		Timer timerClick = new Timer(500,al);
		 int count = 0;

		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger())
			{
				myPopupEvent(e);
			}
		    
		}
		// Builds and shows the popup for the node under the pointer. A list item gets Copy and
		// Delete. A list gets only Paste, and only when a node has been copied from a list whose
		// LharReflection.getArrayListClass result equals this list's. Any other node gets no menu.
		private void myPopupEvent(MouseEvent e) {
		    int x = e.getX(); int y = e.getY();
		    // The menu is shown relative to the tree panel, while x and y are JTree coordinates
		    // that grow as the view scrolls, so y is reduced by the scroll amount before showing.
		    int dy = tree.scrollPane.getVerticalScrollBar().getValue(); //scroll pane values offset
		    TreePath path = tree.tree.getPathForLocation(x, y); //path selected by right-click
		    // A right-click below the rows hits no node, so there is nothing to offer.
		    if (path == null)
		    	return;
		    // The clicked row is selected first because the menu actions work on the selection,
		    // not on this path.
		    tree.tree.setSelectionPath(path); 
		    DnDNode treeNode = (DnDNode)tree.getSelectedTreeNode();
		    DnDNode parentTreeNode = (DnDNode)treeNode.getParent();
		    DnDNode copiedNode = copiedTreeNode;
    		ObjectWithField oie = (ObjectWithField)treeNode.getUserObject(); 
		    ObjectWithField parentOwFObject = null;
		    Field parentField = null;
		    ObjectWithField copiedOwFObject = null;
		    // Each holder starts false and getAttributeInfo only ever sets it to true, so every
		    // popup needs fresh holders.
		    r<Boolean> rMustBeNull = new r<>(false);
			r<Boolean> rReference = new r<>(false);
		    r<Boolean> rParentMustBeNull = new r<>(false);
		    r<Boolean> rParentReference = new r<>(false);
		    r<Boolean> rCopiedMustBeNull = new r<>(false);
		    r<Boolean> rCopiedReference = new r<>(false);
		    r<Boolean> rCopiedParentMustBeNull = new r<>(false);
		    r<Boolean> rCopiedParentReference = new r<>(false);
		    
		    getAttributeInfo(oie.field, rMustBeNull,rReference);

		    // get details of parent object
		    if (parentTreeNode != null && parentTreeNode.getUserObject() instanceof ObjectWithField)
		    {
		    	parentOwFObject = (ObjectWithField)parentTreeNode.getUserObject(); 
		    	parentField = parentOwFObject.field;
		    	getAttributeInfo(parentField, rParentMustBeNull,rParentReference);
		    }
	    	if (copiedNode != null && parentTreeNode != null &&
	    		parentTreeNode.getUserObject() instanceof ObjectWithField) // as long as it is an object..ignore parent object type
	    	{
	    		ObjectWithField objWithField = (ObjectWithField)(copiedNode.getUserObject());
	    		getAttributeInfo(objWithField.field, rCopiedMustBeNull,rCopiedReference);
	    	}
	    	if (copiedNode != null)
	    	{
	    		// The copied node's parent is the list it was copied from, so its field carries
	    		// that list's annotation.
	    		copiedOwFObject = (ObjectWithField)(((DnDNode)(copiedTreeNode.getParent())).getUserObject());
	    		getAttributeInfo(copiedOwFObject.field, rCopiedParentMustBeNull,rCopiedParentReference);
	    	}
		    
		    // Copy is refused for items of a list whose field is marked REFERENCE; Paste never
		    // applies to a single item.
		    if (parentOwFObject != null && parentOwFObject.object instanceof ArrayList){
		    	miTreeListObjectCopy.setEnabled(!rParentReference.g());
		    	miTreeListObjectPaste.setEnabled(false);
		    	miTreeListObjectDelete.setEnabled(true);
		    	cmObjectTree.show(tree, x, y-dy); 
		    }else
		    if (oie.object instanceof ArrayList)
		    {
		    	if (copiedNode != null && LharReflection.getArrayListClass(copiedOwFObject.field).equals(
		    			 LharReflection.getArrayListClass(oie.field)))
		    	{
		    		boolean mustBeNulls = false;
		    		boolean references  = false;
		    		// Each flag is true when both lists agree, both set or both clear. Example: an
		    		// item copied from a REFERENCE list onto a plain list gives references false,
		    		// so Paste is shown disabled.
		    		mustBeNulls = !(rCopiedParentMustBeNull.g() ^ rMustBeNull.g());
		    		references = !(rCopiedParentReference.g() ^ rReference.g());
			    	miTreeListObjectPaste.setEnabled(references && mustBeNulls);
			    	miTreeListObjectCopy.setEnabled(false);
			    	miTreeListObjectDelete.setEnabled(false);
			    	
					Point screenPt = e.getPoint();
					SwingUtilities.convertPointFromScreen(screenPt, tree.tree); //current tree-level coordinates
			    	cmObjectTree.show(tree, x, y-dy);
		    	}
		    }
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger())
			{
				myPopupEvent(e);
			}
		    
		}

		// A single click on a node that took part in the last search makes its number the current
		// search position, so Next and Previous continue from there. A double click opens an
		// editor for the node and writes the result back.
		@Override
		public void mouseClicked(MouseEvent e) {
			// -1 means the click hit no row, and then nothing happens.
			int firstClick = tree.tree.getRowForLocation(e.getX(), e.getY()); //Returns the row for the location a y-coordinate value, zero-based 
			if (firstClick != -1)
			{
				int x = e.getX(); int y = e.getY();
				TreePath path = ((JTree)e.getSource()).getPathForLocation(x, y);
			    DnDNode treeNode = (DnDNode)tree.getSelectedTreeNode();
			    DnDNode parentTreeNode = (DnDNode)treeNode.getParent();
			    ObjectWithField oie = (ObjectWithField)treeNode.getUserObject(); 
			    ObjectWithField parentOwFObject = null;
			    if (parentTreeNode != null) 
			    	parentOwFObject = (ObjectWithField)parentTreeNode.getUserObject(); 
				if ( e.getClickCount() == 1) //single click
				{
					if (treeNode.searchResultIndex != -1)
						searchIndex = treeNode.searchResultIndex;
				}
				else if ( e.getClickCount() == 2)//double click
				{
					timerSingleClick.stop();

					// For a list node, the list editor gets the object that owns the list and may
					// hand back a different list through the holder, so the node takes the
					// returned list and its children are rebuilt from it.
					if (oie.object instanceof ArrayList){
						ObjectWithField listParentOwF = (ObjectWithField)((DnDNode)tree.getSelectedTreeNode().getParent()).getUserObject();
						r<Object> o_list = new r<Object>((ArrayList<?>)oie.object);
						LharObjectEditor.configureListObject(parent,listParentOwF.object, o_list, oie.field, true);
						oie.object = o_list.g();
						tree.removeAllChildrenFromNode(treeNode);
						drawLharObjectEditorTreeItems(treeNode,oie.field,oie.object,"");
						tree.tree.expandPath(new TreePath(((DefaultTreeModel)tree.tree.getModel()).getPathToRoot(treeNode)));
					}else
					{
					LharAnnoObjectEditorInfo editorInfo = null; 
					if (oie.field != null)
							editorInfo = oie.field.getAnnotation(LharAnnoObjectEditorInfo.class);
						// Nodes without a field, or whose annotation is not READ_ONLY, are
						// editable; a READ_ONLY field ignores the double click.
						if (editorInfo == null ||
						(editorInfo != null && editorInfo.accessType() !=	LharAnnoObjectEditorInfo.AccessType.READ_ONLY))
						{
							r<Object> o_object = new r<Object>(oie.object); 
							int listItemNo = -1;
							// The item's slot is found by identity, since equal but distinct items
							// may sit in the same list; listItemNo stays -1 when the item is not
							// there.
							if (parentOwFObject != null && parentOwFObject.object instanceof ArrayList){
									// find the item by identity, not by equals()
									int i = -1;
									ArrayList a = ((ArrayList)parentOwFObject.object);
									for (Object object : a) {
										i++;
										if (object == oie.object)
											listItemNo = i;
									}
							}
							// configureObject may replace the value in the holder, so on a true
							// result the new value is written to each place that refers to it: the
							// list slot, the parent's field for Basic or Generic field types, and
							// the node itself.
							if (LharObjectEditor.configureObject(parent, o_object, true)) {
								fireChangeHappend(null);
								if (parentOwFObject != null && parentOwFObject.object instanceof ArrayList){
									ArrayList arrayList = (ArrayList)parentOwFObject.object;
									arrayList.set(listItemNo,o_object.g());
								}
								if (LharReflection.getFieldType(oie.field) == LharReflection.FieldType.Basic || 
									LharReflection.getFieldType(oie.field) == LharReflection.FieldType.Generic) 
								try {
									oie.field.set(parentOwFObject.object, o_object.g());
									
								} catch (IllegalArgumentException e1) {
									e1.printStackTrace();
								} catch (IllegalAccessException e1) {
									e1.printStackTrace();
								}
								oie.object = o_object.g();
								
								((DnDJTree)tree.tree).enableCollapseStateRemember = false;
								reloadTree(treeNode);
								((DnDJTree)tree.tree).enableCollapseStateRemember = true;
							}else
								return;

						}

					}

				}
			
			}
		}
		@Override
		public void mouseEntered(MouseEvent e) {
		}
		@Override
		public void mouseExited(MouseEvent e) {
		}
		
	};
	private JPanel panel;
	private JTextField tfTextToSearch;
	private JButton btnSearchNext;
	/**
	 * Number of the selected search match, counted from 0 in depth-first order. -1 means none, so
	 * the next forward search starts at the first match.
	 */
	int searchIndex = -1;
	/**
	 * Set once the mixed '|' and '&' message has been shown, so one search shows it once.
	 */
	private boolean mixedSearchMessageShown = false;
	private JLabel lblSearch;
	private JButton btnSearchPrevious;
	private JButton btnHelp;
	
	/**
	 * Create the panel.
	 */
	public LharObjectTreePanel(Object parentObject, Object object, Field ownerField, Component parent) {
		this.object = object;
		this.ownerField = ownerField;
		this.parent = parent;
		this.parentObject = parentObject;
		setVisible(true);
		// The root node wraps the owner object and the edited object hangs under it as a start
		// node. redraw rebuilds a node's children from its stored field and value, then expands
		// it.
		tree = new DynamicTreePanel(new ObjectWithField(null, parentObject,null), true){
			  
	        @Override
	        public void redraw(DnDNode treeNode) {
	        	ObjectWithField oie = (ObjectWithField)treeNode.getUserObject(); 
	            removeAllChildrenFromNode(treeNode);
	            drawLharObjectEditorTreeItems(treeNode,oie.field,oie.object,"");
	            tree.expandPath(new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot(treeNode)));
	        	
	        }
	    };

		// With a toggle count of 0, a double click does not expand or collapse a node, so it only
		// opens the editor.
		tree.tree.setToggleClickCount(0);
		
		setLayout(new BorderLayout(0, 0));

		setBackground(Color.blue);
		
		panel = new JPanel();
		add(panel, BorderLayout.NORTH);
		
		tfTextToSearch = new JTextField();
		tfTextToSearch.setBackground(Color.lightGray);
		// Every key release reruns the search: Enter moves to the next match, and any other key
		// only re-marks matches.
		tfTextToSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				tfTextToSearchKeyReleased(e);
			}
		});
		lblSearch = new JLabel("Search:");
		panel.add(lblSearch);
		panel.add(tfTextToSearch);
		tfTextToSearch.setColumns(10);
		
		btnSearchNext = new JButton("Next");
		btnSearchNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSearchNextActionPerformed(e);
			}
		});
		
	
		btnHelp = new  JButton();
		btnHelp.setToolTipText(strHelp);
		btnHelp.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				btnHelpMouseMoved(e);
			}
		});
		btnHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnHelpActionPerformed(e);
			}
		});
		btnHelp.setOpaque(false);
		btnHelp.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		btnHelp.setContentAreaFilled(false);
		btnHelp.setMargin(new Insets(0,0,0,0));
		btnHelp.setPreferredSize(new Dimension(20,20));
		btnHelp.setIcon(((ResourceManager.getImageIcon("help.png"))));
		
		panel.add(btnHelp);
		
		panel.add(btnSearchNext);
		
		btnSearchPrevious = new JButton("Previous");
		btnSearchPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSearchPreviousActionPerformed(e);
			}
		});
		panel.add(btnSearchPrevious);
		tree.tree.setEditable(false);
		tree.setBackground(Color.gray);

        tree.tree.setDragEnabled(true);
		add(tree,BorderLayout.CENTER);
		
		// Builds the whole tree once and expands the start node so its first level is visible.
		DnDNode startNode = drawLharObjectEditorTree(parentObject, object);
		tree.tree.expandPath(new TreePath(((DefaultTreeModel)tree.tree.getModel()).getPathToRoot(startNode)));
		tree.tree.addMouseListener(ml);
		cmObjectTree = new JPopupMenu("Oject Tree");
        miTreeListObjectCopy = new JMenuItem("Copy");
        miTreeListObjectPaste = new JMenuItem("Paste");
        miTreeListObjectDelete = new JMenuItem("Delete");
        miTreeListObjectDelete.setVisible(true);

        cmObjectTree.add(miTreeListObjectCopy);
        cmObjectTree.add(miTreeListObjectPaste);
        cmObjectTree.add(miTreeListObjectDelete);
		miTreeListObjectCopy.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miListObjectCopyOnAction(evt);
			}
		});
		miTreeListObjectPaste.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miListObjectPasteOnAction(evt);
			}
		});
		miTreeListObjectDelete.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miTreeListObjectDeleteOnAction();
			}
		});

		// A double click stops this timer; when it fires, it redraws the selected node.
		timerSingleClick = new Timer(500, new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				timerSingleClickTick();
			}
		});
		
		// The custom renderer shades the nodes marked by the last search.
		tree.tree.setCellRenderer(new MyDefaultTreeCellRenderer());					
		tree.tree.requestFocus(); 
	}

	/**
	 * Keeps the selected node itself, not a copy of its value, until a paste or a redraw clears
	 * it.
	 */
	private void miListObjectCopyOnAction(java.awt.event.ActionEvent evt) {
		copiedTreeNode = (DnDNode)tree.getSelectedTreeNode();
	}

	/**
	 * Appends a clone of the copied item to the selected list, so source and target never share
	 * the instance; the copied value must implement LharCloneable. The list node is then rebuilt,
	 * listeners are told, and the copy is cleared, so each copy pastes once.
	 */
	private void miListObjectPasteOnAction(java.awt.event.ActionEvent evt) {
		DnDNode treeNode = (DnDNode)tree.getSelectedTreeNode();
	    DnDNode parentTreeNode = (DnDNode)treeNode.getParent();
	    ObjectWithField oie = (ObjectWithField)treeNode.getUserObject(); 
	    ObjectWithField parentObjectWithField = (ObjectWithField)parentTreeNode.getUserObject();
	    ObjectWithField copiedTreeNodeOwF = (ObjectWithField)copiedTreeNode.getUserObject();
		Object p = copiedTreeNodeOwF.object;
		((ArrayList)oie.object).add(((LharCloneable)p).clone());

		tree.removeAllChildrenFromNode(treeNode);
		drawLharObjectEditorTreeItems(treeNode,oie.field,oie.object,"");
		tree.tree.expandPath(new TreePath(((DefaultTreeModel)tree.tree.getModel()).getPathToRoot(treeNode)));
		fireChangeHappend(null); 
	    copiedTreeNode = null;

	}

	/**
	 * Removes the selected item from its parent list and rebuilds that list's node.
	 * ArrayList.remove(Object) drops the first element that equals() the item. A node whose parent
	 * does not hold a list is left as it is.
	 */
	protected void miTreeListObjectDeleteOnAction() {
	    DefaultMutableTreeNode treeNode = tree.getSelectedTreeNode();
	    DnDNode parentTreeNode = (DnDNode)treeNode.getParent();
	    ObjectWithField oie = (ObjectWithField)treeNode.getUserObject(); 
	    ObjectWithField parentOie = (ObjectWithField)parentTreeNode.getUserObject(); 
	    if (parentOie.object instanceof ArrayList){
	    	((ArrayList)parentOie.object).remove(oie.object);
		    tree.removeAllChildrenFromNode(parentTreeNode);
			drawLharObjectEditorTreeItems(parentTreeNode,parentOie.field,parentOie.object,"");
			tree.tree.expandPath(new TreePath(((DefaultTreeModel)tree.tree.getModel()).getPathToRoot(parentTreeNode)));
		    fireChangeHappend(null);
	    }
		
	}

	/**
	 * Runs after the single-click delay: it redraws the selected node's children from its value
	 * and re-expands the node found by its path string.
	 */
	protected void timerSingleClickTick() {
		timerSingleClick.stop();
		DnDNode treeNode = (DnDNode)tree.getSelectedTreeNode();
		String path = LharGui.getFullPathToNode(treeNode);
		ObjectWithField oie = (ObjectWithField)treeNode.getUserObject(); 
		
		drawLharObjectEditorTreeItems(treeNode,oie.field,oie.object,"");
		tree.expandNodeWithPath(path);
		
	}

	/**
	 * Clears any existing tree, adds a start node for object under the root and fills it; a null
	 * object leaves just the start node. Returns the start node so the caller can expand it.
	 */
	public DnDNode drawLharObjectEditorTree(Object parentObject, Object object) {
		DnDNode startNode = null;
		if (tree.rootNode != null)
			tree.clear();
		// populate from object
		if (object instanceof ArrayList)
			startNode = tree.addObject1(new ObjectWithField(parentObject, object,ownerField));
		else 
			startNode = tree.addObject1(new ObjectWithField(parentObject, object,null));
		if (object != null)
			drawLharObjectEditorTreeItems(startNode, ownerField, object, "");
		return startNode;
	}
	
	/**
	 * Adds child nodes under startNode for object, recursing into nested objects and lists, and
	 * drops any pending copy on every call. When startField is of List type, each list element
	 * becomes a child; otherwise the object's fields do.
	 */
	private void drawLharObjectEditorTreeItems(DnDNode startNode, Field startField, Object object, String pathSoFar) { 
		copiedTreeNode = null;
		//
		//  This function builds an object tree
		//
		LharReflection.FieldType fieldType = LharReflection.getFieldType(startField);
		if (fieldType != LharReflection.FieldType.List && 
			fieldType != LharReflection.FieldType.AnnotationXmlTransient) 
		{
			if (object != null){
			// getFields returns only public fields, including inherited ones; null values and
			// fields typed AnnotationXmlTransient get no node.
			for (Field field : object.getClass().getFields()) {
				if (field.getName().equals("province"))
					logger.writeWarning();
				 
				LharReflection.FieldType fieldT = LharReflection.getFieldType(field);
				Object o = null;
				try 
				{
					o = field.get(object);
				} catch (Exception e1) 
				{
					e1.printStackTrace();
				}
				if (o != null && fieldT != LharReflection.FieldType.AnnotationXmlTransient) {
					if (fieldT == LharReflection.FieldType.Generic) {
						// Generic fields become leaf nodes and are not expanded further.
						tree.addObject1(startNode, new ObjectWithField(object,o,field),false);

					} else if (fieldT == LharReflection.FieldType.Class
							|| fieldT == LharReflection.FieldType.List
							|| fieldT == LharReflection.FieldType.Basic 
							|| fieldT == LharReflection.FieldType.Enum
							) {
						DnDNode newChild = tree.addObject1(startNode, new ObjectWithField(object,o,field),false);
						// Only Class and List children are filled recursively. Passing the field
						// lets a List child take the list branch below, while Basic and Enum
						// values stay leaves.
						if (fieldT == LharReflection.FieldType.Class  || fieldT == LharReflection.FieldType.List) 
							 {
								drawLharObjectEditorTreeItems(newChild, field, o, pathSoFar);
						}

					}
				}
			}
			}
		}else if (fieldType == LharReflection.FieldType.List  && object != null)
		{
			ArrayList o = (ArrayList)object;
			for (int im = 0;im < o.size(); im++) {
				Object item = o.get(im);
				// List items carry no field, so their label comes from the item's own toString.
				DnDNode newChild = tree.addObject1(startNode, new ObjectWithField(object,item,null),false);
				drawLharObjectEditorTreeItems(newChild,null,item,pathSoFar);
			}
		}
	}

	/**
	 * Returns the field of the first child of rootNode whose field equals node's field. Since node
	 * is itself a child, this is node's own field whenever that field is non-null, and null for
	 * list items.
	 */
	private Field getNodesNodeFromField(DnDNode rootNode,DnDNode node) {
		ObjectWithField oie = (ObjectWithField)node.getUserObject();
		Field fieldToMatch = oie.field;
		for (int ic = 0; ic < rootNode.getChildCount(); ic++) {
			DnDNode childNode = ((DnDNode) rootNode.getChildAt(ic));
			oie = (ObjectWithField)childNode.getUserObject();
			if ( oie.field != null && oie.field.equals(fieldToMatch)) {
				return oie.field;
			}
		}
		return null;
	}
	
	 
	/**
	 * update nodes with changed data...
	 * 
	 * @param rootNode 		node whose children are refreshed
	 */

	public void reloadTree(DnDNode rootNode) {
		copiedTreeNode = null;
		Field curField;
		ObjectWithField oie = (ObjectWithField)rootNode.getUserObject();
		String curName = "list item";
		if (oie.object instanceof ArrayList)
			curName = "list";
		if (oie.field != null)
			curName = oie.field.getName();
		if (oie.object != null) {
			for (int ic = 0; ic < rootNode.getChildCount(); ic++) {
				DnDNode node = ((DnDNode) rootNode.getChildAt(ic));

				// loop through each component of a class

				curField = getNodesNodeFromField(rootNode,node);
				
				ObjectWithField curOie = (ObjectWithField)node.getUserObject();
				
				// A list node keeps its list reference; only its items are reloaded, and it is
				// re-expanded if it was open.
				if (curOie.object instanceof ArrayList){

					if (node.isExpanded)
		            {
						logger.writeWarning("isExpanded");
			            tree.tree.expandPath(new TreePath(((DefaultTreeModel)tree.tree.getModel()).getPathToRoot(node)));
		            }
					for (int j = 0; j < node.getChildCount(); j++) { 
						DnDNode newChild = (DnDNode)((node)).getChildAt(j);
	 					reloadTree(newChild); 
					}
				}else 
				{ 
					try 
					{
						Object newO;
						// A child with a field is re-read from the parent object, so a value
						// replaced by the editor shows up; a list item has no field and keeps the
						// object it already holds.
						if (curField != null)
							newO = curField.get(oie.object);
						else
							newO = curOie.object;
						((ObjectWithField)(node.getUserObject())).object = newO;
						node.setUserObject(curOie);
						// DefaultTreeModel.reload collapses the node's subtree, so the expanded
						// flag is read before the reload and the node is re-expanded afterwards.
						boolean nodeWasExpanded = node.isExpanded;
						tree.treeModel.reload(node);
						if (nodeWasExpanded)
			            {
							logger.writeWarning("isExpanded");
				            tree.tree.expandPath(new TreePath(((DefaultTreeModel)tree.tree.getModel()).getPathToRoot(node)));
			            }
						reloadTree(node); 
					} catch (IllegalArgumentException e) 
					{
						e.printStackTrace();
					} catch (IllegalAccessException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	
	
	/**
	 * Sets rMustBeNull when the field's annotation asks for LISTS_MUST_BE_NULL, and rReference
	 * when its container type is REFERENCE. It never resets either holder, and a null field or a
	 * field without the annotation leaves both untouched.
	 */
	private static void getAttributeInfo(Field field, r<Boolean> rMustBeNull,r<Boolean> rReference) {
		LharAnnoObjectEditorInfo annotation =  null;
		if (field != null)
			annotation = field.getAnnotation(LharAnnoObjectEditorInfo.class);
		if (annotation != null){
			if (annotation.subListType() ==
				LharAnnoObjectEditorInfo.SubListType.LISTS_MUST_BE_NULL)
				rMustBeNull.s(true);
			if (annotation != null &&
				annotation.containerType() ==
				LharAnnoObjectEditorInfo.ContainerType.REFERENCE)
				rReference.s(true);
		}
		
		
	}
	
	protected void fireChangeHappend(Object self) {
		if (changeHappened != null)
			changeHappened.action(self);
		
	}
	/**
	 * Collapses rows from startingIndex up to rowCount. Collapsing changes which rows exist, so
	 * when the row count differs afterwards it runs again over the rows between the old and new
	 * count. Called with 1, it leaves row 0, the root, as it is.
	 */
	private void collapseAllNodes(JTree tree, int startingIndex, int rowCount){
        for(int i=startingIndex;i<rowCount;++i){
               tree.collapseRow(i);
        }
        if(tree.getRowCount()!=rowCount){
               collapseAllNodes(tree, rowCount, tree.getRowCount());
        }
    }
	
	//
	// returns true if there is a match
	//
	private boolean isMatch(String text, String strToFind){
		// Case-insensitive test of one node label against the search text; an empty search never
		// matches. Example: "Motor&Min" becomes "motor&min". The '|' split gives that one string,
		// which a label "min motor" lacks, and the '&' split gives "motor" and "min", both
		// present, so it matches.
		text = text.toLowerCase();
		strToFind = strToFind.toLowerCase();
		if (!strToFind.equals("")){
			String[] arrStrOr = strToFind.split("\\|");
			String[] arrStrAnd = strToFind.split("&");
			// Mixing '|' and '&' counts as no match; the dialog shows once per search.
			if (arrStrOr.length > 1 && arrStrAnd.length > 1)
			{
				if (!mixedSearchMessageShown)
				{
					mixedSearchMessageShown = true;
					JOptionPane.showMessageDialog(this, "Or (|) with And (&) not allowed", "Not supported", JOptionPane.INFORMATION_MESSAGE);
				}
				return false;
			}
			// For plain text, the split yields the whole search string as its only piece, so this
			// loop is an ordinary contains test.
			if (arrStrOr.length > 0){
				for(String s:arrStrOr)
					if (text.contains(s))
						return true;
			}
			if (arrStrAnd.length > 0){
				boolean match = true;
				for(String s:arrStrAnd)
					if (!text.contains(s))
						match = false;
				if (match)
					return true;
			}
			else if (text.toLowerCase().contains(strToFind.toLowerCase()))
				return true;
		}
		
		return false;
	}
	/**
	 * Walks the subtree at parent depth first and numbers each matching node through occurrence,
	 * which the caller starts at -1, so the first match is 0. Unless refresh is set, the match
	 * whose number equals searchIndex is selected and scrolled into view. A non-matching node
	 * takes the number of the last match below it, or -1, so ancestors of matches are shaded too.
	 * Returns the last match number in the subtree, or -1.
	 */
	private int searchTree(JTree tree, TreePath parent, String strToFind, r<Integer> occurrence,
			int searchIndex, r<Boolean> containsStrToFind, boolean refresh)
	{
		int lastSearchResultIndex = -1;
		DnDNode node = (DnDNode) parent.getLastPathComponent();
		if (node == null)
			return -1;
		ObjectWithField oie = (ObjectWithField) node.getUserObject();

		String strTreeSeen = DynamicTreePanel.toTreeSeenString(node);
		if (isMatch(strTreeSeen,strToFind)) {
			occurrence.s(occurrence.g()+1);
			node.searchResultIndex = occurrence.g();
			lastSearchResultIndex = occurrence.g();
			if (occurrence.g() == searchIndex && !refresh) {
				tree.setScrollsOnExpand(true);
				tree.setSelectionPath(parent);
				// scrollPathToVisible expands the ancestors, so after the earlier collapse only
				// the path to the chosen match is open.
				tree.scrollPathToVisible(parent);
				containsStrToFind.s(true);
			}
		}
		else
		{
			node.searchResultIndex = -1;
		}
		// Traverse children
		if (node.isLeaf() == false && node.getChildCount() >= 0){
			for (Enumeration<?> e = node.children(); e.hasMoreElements();) 
			{
				TreePath n = parent.pathByAddingChild(e.nextElement());
				int cont = searchTree(tree, n, strToFind, occurrence,
						searchIndex, containsStrToFind,refresh);
				if (cont != -1) {
					lastSearchResultIndex = cont;
				}
			}
		}
		if (node.searchResultIndex == -1) 
		{
			node.searchResultIndex = lastSearchResultIndex;
		}
		return lastSearchResultIndex;
	}
	/**
	 * Moves searchIndex one step, collapses the tree for a real move, and renumbers all matches
	 * from the first row. If no node carries the new number, searchIndex goes back to -1. Example:
	 * with three matches and searchIndex 2, Next makes it 3, nothing is selected and it becomes
	 * -1, and the next Next selects match 0.
	 */
	private void search(SearchMethod searchMethod) {
		tfTextToSearch.requestFocus();
		switch (searchMethod)
		{
			case forward:
				searchIndex++;
				break;
			case backward:
				searchIndex--;
				break;
			default:
				break;
		}
		
		if (searchMethod != SearchMethod.highlightOnly)
			collapseAllNodes(tree.tree,1,tree.tree.getRowCount());  
			
		JTree jtree = tree.tree;
	    TreePath tp = jtree.getPathForRow(0);  
		r<Integer> occurrence = new r<Integer>(-1);
		r<Boolean> containsStrToFind = new r<Boolean>(false);
		// Reset on each search so the mixed '|' and '&' dialog can show again, but only once
		// however many nodes are tested.
		mixedSearchMessageShown = false;
		searchTree(jtree,tp,tfTextToSearch.getText(),occurrence,searchIndex,
				containsStrToFind,searchMethod == SearchMethod.highlightOnly);
		// A highlightOnly run never selects a node, so it always ends here with searchIndex -1;
		// typing therefore restarts Next from the first match.
		if (!containsStrToFind.g())
			searchIndex = -1;
		tree.tree.revalidate();
		tree.tree.repaint();
				}
	protected void tfTextToSearchKeyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			search(SearchMethod.forward);
		else
			search(SearchMethod.highlightOnly);
	}
	
	/**
	 *    An ObjectWithField contains its parent and itself and its field
	 */
	public class ObjectWithField {
		/**
		 * Object that owns the value through field, or the list that holds it for list items.
		 */
		Object parentObj;
		Object object;
		/**
		 * Public field the value was read from; null for list items and the root.
		 */
		Field field;
		public ObjectWithField(Object parentObj, Object object,Field field) {
			this.parentObj = parentObj;
			this.object = object;
			this.field = field;
		}
		/**
		 * Label shown in the tree: the field name, else the value's own text, else a fixed
		 * placeholder.
		 */
		public String toString()
		{
			if (field != null) 
				return field.getName();
			else if (object != null)
				return object.toString();
			else return "null1"; 
		}
	}
    /**
     * Shades nodes whose searchResultIndex was set by the last search, which covers matches and
     * their ancestors; other nodes are drawn without an opaque background.
     */
    class MyDefaultTreeCellRenderer extends DefaultTreeCellRenderer {
		public MyDefaultTreeCellRenderer(){
        }
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                      boolean expanded, boolean leaf, int row, boolean hasFocus){
            Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            
            DnDNode node = (DnDNode)value;
            if (node.searchResultIndex != -1){
            	setBackground(Color.lightGray);
            	setOpaque(true);
            }
            else {
            	setBackground(new Color(214,217,223));
            	setOpaque(false);
            }
            
            return c;
        }
    }
	enum SearchMethod {forward,backward,highlightOnly}; 
	protected void btnSearchNextActionPerformed(ActionEvent e) {
		search(SearchMethod.forward);
		
	}
	protected void btnSearchPreviousActionPerformed(ActionEvent e) {
		search(SearchMethod.backward);
		
	}
	protected void btnHelpActionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(parent, strHelp);
		
	}
	/**
	 * Passing each move to the shared ToolTipManager shows the long help tooltip right away. The
	 * 60-second dismiss delay is set on the shared manager, so it applies to every tooltip in the
	 * application.
	 */
	protected void btnHelpMouseMoved(MouseEvent e) {
		ToolTipManager.sharedInstance().mousePressed(e);
		ToolTipManager.sharedInstance().mouseEntered(e);
		ToolTipManager.sharedInstance().setDismissDelay(60000);
		
	}
}
