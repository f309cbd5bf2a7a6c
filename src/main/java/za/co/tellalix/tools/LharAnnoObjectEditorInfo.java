/*
 * Field annotation kept at run time for reflection, with four settings that each default to NONE.
 * The transfer handler reads containerType to allow copies from LIBRARY lists into REFERENCE
 * lists.
 */
package za.co.tellalix.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LharAnnoObjectEditorInfo {

  // Mark fields with this annotation to guide the object editor tree

	enum AccessType {
		READ_ONLY, NONE
	}

	enum EditType {
		MUST_SHOW_GENERIC_VAL_POPUP, FILE, ENABLE, NONE
	}

	enum SubListType {
		LISTS_MUST_BE_NULL, NONE
	}

	/**
	 * LIBRARY marks a list that drags may copy from, and REFERENCE marks one that may receive
	 * those copies.
	 */
	enum ContainerType {
		LIBRARY, REFERENCE, NONE
	}

	SubListType subListType() default SubListType.NONE;

	ContainerType containerType() default ContainerType.NONE;

	EditType editType() default EditType.NONE;

	AccessType accessType() default AccessType.NONE;

}
