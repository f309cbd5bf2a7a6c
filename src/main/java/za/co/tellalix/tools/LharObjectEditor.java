package za.co.tellalix.tools;

import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class LharObjectEditor {

	/**
	 * Create a dialog to edit value represented by valueHolder.
	 * @param owner owner of the new dialog; any other component gives the frame it lies in, if any
	 * @param valueHolder Value to edit.  value will be set if user commits changes
	 * @return true if the user committed changes
	 */
	public static boolean configureObject(Component owner, Holder<Object> valueHolder, boolean readOnly) {
		Object object = valueHolder.get();
		if (object == null) {
			JOptionPane.showMessageDialog(owner, "Object Null");
			return false;
		}

		LharObjectEditorDialog theDialog = null;
		ObjectWithObject objectWithObject = null;
		LharReflection.FieldType fieldType = LharReflection.getFieldType(object);
		if (fieldType == LharReflection.FieldType.List || fieldType == LharReflection.FieldType.Class) {
			if (owner instanceof JFrame)
				theDialog = new LharObjectEditorDialog((JFrame) owner, object, readOnly);
			else if (owner instanceof JDialog)
				theDialog = new LharObjectEditorDialog((JDialog) owner, object, readOnly);
			else
				theDialog = new LharObjectEditorDialog((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, owner), object, readOnly);
		} else if (fieldType == LharReflection.FieldType.Basic) {
			objectWithObject = new ObjectWithObject();
			objectWithObject.value = object;
			if (owner instanceof JFrame)
				theDialog = new LharObjectEditorDialog((JFrame) owner, objectWithObject, readOnly);
			else if (owner instanceof JDialog)
				theDialog = new LharObjectEditorDialog((JDialog) owner, objectWithObject, readOnly);
			else
				theDialog = new LharObjectEditorDialog((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, owner), objectWithObject, readOnly);
		} else {
			JOptionPane.showMessageDialog(owner, "Please edit item in parent tree node.\r\n"
					+ "Double click on parent item.");
			return false;
		}
		theDialog.setVisible(true);
		if (theDialog.dialogResult == JOptionPane.OK_OPTION) {
			if (fieldType == LharReflection.FieldType.Basic) {
				valueHolder.set(objectWithObject.value);
			}
			// For List and Class the holder is not updated; only the return value reports that
			// changes were committed.
			return true;
		}
		return false;
	}

	/**
	 * Creates an object editor to edit the object (which is in fact a field of the containingObject)
	 * @param owner owner of the new dialog
	 * @param containingObject The object that owns the list field
	 * @param valueHolder Receives the list field's value after editing.
	 * @param listField The list field being edited
	 */
	public static void configureListObject(Component owner, Object containingObject, Holder<Object> valueHolder, Field listField, boolean readOnly) {
		LharObjectListEditorDialog theDialog = null;

		if (owner instanceof JFrame)
			theDialog = new LharObjectListEditorDialog((JFrame) owner, containingObject, listField, readOnly);
		else if (owner instanceof JDialog)
			theDialog = new LharObjectListEditorDialog((JDialog) owner, containingObject, listField, readOnly);
		else
			theDialog = new LharObjectListEditorDialog((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, owner), containingObject, listField, readOnly);

		theDialog.setVisible(true);
		try {
			valueHolder.set(listField.get(containingObject));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
