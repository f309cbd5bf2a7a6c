/*
 * Drag and drop between nodes of a DnDJTree. Starting a drag records the selected paths in the
 * static selection. A drop is accepted only onto a node whose object is an ArrayList held in a
 * REFERENCE-annotated field. Every dragged node's parent field must also be a LIBRARY list of the
 * same element class. The drop then appends a clone of each dragged object to that list. After
 * each export the changeHappened callback fires, and after a MOVE the dragged nodes leave the
 * model.
 */
package za.co.tellalix.tools;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class JTreeTransferHandler extends TransferHandler {
  /**
   * Static, so one callback is shared by every handler; null means nobody is notified.
   */
  public static ChangeHappened changeHappened = null;
  private static LharLogger logger = new LharLogger(JTreeTransferHandler.class);
  protected DefaultTreeModel tree;
  private static final long serialVersionUID = -6851440217837011463L;
  /**
   * Set when a drag starts and read by canImport and importData instead of the transferred data,
   * so both see the latest drag from any handler.
   */
  public static ArrayList<TreePath> selection;

  public JTreeTransferHandler(JTree tree) {

    // Keeps the model cast to DefaultTreeModel; a tree with another model type fails here with
    // ClassCastException.
    this.tree = (DefaultTreeModel) tree.getModel();

  }

  public int getSourceActions(JComponent c) {
    return COPY_OR_MOVE;
  }

  protected Transferable createTransferable(JComponent c) {
    // Only a DnDJTree can start a drag; returning null for any other component tells Swing there
    // is nothing to transfer.
    if (c instanceof DnDJTree) {

      selection = ((DnDJTree) c).getSelection();

      return new DnDTreeList(((DnDJTree) c).getSelection());

    }
    return null;

  }

  protected void exportDone(JComponent c, Transferable t, int action) {
    // Fires with null for each finished export, whatever the action.
    this.fireChangeHappened(null);
    // Only after a MOVE are the dragged nodes taken out of the source model.
    if (action == MOVE) {
      try {
        Object o = t.getTransferData(DnDTreeList.DnDTreeList_FLAVOR);
        ArrayList<TreePath> list = ((DnDTreeList) o).getNodes();
        for (int i = 0; i < list.size(); i++) {

          Object child = list.get(i).getLastPathComponent();

          // Only DnDNode path ends are removed from their parents.
          if (child instanceof DnDNode) {

            tree.removeNodeFromParent((DnDNode) child);
          }

        }

      } catch (UnsupportedFlavorException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  private void fireChangeHappened(Object ob){
    if(changeHappened!=null)
      changeHappened.action(ob);
  }

  @Override
  public boolean canImport(TransferSupport info) {

    // The drop line is shown while dragging even over places that will be refused.
    info.setShowDropLocation(true);

    if (!(info.isDataFlavorSupported(DnDTreeList.DnDTreeList_FLAVOR))) {

      return false;

    }

    else {

      JTree.DropLocation dl = (JTree.DropLocation) info.getDropLocation();
      TreePath dest = dl.getPath();
      // A null path means the pointer is not over any node.
      if (dest == null) {
        return false;
      }

      // Every node is assumed to be a DnDNode holding an ObjectWithField.
      DnDNode destNode = (DnDNode) dest.getLastPathComponent();

      LharObjectTreePanel.ObjectWithField targetOwf = (LharObjectTreePanel.ObjectWithField) destNode
              .getUserObject();
      Object targetOb = targetOwf.object;

      DnDNode sourceNode = null;
      // Every selected node is checked; one that may not be dropped here refuses the whole drop.
      for (int i = 0; i < this.selection.size(); i++) {

        sourceNode = (DnDNode) (this.selection.get(i)).getLastPathComponent();
      
      
      
        LharObjectTreePanel.ObjectWithField sourceOwf = (LharObjectTreePanel.ObjectWithField) sourceNode
                .getUserObject();
      
        // The rules judge the field holding the dragged node's parent list, not the dragged object
        // itself.
        DnDNode sourceParentNode = (DnDNode) sourceNode.getParent();
      
        LharObjectTreePanel.ObjectWithField sourceParentOwf = (LharObjectTreePanel.ObjectWithField) sourceParentNode
                .getUserObject();
      
        Field sourceParentField = sourceParentOwf.field;
        Field targetField = targetOwf.field;
        if(!( targetOb instanceof ArrayList)){
          return false;
        }

        if( sourceParentField!=null && targetField!=null){

          // Element classes of both list fields must match. For example, library and reference
          // lists of the same class pass, while differing classes or a null source class refuse.
          Class sourceElementClass = LharReflection.getArrayListClass(sourceParentOwf.field);
          Class targetElementClass = LharReflection.getArrayListClass( targetOwf.field);

          if(sourceElementClass != null){

            if(!sourceElementClass.equals(targetElementClass))
            {
              return false;
            }
          } else
          {
           return false;
          }
          LharAnnoObjectEditorInfo sourceParentAnno = sourceParentField.getAnnotation(LharAnnoObjectEditorInfo.class);
          // A missing annotation counts as NONE, which never passes the check below.
          LharAnnoObjectEditorInfo.ContainerType containerType = LharAnnoObjectEditorInfo.ContainerType.NONE;
          if(sourceParentAnno != null){
             containerType = sourceParentAnno.containerType();
          }

          // the drop target must be a REFERENCE list
          LharAnnoObjectEditorInfo targetAnno = targetField.getAnnotation(LharAnnoObjectEditorInfo.class);
          boolean targetIsReference = false;
          if(targetAnno != null){
            if(targetAnno.containerType() == LharAnnoObjectEditorInfo.ContainerType.REFERENCE){
               targetIsReference = true;
            }
          }


          boolean accepted = false;

            // Example: a parent field marked LIBRARY dropped on a target marked REFERENCE is
            // accepted; REFERENCE to REFERENCE or LIBRARY to LIBRARY is refused.
            if(targetIsReference &&(containerType == LharAnnoObjectEditorInfo.ContainerType.LIBRARY)){
               accepted = true;
            }

          if(!accepted){
            return false;
          }
        } else {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public boolean importData(TransferSupport info) {

    logger.writeWarning();
    // The rules are checked again so an import cannot skip them.
    if (!canImport(info)) {

      return false;

    }

    Transferable t = info.getTransferable();

    JTree.DropLocation dl = (JTree.DropLocation) info.getDropLocation();
    TreePath dest = dl.getPath();
    DnDNode destNode = (DnDNode) dest.getLastPathComponent();

    try {

      Object o = t.getTransferData(DnDTreeList.DnDTreeList_FLAVOR);
      // Dragged nodes come from the static selection recorded when the drag started.
      ArrayList<TreePath> sel = JTreeTransferHandler.selection;
      for (int i = 0; i < sel.size(); i++) {

        DnDNode sourceNode = (DnDNode) (JTreeTransferHandler.selection.get(i)).getLastPathComponent();
        LharObjectTreePanel.ObjectWithField targetOwf = (LharObjectTreePanel.ObjectWithField) destNode
                .getUserObject();
        LharObjectTreePanel.ObjectWithField sourceOwf = (LharObjectTreePanel.ObjectWithField) sourceNode
                .getUserObject();

        Object targetOb = targetOwf.object;
        Object sourceOb = sourceOwf.object;
        //Add to the Collection.
        ArrayList targetList = (ArrayList) targetOb;
        // Each dragged object must implement LharCloneable, and the list receives the result of
        // clone() rather than the dragged object.
        LharCloneable cloneable = (LharCloneable)sourceOb;
        
        Object copy = cloneable.clone();
        
        // clear the implementation field of the copy and set its library test name
       for(Field f : sourceOb.getClass().getFields()){

        // Runs for each public field of the source named implementation or libraryTestName in any
        // case; the copy's library test name becomes its own toString text.
        if(f.getName().equalsIgnoreCase("implementation")||f.getName().equalsIgnoreCase("libraryTestName")){
          try {
            copy.getClass().getField("implementation").set(copy, null);
            try {
              copy.getClass().getField("libraryTestName").set(copy, copy.toString());
            } catch (Exception e) {
              // the field may be absent
            }

          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
       }
       // Only the backing list changes; this method inserts no node into the tree model.
       targetList.add(copy);
     
     

      }

      return true;

    } catch (UnsupportedFlavorException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;

  }

}
