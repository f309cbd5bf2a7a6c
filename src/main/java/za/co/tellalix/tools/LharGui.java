/*
 * Swing helpers for centring a component over a frame, finding and selecting a JTree node by name,
 * building file filters, wiring Enter and Escape on dialogs, scrolling a text area and collecting
 * nested components. The tree searches walk children depth first, expanding rows as they go and
 * counting them in a shared Holder<Integer>, so the counter tracks the row of the node being
 * visited. Dotted paths are node names joined with ".", the form getFullPathToNode produces.
 */
package za.co.tellalix.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class LharGui 
{
	private static LharLogger logger = new LharLogger(LharGui.class);
	
	/**
	 * Aligns the component's centre with the frame's centre in screen coordinates: a 400x300 frame
	 * at (100,50) and a 200x100 component give (100+200-100, 50+150-50) = (200,150).
	 */
	public static void centerDialog(JFrame frame, JComponent component)
	{
		Point parentLocation = frame.getLocation();
		
		int width  = (frame.getWidth() /2)	- (component.getWidth() / 2)	+ parentLocation.x;
		int height = (frame.getHeight() /2) - (component.getHeight() / 2)	+ parentLocation.y;
				
		component.setLocation(width, height);
		component.setVisible(true);
	}

	/**
	 * path must begin with the root's name, e.g. "Root.A.B", since currentPath is seeded with it;
	 * rowCounter starts at 0 for the root's row.
	 */
	public static void ExpandNode(JTree jTreeLeft, TreeNode parentNode, String path) 
	{
		Holder<Integer> rowCounter 	= new Holder<Integer>(0);
		Holder<String> currentPath 	= new Holder<String>("");
		String previousPath = parentNode.toString() + ".";
		currentPath.set(previousPath);
		logger.writeInfo(path);
		recurseTreeToExapandNode(jTreeLeft, parentNode, rowCounter, path, currentPath, previousPath);
	}

	/**
	 * currentPath holds the dotted prefix of the node being visited, extended when a child has
	 * children and trimmed by one segment when leaving a node with children. A true result stops
	 * every enclosing loop at once.
	 */
	public static Boolean recurseTreeToExapandNode(JTree jTreeLeft, TreeNode parentNode, Holder<Integer> rowCounter, String path, Holder<String> currentPath, String previousPath) 
	{
		for(int counter = 0; counter < parentNode.getChildCount(); counter++)
		{
			TreeNode node = parentNode.getChildAt(counter);
			// Expanding before counting makes this node's children appear as rows, so rowCounter
			// keeps pace with the visible row numbers.
			jTreeLeft.expandRow(rowCounter.get());						
			int index = 1 + rowCounter.get();				
			rowCounter.set(index);		
			String checkCurrentPath = currentPath.get();		
			String expandToPath = checkCurrentPath + node.toString();			
			
			if(path.equals(expandToPath))
			{						
				jTreeLeft.scrollRowToVisible(rowCounter.get());
				
				int row = rowCounter.get();
				// rowCounter counts the root as row 0, and a hidden root shifts every row up by
				// one.
				if(!jTreeLeft.isRootVisible())
				{
					row = row - 1;
				}
				jTreeLeft.getPathForRow(row);
				jTreeLeft.setSelectionRow(row);
				return true;
			}
			if(node.getChildCount() != 0)
			{
				currentPath.set(expandToPath + ".");
			}
			if(recurseTreeToExapandNode(jTreeLeft, node, rowCounter, path, currentPath, previousPath))
			{
				return true;
			}			
		}
		
		// Drops the trailing "." and the last segment: "Root.A.B." becomes "Root.A.", while
		// "Root." has no other dot and stays "Root.".
		if(parentNode.getChildCount() > 0)
		{
			String oldValue = currentPath.get();
			int endIndex = oldValue.length() - 1;
			String newValue = oldValue.substring(0, endIndex);	
			int lastIndexOf = newValue.lastIndexOf(".");
			if(lastIndexOf == -1)
			{
				newValue = newValue + ".";
			}
			else
			{
				newValue = newValue.substring(0, lastIndexOf) + ".";	
			}
			currentPath.set(newValue);		
		}
		
		return false;
	}

	/**
	 * Matches a node by its own name only. The first pass starts previousPath as "", so a match
	 * counts only where the parent's name contains pathSplitToken; if nothing matches, a second
	 * pass from row 0 selects the first node named path anywhere.
	 */
	public static void ExpandNode(JTree jTreeLeft, TreeNode parentNode, String pathSplitToken, String path) 
	{
		Holder<Integer> rowCounter = new Holder<Integer>(0);
		Boolean isFound = recurseTreeToExapandNode(jTreeLeft, parentNode, rowCounter, pathSplitToken, path, "");
		
		if(!isFound)
		{
			rowCounter.set(0);
			isFound = recurseTreeToExapandNode(jTreeLeft, parentNode, rowCounter, pathSplitToken, path, null);
		}
	}

	public static Boolean recurseTreeToExapandNode(JTree jTreeLeft, TreeNode parentNode,
			Holder<Integer> rowCounter, String pathSplitToken, String path, String previousPath)
	{
		for(int counter = 0; counter < parentNode.getChildCount(); counter++)
		{
			TreeNode node = parentNode.getChildAt(counter);
			jTreeLeft.expandRow(rowCounter.get());						
			int index = 1 + rowCounter.get();				
			rowCounter.set(index);
			
			// A null previousPath marks the second pass, where any node may match.
			boolean isPreviousToCheck = previousPath != null;
			boolean isPreviousFound = false; 
			if(isPreviousToCheck)
			{
				isPreviousFound = previousPath.indexOf(pathSplitToken) != -1;
			}			
			
			if(!isPreviousToCheck || isPreviousFound)
			{		
				if(node.toString().equals(path))
				{						
					jTreeLeft.scrollRowToVisible(rowCounter.get());
					
					int row = rowCounter.get();
					if(!jTreeLeft.isRootVisible())
					{
						row = row - 1;
					}
					jTreeLeft.getPathForRow(row);
					
					jTreeLeft.setSelectionRow(row);
					
					return true;
				}
			}
			
			// In the second pass nodeName stays null, so the null reaches every depth.
			String nodeName = null;
			if(previousPath != null)
			{
				// The node's children get its name as the name of their parent.
				nodeName = node.toString();
			}
			
			if(recurseTreeToExapandNode(jTreeLeft, node, rowCounter, pathSplitToken, path, nodeName))
			{
				return true;
			}			
		}
		return false;
	}

	/**
	 * Root, A, B gives "Root.A.B"; the trailing-dot check removes the separator added after the
	 * last name, and a null node gives "".
	 */
	public static String getFullPathToNode(DefaultMutableTreeNode currentSelectedNode) 
	{
		if(currentSelectedNode == null)
		{
			return "";
		}
		
		String path = "";
		TreeNode[] nodes = currentSelectedNode.getPath();
		for(int counter = 0; counter < nodes.length; counter++)
		{
			path = path + nodes[counter].toString() + ".";
		}
		if(path.endsWith("."))
		{
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/**
	 * Names are compared with case kept, so ".jpg" and ".JPG" pass but ".Jpg" does not; folders
	 * always pass.
	 */
	public static FileFilter createJpegFileFilter(String description) 
	{
		String[] extensions = new String[]{".jpg",".JPG"};
		
		return createFileFilter(extensions, description);
	}
	
	public static FileFilter createSingleFileFilter(String description) 
	{
		String[] extensions = new String[]{".xml"};
		
		return createFileFilter(extensions, description);
	}

	/**
	 * The name is lowercased before comparing, so only lowercase extensions can match: {".xml"}
	 * accepts "A.XML", but {".XML"} accepts nothing.
	 */
	public static FilenameFilter createFileNameFilter(final String[] extensions)
	{
		FilenameFilter filter = new FilenameFilter() 
		{
		    public boolean accept(File f, String name) 
		    {
		            for(int counter = 0; counter < extensions.length; counter++)
		            {
		                if( name.toLowerCase().endsWith(extensions[counter]))
		                {
		                	return true;
		                }
		            }
		         return false;
		    }
		};
		
		return filter;
	}

	/**
	 * Folders are checked after the extensions so a chooser can still open them.
	 */
	public static FileFilter createFileFilter(final String[] extensions,
			final String description) 
	{		
		FileFilter fileFilter = new FileFilter()
		{
			public boolean accept(File file) 
			{
				if(file == null)
				{
					return false;
				}
				
				if(file.getName() == null)
				{
					return false;
				}
				
				for(int counter = 0; counter < extensions.length; counter++)
				{
					if(file.getName().endsWith(extensions[counter]))
					{
						return true;
					}
				}
				// Folders are always shown
				if (file.isDirectory()) 
				{
					return true;
				}
				return false;
			}
				
			public String getDescription() 
			{
				return description;
			}
		};
		
		return fileFilter;
	}
	
	/**
	 * Enter triggers okButton only when container is a JRootPane; Escape hides window without
	 * disposing it, for any container type.
	 */
	public static void addEnterForOkAndEscapeCloseFunctionality(final Component window, JComponent container, JButton okButton) 
	{
		if(container instanceof JRootPane)
		{
			JRootPane rootPane = (JRootPane)container;
			rootPane.setDefaultButton(okButton);
		}
		container.registerKeyboardAction(new ActionListener() 
		{
		    public void actionPerformed(ActionEvent e)
		    {
		       window.setVisible(false);
		    }
		},
		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	public static void scrollToEnd(JTextArea textArea) 
	{
		try 
		{
			// getLineCount is at least 1, so this is valid even for empty text.
			textArea.setCaretPosition(textArea.getLineStartOffset(textArea.getLineCount()-1));
		}
		catch (BadLocationException e) 
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Lists every descendant depth first, each parent before its children; c itself is left out.
	 */
	public static List<Component> getAllComponents(final Container c) 
	{ 
	    Component[] comps = c.getComponents(); 
	    List<Component> compList = new ArrayList<Component>();
	    for (Component comp : comps) 
	    { 
	        compList.add(comp);
	        if (comp instanceof Container) 
	        {
	        	compList.addAll(getAllComponents((Container) comp)); 
	        }
	    } 
	    
	    return compList;
	}  
}
