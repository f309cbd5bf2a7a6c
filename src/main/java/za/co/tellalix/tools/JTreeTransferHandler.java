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

/**
 * Drag and drop for DnDJTree nodes that hold LharObjectTreePanel.ObjectWithField; a drop adds
 * clones of the dragged objects to the target ArrayList.
 */
public class JTreeTransferHandler extends TransferHandler {
  /**
   * Static, so one listener serves every handler; it is called at the end of every export.
   */
  public static ChangeHappened changeHappened = null;
  private static LharLogger logger = new LharLogger(JTreeTransferHandler.class);
  protected DefaultTreeModel tree;
  private static final long serialVersionUID = -6851440217837011463L;
  /**
   * Set in createTransferable and static, so canImport and importData in any handler read the
   * paths of the last drag.
   */
  public static ArrayList<TreePath> selection;

  public JTreeTransferHandler(JTree tree) {

    this.tree = (DefaultTreeModel) tree.getModel();

  }

  public int getSourceActions(JComponent c) {
    return COPY_OR_MOVE;
  }

  protected Transferable createTransferable(JComponent c) {
    if (c instanceof DnDJTree) {

      // canImport and importData read this, so it must be set before the drag starts.
      selection = ((DnDJTree) c).getSelection();

      return new DnDTreeList(((DnDJTree) c).getSelection());

    }
    // Any other component gives no transferable, so no drag starts from it.
    return null;

  }

