/*
 * Edits an enum-valued property through a combo box: each time a value is set, the box is emptied
 * and refilled with every constant of that value's enum type, and then the base editor selects the
 * value.
 */
package za.co.tellalix.tools;

import com.l2fprod.common.beans.editor.ComboBoxPropertyEditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JComboBox;

public class EnumComboBoxPropertyEditor extends ComboBoxPropertyEditor {
  

  public EnumComboBoxPropertyEditor() {
    
   
  }
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  @Override
  public void setValue(Object value) {
    final JComboBox editor = (JComboBox) this.editor;
   
    editor.removeAllItems();
    // A null value, such as an unset property, has no enum type to list.
    if(editor.getItemCount()== 0 && value != null){
      try {
        Class<? extends Enum> enumClass=(Class<? extends Enum>)value.getClass();
        Method valuesMethod = enumClass.getMethod("values");
        // Every enum has a public static values() method, so it is invoked with a null target and
        // returns all constants in declaration order.
        Object enums = valuesMethod.invoke(null);
        @SuppressWarnings("unchecked")
        Enum <?>[] enumArray = (Enum<?>[]) enums;
        this.setAvailableValues(enumArray);
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        
      }
    }
    super.setValue(value);
   
  }
  
}
