package za.co.tellalix.tools;

import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertyEditorRegistry;
import com.l2fprod.common.propertysheet.PropertySheet;
import com.l2fprod.common.propertysheet.PropertySheetPanel;
import com.l2fprod.common.propertysheet.PropertySheetTable;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.SimpleBeanInfo;

public class PropertyEditorPanel extends PropertySheetPanel
{
	/**
	 * Writes edits back to the object shown now; setObject replaces it, so an edit never reaches an
	 * object shown before.
	 */
	private PropertyChangeListener objectWriter;

	public PropertyEditorPanel()
	{
		super();
		setMode(PropertySheet.VIEW_AS_FLAT_LIST);
		setToolBarVisible(false);
		setDescriptionVisible(false);
		// The shared registry is set first, because the cast on the next line needs a
		// PropertyEditorRegistry.
		getTable().setEditorFactory(PropertyEditorRegistry.INSTANCE);
		PropertyEditorRegistry editorFactory = (PropertyEditorRegistry) getTable().getEditorFactory();
		// Only Enum itself is registered; enum types reach this editor through the registry's
		// superclass fallback.
		editorFactory.registerEditor(Enum.class, new EnumComboBoxPropertyEditor());
	}

	public PropertyEditorPanel(PropertySheetTable table)
	{
		super(table);
	}

	public void setObject(final Object obj)
	{
		// Detached first, so reading the new object's values is not written into the old one.
		if (objectWriter != null)
		{
			removePropertySheetChangeListener(objectWriter);
		}
		BeanInfo beanInfo = new SimpleBeanInfo();
		try
		{
			beanInfo = Introspector.getBeanInfo(obj.getClass());
		}
		catch (IntrospectionException e1)
		{
			e1.printStackTrace();
		}
		setBeanInfo(beanInfo);
		// Skip the bean's class property, wherever it sorts
		Property p[] = new Property[beanInfo.getPropertyDescriptors().length - 1];
		Property all[] = getProperties();
		for (int i = 0, j = 0; i < all.length && j < p.length; i++)
		{
			if (!"class".equals(all[i].getName()))
			{
				p[j++] = all[i];
			}
		}
		setProperties(p);

		p = getProperties();
		for (int i = 0, len = p.length; i < len; i++)
		{
			try
			{
				// Values are loaded from obj; a property that fails to read keeps no value and is
				// skipped silently.
				p[i].readFromObject(obj);
			}
			catch (Exception e)
			{
			}
		}

		objectWriter = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// The event source is the edited Property, and its new value is written straight
				// back to obj.
				Property property = (Property) evt.getSource();
				property.writeToObject(obj);
			}
		};
		addPropertySheetChangeListener(objectWriter);
	}

}