  protected void exportDone(JComponent c, Transferable t, int action) {
    // The listener is called before any node is removed, whatever the action.
    this.fireChangeHappend(null);
    // Only after a MOVE are the dragged nodes taken out of the source model.
    if (action == MOVE) {
      try {
        Object o = t.getTransferData(DnDTreeList.DnDTreeList_FLAVOR);
        ArrayList<TreePath> list = ((DnDTreeList) o).getNodes();
        for (int i = 0; i < list.size(); i++) {

          Object child = list.get(i).getLastPathComponent();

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
  
  private void fireChangeHappend(Object ob){
    if(changeHappened!=null)
      changeHappened.action(ob);
  }

  @Override
  public boolean canImport(TransferSupport info) {

    // The drop line is shown even when the drop is refused.
    info.setShowDropLocation(true);

    if (!(info.isDataFlavorSupported(DnDTreeList.DnDTreeList_FLAVOR))) {

      return false;

    }

    else {

      JTree.DropLocation dl = (JTree.DropLocation) info.getDropLocation();
      TreePath dest = dl.getPath();
      if (dest == null) {
        return false;
      }

      DnDNode limitedDest = (DnDNode) dest.getLastPathComponent();
      DnDNode destParent = (DnDNode) limitedDest.getParent();

      LharObjectTreePanel.ObjectWithField targetOwf = (LharObjectTreePanel.ObjectWithField) limitedDest
              .getUserObject();
      Object targetOb = targetOwf.object;

      DnDNode sourceDND = null;
      Object source = null;
      // Every selected node is checked; one that may not be dropped here refuses the whole drop.
      for (int i = 0; i < this.selection.size(); i++) {

        sourceDND = (DnDNode) (this.selection.get(i)).getLastPathComponent();
      
      
      
        LharObjectTreePanel.ObjectWithField sourceOwf = (LharObjectTreePanel.ObjectWithField) sourceDND
                .getUserObject();
      
        source = sourceOwf.object;
      
      
      
        DnDNode sourceParnetDND = (DnDNode) sourceDND.getParent();
      
        LharObjectTreePanel.ObjectWithField sourceParnetFeildOwf = (LharObjectTreePanel.ObjectWithField) sourceParnetDND
                .getUserObject();
      
        Object sourceParentField = sourceParnetFeildOwf.object;
      
        // targetParentAnnotatedField holds the field of the dragged node's parent, and
        // sourceAnnotatedField the field of the drop target.
        Field targetParentAnnotatedField = sourceParnetFeildOwf.field;
        Field sourceAnnotatedField = targetOwf.field;
        // The drop target's object must itself be an ArrayList.
        if(!( targetOb instanceof ArrayList)){
          return false;
        }

        if( targetParentAnnotatedField!=null && sourceAnnotatedField!=null){

          String s1 = targetParentAnnotatedField.getName();
          String s2 = sourceAnnotatedField.getName();

          // Both element types must be known and equal.
          Class targetcls = LharReflection.getArrayListClass(sourceParnetFeildOwf.field);
          Class sourcecls = LharReflection.getArrayListClass( targetOwf.field);

          if(targetcls != null){

            if(!targetcls.equals(sourcecls))
            {
              return false;
            }
          } else
          {
           return false;
          }
          LharAnnoObjectEditorInfo anno = targetParentAnnotatedField.getAnnotation(LharAnnoObjectEditorInfo.class);
          LharAnnoObjectEditorInfo.ContainerType containerType = LharAnnoObjectEditorInfo.ContainerType.NONE;
          if(anno != null){
             containerType = anno.containerType();
          }

          // only a REFERENCE list may be dropped onto a LIBRARY list
          LharAnnoObjectEditorInfo anno2 = sourceAnnotatedField.getAnnotation(LharAnnoObjectEditorInfo.class);
          boolean hasTheLHARobjectViewerAnnotationObjectBeingDragged = false;
          if(anno2 != null){
            if(anno2.containerType() == LharAnnoObjectEditorInfo.ContainerType.REFERENCE){
               hasTheLHARobjectViewerAnnotationObjectBeingDragged = true;
            }
          }


          boolean b =false;

            // A drop is accepted only when the dragged node's parent field is LIBRARY and the drop
            // target's field is REFERENCE.
            if(hasTheLHARobjectViewerAnnotationObjectBeingDragged &&(containerType == LharAnnoObjectEditorInfo.ContainerType.LIBRARY)){
               b = true;
            }

          if(!(b)){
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
    if (!canImport(info)) {

      return false;

    }

    Transferable t = info.getTransferable();

    JTree.DropLocation dl = (JTree.DropLocation) info.getDropLocation();
    TreePath dest = dl.getPath();
    DnDNode ssdest = (DnDNode) dest.getLastPathComponent();

    int index = 1;

    try {

      Object o = t.getTransferData(DnDTreeList.DnDTreeList_FLAVOR);
      ArrayList<TreePath> list = ((DnDTreeList) o).getNodes();

      ArrayList<TreePath> sel = JTreeTransferHandler.selection;

      ((JTree.DropLocation) info.getDropLocation()).getPath();
      // Goes over the static selection, not the list in the transferable.
      for (int i = 0; i < sel.size(); i++) {

        Object child = null;

        DnDNode sourceDND = null;
        sourceDND = (DnDNode) (JTreeTransferHandler.selection.get(i)).getLastPathComponent();
        LharObjectTreePanel.ObjectWithField targetOwf = (LharObjectTreePanel.ObjectWithField) ssdest
                .getUserObject();
        LharObjectTreePanel.ObjectWithField sourceOwf = (LharObjectTreePanel.ObjectWithField) sourceDND
                .getUserObject();

        Object targetOb = targetOwf.object;
        Object sourceOb = sourceOwf.object;
        //Add to the Collection.
        ArrayList c = (ArrayList) targetOb;
        // Every dragged object must be LharCloneable; the clone is added and the original is left
        // where it is.
        LharCloneable clone = ((LharCloneable)sourceOb);
        
        Object cloneAgain = clone.clone();
        
        // clear the implementation field of the copy and set its library test name
       for(Field f : sourceOb.getClass().getFields()){

        // If either public field exists, the copy's implementation is cleared and then
        // libraryTestName is set from the copy's toString(), so that text comes from the cleared
        // copy.
        if(f.getName().equalsIgnoreCase("implementation")||f.getName().equalsIgnoreCase("libraryTestName")){
          try {
            cloneAgain.getClass().getField("implementation").set(cloneAgain, null);
            try {
              cloneAgain.getClass().getField("libraryTestName").set(cloneAgain, cloneAgain.toString());
            } catch (Exception e) {
              // the field may be absent
            }

          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
       }
       // The list is changed directly; no tree model event is fired here.
       c.add(cloneAgain);
     
     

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
