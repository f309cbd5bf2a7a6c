/*
 * Sorts classes and fields into FieldType categories and reads the element type or runtime class
 * of list fields. The Class overload looks at the type alone. The Field overload first applies
 * annotation, name and modifier rules and then the same type mapping, and the Object overload uses
 * the runtime class. The first rule that matches wins.
 */
package za.co.tellalix.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlTransient;

public class LharReflection
{
	/**
	 * Gives the first type argument of the declared type, e.g. ArrayList<String> gives
	 * String.class. List<String> also passes the check, and other fields give null.
	 */
	public static Class<?> getArrayListClass(Field field)
	{
		if(field.getType().isAssignableFrom(ArrayList.class))
		{
			return (Class)   ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
		}
		return null;
	}
	
	/**
	 * Gives the runtime class of the field's current value, not its element type; a null value or
	 * a failed read gives null.
	 */
	public static Class<?> getArrayListClass1(Object instance, Field field )
	{
		try
		{
			Object arrayList=field.get(instance);
			if(arrayList == null)
			{
				return null;
			}
			return arrayList.getClass();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;		
	}
	
	public static FieldType getFieldType(Object obj)
	{
		return getFieldType(obj.getClass());
	}
	
	/**
	 * Null is None and Object is Generic. String, int, double and boolean, primitive or boxed, are
	 * Basic. Enums are Enum, ArrayList and its subclasses are List, and all else, such as long or
	 * LinkedList, is Class.
	 */
	public static FieldType getFieldType(Class<?> cls)
	{
		if(cls == null)
		{
			return FieldType.None;
		}
		if(cls.getName().equals(Object.class.getTypeName()))
		{
			return FieldType.Generic;
		}
		if(cls == String.class)
		{
			return FieldType.Basic;
		}
		if(cls == int.class || cls ==Integer.class)
		{
			return FieldType.Basic;
		}
		else if(cls == double.class || cls == Double.class)
		{
			return FieldType.Basic;
		}
		else if(cls == boolean.class || cls == Boolean.class)
		{
			return FieldType.Basic;
		}
		else if(cls.isEnum())
		{
			return FieldType.Enum;
		}
		else
		{
			if(ArrayList.class.isAssignableFrom(cls))
			{
				return FieldType.List;
			}
			return FieldType.Class;
		}		
	}
	
	/**
	 * A FILE edit type gives Custom even on final fields. The CASE_INSENSITIVE_ORDER name rule
	 * catches String's static final comparator before the final rule. Static non-final fields are
	 * not excluded.
	 */
	public static FieldType getFieldType(Field field)
	{
		LharAnnoObjectEditorInfo fileInfo = null;
		if(field == null)
		{
			return FieldType.None;
		}
		
		fileInfo = field.getAnnotation(LharAnnoObjectEditorInfo.class);
		if(fileInfo!=null  && fileInfo.editType() == LharAnnoObjectEditorInfo.EditType.FILE)
		{
			return FieldType.Custom;
		}
		
		
		if(field.getName().startsWith("CASE_INSENSITIVE_ORDER"))
		{
			return FieldType.None;
		}
		
		if(field.getAnnotation(XmlTransient.class) != null)
		{
			return FieldType.AnnotationXmlTransient;
		}
		
		if(Modifier.isFinal(field.getModifiers()))
		{
			return FieldType.AnnotationXmlTransient;
		}
		
		if(field.getType() == String.class)
		{
			return FieldType.Basic;
		}
		if(field.getType() == int.class || field.getType() ==Integer.class)
		{
			return FieldType.Basic;
		}
		else if(field.getType() == double.class || field.getType() == Double.class)
		{
			return FieldType.Basic;
		}
		else if(field.getType() == boolean.class || field.getType() == Boolean.class)
		{
			return FieldType.Basic;
		}
		else if(field.getType().isEnum())
		{
			return FieldType.Enum;
		}
		else if(field.getType().getName().equals(Object.class.getTypeName()))
		{
			return FieldType.Generic;
		}
		else
		{
			if(ArrayList.class.isAssignableFrom(field.getType()))
			{
				return FieldType.List;
			}
			return FieldType.Class;
		}		
	}
	
	public static enum FieldType
	{
		Basic,
		Enum,
		Class,
		List,
		None,
		AnnotationXmlTransient,
		Generic,
		Custom
	}
}
