/*
 * Builds a Swing form from the public fields that reflection finds on an object, with one grid row
 * per field: a bold label in column 0 and, in column 1, an editor chosen by field type (text box,
 * spinner, checkbox, radio group, file chooser button, or an edit button for lists and other
 * objects). Each editor sits in a wrapper JPanel named after its field, and getAutoPopPanelByName
 * finds these wrappers later. updateObjectWithValuesFromDialog reads the wrappers back and writes
 * the values into the object, so populateWithObj must have run first. Radio, file and
 * nested-object edits notify the single listener set with addActionListener.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import za.co.tellalix.tools.LharReflection.FieldType;

/**
 * <tt>LharObjectEditorPanel</tt> builds a user interface to edit the public fields of an object.
 * 
 * @remarks This class uses java reflection to find the fields of the edited object and
 * reads the <tt>LharAnnoObjectEditorInfo</tt> annotation to mark fields as read only.
 **/
public class LharObjectEditorPanel extends JPanel implements ActionListener
{
	private LharLogger logger = new LharLogger(LharObjectEditorPanel.class);
	
	/**
	 * Both are set by populateWithObj: classMain lists the fields when values are written back,
	 * and object is the instance that every editor reads and writes.
	 */
	Class classMain = null;
	Object object = null;
	
	private JPanel panelDynamicFieldComponents = new JPanel();
	private Component parent = null;
	public int dialogResult = JOptionPane.CANCEL_OPTION; 
	/**
	 * Passed on to nested editors; when true, list edit buttons are disabled.
	 */
	private boolean goOneLevelDeep = false;
	private final JPanel panelTitle = new JPanel();
	private final JLabel lblTitle = new JLabel("New label");
	/**
	 * Holds one listener only; a second addActionListener call replaces the first.
	 */
	private ActionListener actionListener;
	/**
	 * Gives a one-pixel gap around each grid cell; addEnumField does not apply these insets.
	 */
	private int insetTop = 1;
	private int insetLeft = 1;
	private int insetBottom = 1;
	private int insetRight = 1;
	
	/**
	 * Uses no parent window, edits a fixed string and shows the title.
	 */
	public LharObjectEditorPanel() {
		init(null, "ddd", false, true);
	}
	
	/**
	 * The parent frame is passed on to nested list and object editors.
	 */
	public LharObjectEditorPanel(JFrame parent, Object objSource, boolean goOneLevelDeep, boolean showTitle)
	{
		init(parent, objSource, goOneLevelDeep, showTitle);
	}
	
	public LharObjectEditorPanel(JDialog parent, Object objSource, boolean goOneLevelDeep, boolean showTitle)
	{
		init(parent, objSource, goOneLevelDeep, showTitle);
	}
	
	/**
	 * The title and layout are set before populateWithObj, because populateWithObj adds rows to
	 * panelDynamicFieldComponents.
	 */
	private void init(Component parent, Object objSource, boolean goOneLevelDeep, boolean showTitle) {
		this.parent = parent;
		this.goOneLevelDeep = goOneLevelDeep;
		
		// When the title is off, the panel is hidden but still added.
		if (showTitle == true) {
			if (objSource != null) {
				this.lblTitle.setText(objSource.toString());
			} else {
				this.lblTitle.setText("null");
			}
		} else {
			this.panelTitle.setVisible(false);
		}
		setLayout(new BorderLayout());
		
		add(this.panelTitle, BorderLayout.NORTH);
		this.panelTitle.add(this.lblTitle);
		
		add(this.panelDynamicFieldComponents, BorderLayout.CENTER);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Only columns 0 and 1 are filled. Columns 4 and 5 take any spare width, and rows 3 and 7
		// take any spare height in a ratio of 1 to 3.
		gridBagLayout.columnWidths = new int[] { 10, 10, 10, 10, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0, 1.0 };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 3.0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		this.panelDynamicFieldComponents.setLayout(gridBagLayout);
		
		// objSource must be non-null, because populateWithObj calls getClass() on it.
		populateWithObj(objSource, goOneLevelDeep);
	}

	/**
	 * Turns a field name into label text, for example "maxRetryCount" becomes "max Retry Count"
	 * and then "Max Retry Count".
	 */
	private JLabel addLabel(int pos, String name) {
	
		String newName = splitNameAtCamelCasing(name);
		String nameFormatted = Character.toString(newName.charAt(0)).toUpperCase() + newName.substring(1);
			
		JLabel lbl = new JLabel(nameFormatted);
		GridBagConstraints gbc = new GridBagConstraints();
		lbl.setHorizontalAlignment(JLabel.LEFT);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(this.insetTop, this.insetLeft, this.insetBottom, this.insetRight);
		gbc.gridx = 0;
		gbc.gridy = pos;
		lbl.setHorizontalAlignment(JLabel.TRAILING);
		panelDynamicFieldComponents.add(lbl, gbc);
		lbl.setFont(new Font("Dialog", Font.BOLD, 12));
		return lbl;
	}
	
	/**
	 * The wrapper panel goes into the grid, but the text field is returned so that populateWithObj
	 * can disable or hide the editor itself. The text field must stay component 0, because
	 * updateObjectWithValuesFromDialog reads it from there.
	 */
	private Component addStringField(int pos, String value, String name) {
		JPanel panel = new JPanel();
		panel.setName(name);
		JTextField tf = new JTextField();
		tf.setName(name);
		tf.setColumns(12);
		GridBagConstraints gbc = new GridBagConstraints();
		
		tf.setHorizontalAlignment(JLabel.LEFT);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(this.insetTop, this.insetLeft, this.insetBottom, this.insetRight);
		gbc.gridx = 1;
		gbc.gridy = pos;
		panelDynamicFieldComponents.add(panel, gbc);
		tf.setText(value);
		panel.add(tf);

		return tf;
	}
	
	/**
	 * Shows a read-only label when a field's type could not be resolved. Its wrapper is named
	 * "Null field" whatever the field is called.
	 */
	private Component addNullField(int pos, String value, String name) {
		JPanel panel = new JPanel();
		panel.setName(name);
		JLabel lbl = new JLabel();
		lbl.setName(name);
		GridBagConstraints gbc = new GridBagConstraints();
		
		lbl.setHorizontalAlignment(JLabel.LEFT);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(this.insetTop, this.insetLeft, this.insetBottom, this.insetRight);
		gbc.gridx = 1;
		gbc.gridy = pos;
		this.panelDynamicFieldComponents.add(panel, gbc);
		lbl.setText(value);
		panel.add(lbl);

		return lbl;
	}
	
	private Component addBooleanField(int pos, boolean value, String name) {
		JPanel panel = new JPanel();
		panel.setName(name);
		JCheckBox cbtn = new JCheckBox();
		cbtn.setName(name);
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		cbtn.setHorizontalAlignment(JLabel.RIGHT);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(this.insetTop, this.insetLeft, this.insetBottom, this.insetRight);
		gbc.gridx = 1;
		gbc.gridy = pos;
		panelDynamicFieldComponents.add(panel, gbc);
		cbtn.setSelected(value);
		panel.add(cbtn);

		return cbtn;
	}
	
	/**
	 * The default SpinnerNumberModel has no minimum, a step of 1 and a start of 0. Only the
	 * maximum is capped, at Integer.MAX_VALUE. The value read back is an Integer, which field.set
	 * unboxes for int fields.
	 */
	private Component addIntegerField(int pos, Integer value, String name) {
		JPanel panel = new JPanel();
		panel.setName(name); 
		JSpinner sp = new JSpinner();
		SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel();
		spinnerNumberModel.setMaximum(Integer.MAX_VALUE);
		sp.setModel(spinnerNumberModel);
		sp.setName(name);
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(this.insetTop, this.insetLeft, this.insetBottom, this.insetRight);
		gbc.gridx = 1;
		gbc.gridy = pos;
		panelDynamicFieldComponents.add(panel, gbc);
		
		spinnerNumberModel.setValue(value);
		panel.add(sp);

		return sp;
	}	
	
	/**
	 * The field's value is shown with string concatenation, so 2.5 shows as "2.5" and the fallback
	 * 0 shows as "0.0". The lookup goes through the wrapper's name, so the text field's own name
	 * does not matter.
	 */
	private Component addDoubleField(int pos, double value, String name) {
		JPanel panel = new JPanel();
		panel.setName(name);
		JTextField tf = new JTextField();
		tf.setName("doubleValue");
		tf.setColumns(8);
		GridBagConstraints gbc = new GridBagConstraints();
		
		tf.setHorizontalAlignment(JLabel.LEFT);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(this.insetTop, this.insetLeft, this.insetBottom, this.insetRight);
		gbc.gridx = 1;
		gbc.gridy = pos;
		panelDynamicFieldComponents.add(panel, gbc);
		
		tf.setText(value + "");
		panel.add(tf);

		return tf;
	}
	
	/**
	 * Adds one radio button per constant. A button starts selected when its toString equals
	 * value.toString(). A null value arrives as "", so normally no button is selected. Each button
	 * sends its clicks to this panel's actionPerformed. The wrapper panel is returned, so
	 * read-only and hidden states apply to it rather than to the buttons.
	 */
	private Component addEnumField(int pos, Object[] objArray, Object value, String name) {
		JPanel panel = new JPanel();
		panel.setName(name);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 10;
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridy = pos;
		this.panelDynamicFieldComponents.add(panel, gbc);
		
		ButtonGroup bg = new ButtonGroup();
		
		for(Object obj: objArray)
		{
			JRadioButtonWithTag rb = null;
			if (obj.toString().equals(value.toString()))
			{
				rb = new JRadioButtonWithTag(obj, true);
			}
			else
			{
				rb = new JRadioButtonWithTag(obj, false);
			}
			
			rb.addActionListener(this);
			bg.add(rb);
			panel.add(rb);
		}
		return panel;
	}
	
	/**
	 * The list is read once here and kept in btn.curList. The click handler passes that stored
	 * reference, so replacing the field's list later goes unseen until the rows are rebuilt. A
	 * null list, or a failed read, leaves the button disabled.
	 */
	private Component addArrayListField(int pos, final java.lang.reflect.Field field) {
		JPanel panel = new JPanel();
		panel.setName(field.getName());
		
		Object curList = null;
		
		try {
			curList = field.get(object);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// The JButtonWithTag constructor sets the value's toString as the button text, and
		// setText("...") further down replaces it.
		final JButtonWithTag btn = new JButtonWithTag(field, parent);
		btn.curList = curList;
		btn.addActionListener(new ActionListener() { public void actionPerformed(java.awt.event.ActionEvent e) {
			btnEditArrayListactionPerformed(field, btn.curList); }
		});
		btn.setName("ArrayListEdit");
		btn.setToolTipText("Edit");
		
		GridBagConstraints gbc = new GridBagConstraints();
		btn.setHorizontalAlignment(JLabel.LEFT);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(this.insetTop, this.insetLeft, this.insetBottom, this.insetRight);
		gbc.gridx = 1;
		gbc.gridy = pos;
		panelDynamicFieldComponents.add(panel, gbc);
		btn.setText("...");
		panel.add(btn);
		
		if (curList == null){
			btn.setEnabled(false);
		}else {
			btn.setEnabled(true);
		}

		return btn;
	}
	
	/**
	 * The description label is added before the button so that it stays component 0 of the
	 * wrapper, which btnEditClassActionPerformed updates. The text comes from the value's public
	 * no-argument toReflectString. Any failure, such as a missing method or a result that is not a
	 * String, leaves the label empty.
	 */
	private Component addClassField(int pos, final java.lang.reflect.Field field) {
		JPanel panel = new JPanel();
		panel.setName(field.getName());
		
		Object curValue = null;
		
		try {
			curValue = field.get(object);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		final JButtonWithTag btn = new JButtonWithTag(field, parent);
		btn.addActionListener(new ActionListener() { public void actionPerformed(java.awt.event.ActionEvent e) {
			btnEditClassActionPerformed(field); }
		});
		btn.setName("ClassEdit");
		btn.setToolTipText("Edit");
		
		GridBagConstraints gbc = new GridBagConstraints();
		btn.setHorizontalAlignment(JLabel.LEFT);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(this.insetTop, this.insetLeft, this.insetBottom, this.insetRight);
		gbc.gridx = 1;
		gbc.gridy = pos;
		panelDynamicFieldComponents.add(panel, gbc);
		btn.setText("...");
		
		String simpleDescription = null;
	    
	    if (curValue != null)
	    {
			try {
				String methName = "toReflectString";
				Method method = curValue.getClass().getMethod(methName);
				if (method != null) {
					simpleDescription = (String)method.invoke(curValue);
				}
				
			} catch( Exception ex ) {
			}
	    }
	    
	    JLabel lbl = new JLabel("");
	    if(simpleDescription != null) {
	    	lbl.setText(simpleDescription);
	    }
	    
	    panel.add(lbl);
		panel.add(btn);

		return btn;
	}
	
	/**
	 * The list travels inside a Holder together with the owning object and the field. No change
	 * event is fired here.
	 */
	public void btnEditArrayListactionPerformed(java.lang.reflect.Field field, Object curList) {
		Holder<Object> obj = new Holder<Object>(curList);
		
		LharObjectEditor.configureListObject(parent, object, obj, field, goOneLevelDeep);
	}
	
	/**
	 * Re-reads the field on each click rather than using a value cached when the form was built.
	 * After configureObject returns, the label is refreshed from whatever the holder then
	 * contains, and a change event is always fired.
	 */
	public void btnEditClassActionPerformed(java.lang.reflect.Field field) {
		Object curValue = null;
		
		try {
			curValue = field.get(object);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		Holder<Object> obj = new Holder<Object>(curValue);
		
		LharObjectEditor.configureObject(parent, obj, goOneLevelDeep);
		
		JPanel autoPopPanelByName = getAutoPopPanelByName(field.getName());
		
		String simpleDescription = null;
		
		if (obj.get() != null)
		{
			try {
				String methName = "toReflectString";
				Method method = obj.get().getClass().getMethod(methName);
				if (method != null) {
					simpleDescription = (String)method.invoke(obj.get());
				}
			} catch( Exception ex ) {
			}
		}

		// The description label is the first component of the field panel.
		if(simpleDescription != null  && autoPopPanelByName.getComponent(0) instanceof JLabel) {
			((JLabel)autoPopPanelByName.getComponent(0)).setText(simpleDescription);
		}
		fireChangeOccurred();
	}
	
	/**
	 * An inner class, so its constructor can read the outer panel's object. The text and name
	 * become the field value's toString, or "" when there is no object, the value is null or the
	 * read fails.
	 */
	public class JButtonWithTag extends JButton
	{
		private static final long serialVersionUID = 1L;
		public Field field = null;
		public Object curList = null;
		

		public JButtonWithTag(java.lang.reflect.Field field, Component parent) {
			this.field = field;
			Object value = null;
			
			try {
				if (object != null) {
					value = field.get(object);
				}
			}
			catch (Exception ex)	
			{
			}
			
			String simpleDescription = "";
			if(value != null) {
				simpleDescription = value.toString();
			}
			this.setText(simpleDescription);
			this.setName(simpleDescription);
		}
	}
	
	
	
	/**
	 * The label is component 0 of the wrapper, and updateObjectWithValuesFromDialog reads the path
	 * back from it for Custom fields.
	 */
	private Component addFileField(int pos, String value, String name) {
		JPanel panel = new JPanel();
		panel.setName(name);
		final JLabel lbl = new JLabel(value);
		final JButton btnEdit = new JButton();
		btnEdit.addActionListener(new ActionListener() { public void actionPerformed(java.awt.event.ActionEvent e) {
			btnEditFileActionPerformed(lbl); } });
		btnEdit.setName("FileEdit");
		btnEdit.setToolTipText("Edit");
		
		GridBagConstraints gbc = new GridBagConstraints();
		btnEdit.setHorizontalAlignment(JLabel.LEFT);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(this.insetTop, this.insetLeft, this.insetBottom, this.insetRight);
		gbc.gridx = 1;
		gbc.gridy = pos;
		panelDynamicFieldComponents.add(panel, gbc);
		btnEdit.setText("...");
		panel.add(lbl);
		panel.add(btnEdit);

		return btnEdit;
	}
	
	/**
	 * Starts the chooser at the current path and filters by its extension: for "/data/in.csv", if
	 * getExtension gives "csv", the filter is ".csv". Cancelling leaves the label unchanged and
	 * fires nothing.
	 */
	protected void btnEditFileActionPerformed(JLabel lbl) {
		String extension = LharFile.getExtension(new File(lbl.getText()));
		JFileChooser fc = new JFileChooser();
		
		if (extension != null){
			fc.setFileFilter(new FileNameExtensionFilter("." + extension, extension ));
		}
	    
	    fc.setSelectedFile(new File(lbl.getText()));
	    fc.setDialogTitle("Browse");
	    
		int returnVal = fc.showOpenDialog(this);
		
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            lbl.setText(fc.getSelectedFile().getAbsolutePath());
            fireChangeOccurred();
        }
	}
	
	
	// Move the name field to start of list
	private static void moveNameFieldToStart(java.lang.reflect.Field[] fields) {
		
		// Swaps rather than shifts: [a, b, name, c] becomes [name, b, a, c]. If several fields
		// match, the last one wins. Values are later looked up by name, so the order of a fresh
		// getFields call does not matter.
		int index = -1;
		
		java.lang.reflect.Field nameField = null;
		if (fields.length > 0)
		{
			for (int i=0; i < fields.length; i++)
			{
				java.lang.reflect.Field curField = fields[i];
				if (curField.getName().equals("name"))
				{
					nameField = curField; // Found
					index = i;
				}
			}
			
			if (nameField != null)
			{
				java.lang.reflect.Field curField = fields[0];
				fields[0] = nameField;
				fields[index] = curField;
			}
			
		}
		
	}
	
	
	/**
	 * Puts a space before every uppercase letter except the first character, so "URLPath" becomes
	 * "U R L Path".
	 */
	private String splitNameAtCamelCasing(String name) {
		String result = "";
		for(int i=0; i<name.length() ; i++)
		{
			char currentChar = name.charAt(i);
			if (i > 0 && Character.isUpperCase(currentChar) == true)
			{
				result = result + " ";
			}
			result = result + currentChar;
		}
		return result;
	}
	
	private void populateWithObj(Object objSource, boolean goOneLevelDeep) {
		// Clears the old rows first so that refresh does not add duplicate rows.
		panelDynamicFieldComponents.removeAll();
		
		java.lang.reflect.Field[] allFields = objSource.getClass().getFields();
		
		moveNameFieldToStart(allFields);
		
		classMain = objSource.getClass();
		object = objSource;

		// Use reflection
		int i = 0;
		
		// For each field (field after field)
		for (java.lang.reflect.Field curField: allFields)
		{
			Component fieldAutoPop = null;
			
			Object value = null;
			
			try {
				if (objSource != null)
				{
					value = curField.get(objSource);
				} else {
					value = null;
				}
			} catch (Exception ex ) {
				ex.printStackTrace();
			}
			
			String name = curField.getName();

			FieldType fieldType = LharReflection.getFieldType(curField);
			
			if (fieldType != FieldType.AnnotationXmlTransient)
			{
				JLabel labelAutoPop = addLabel(i, name);
				if (value == null)
				{
					labelAutoPop.setVisible(false);
				}
			}
			
			
			// For Generic fields, the type comes from LharReflection.getArrayListClass1, and a
			// null result selects the null-field editor.
			Class<?> curType = curField.getType();
			if (fieldType == FieldType.Generic)
			{
				// Get the class type inside a generic class.
				curType = LharReflection.getArrayListClass1(objSource, curField);
			}
			
			if (fieldType != FieldType.AnnotationXmlTransient)
			{
				// The order of the checks matters. Custom fields always get the file editor,
				// whatever their declared type.
				if (fieldType == FieldType.Custom)
				{
					
					fieldAutoPop = addFileField(i, (String)value, name);
				}
				else if (curType == null)
				{
					fieldAutoPop = addNullField(i, "Null", "Null field");
				}
				else if (curType == String.class)
				{
					if (value != null)
					{
						fieldAutoPop = addStringField(i, (String)value, name);
					} else {
						fieldAutoPop = addStringField(i, "", name);
					}
				}
				else if (curType == int.class || (curType == Integer.class))
				{
					if (value != null)
					{
						fieldAutoPop = addIntegerField(i, (Integer)value, name);
					} else {
						fieldAutoPop = addIntegerField(i, 0, name);
					}
				}
				else if (curType == double.class || (curType == Double.class))
				{
					if (value != null)
					{
						fieldAutoPop = addDoubleField(i, (Double)value, name);
					} else {
						fieldAutoPop = addDoubleField(i, 0, name);
					}
				}
				else if (curType == boolean.class || (curType == Boolean.class))
				{
					if (value != null)
					{
						fieldAutoPop = addBooleanField(i, (Boolean)value, name);
					} else {
						fieldAutoPop = addBooleanField(i, false, name);
					}
				}
				else if (curType.isEnum())
				{
					Class enumClass = curType;
					Object[] enumOptions = enumClass.getEnumConstants();
					if (value != null)
					{
						fieldAutoPop = addEnumField(i, enumOptions, value, name);
					} else {
						fieldAutoPop = addEnumField(i, enumOptions, "", name);
					}
				}
				else if (curType == ArrayList.class)
				{
					fieldAutoPop = addArrayListField(i, curField);
					
					if (goOneLevelDeep == true) {
						fieldAutoPop.setEnabled(false); // Disable editing if we are already active.
					}
				}
				else
				{
					fieldAutoPop = addClassField(i, curField);
				}
			}
			
			i = i + 1;
			
			if (fieldAutoPop != null)
			{
				// READ_ONLY disables only the returned component. For enums this is the wrapper
				// panel.
				LharAnnoObjectEditorInfo annoInfo = curField.getAnnotation(LharAnnoObjectEditorInfo.class);
				
				if (annoInfo != null && annoInfo.accessType() == LharAnnoObjectEditorInfo.AccessType.READ_ONLY) {
					fieldAutoPop.setEnabled(false);
				}
				
				// A null value hides both the label and the editor, so the row shows nothing.
				if (value == null)
				{
					fieldAutoPop.setVisible(false);
				}
				
			}

		}
	}

	// Write the values shown in the dialog back into the fields of the object
	public void updateObjectWithValuesFromDialog()
	{
		// Requires a previous populateWithObj call, because classMain is null until then. Hidden
		// editors are still read, so a null String field becomes "", a null Boolean becomes false
		// and a null Double becomes 0.0. A null enum stays unchanged, because none of its buttons
		// is selected. List and object fields are not written here.
		Field[] allFields = classMain.getFields();
		
		
		for (Field curField: allFields)
		{
			String name = curField.getName();
			
			FieldType fieldType = LharReflection.getFieldType(curField);
			
			Class curType = curField.getType();
			if (fieldType == FieldType.Generic)
			{
				// Get the class type inside a generic class.
				curType = LharReflection.getArrayListClass1(object, curField);
			}
			
			if (fieldType != FieldType.AnnotationXmlTransient)
			{
				if (fieldType == FieldType.Custom)
				{
					JLabel lbl = (JLabel)getAutoPopPanelByName(name).getComponent(0);
					String newValue = lbl.getText();
					setObject(object, newValue, curField);
				}
				else if (curType == String.class)
				{
					JTextField tf = (JTextField)getAutoPopPanelByName(name).getComponent(0);
					String newValue = tf.getText();
					setObject(object, newValue, curField);
				}
				else if (curType == int.class || (curType == Integer.class))
				{
					JSpinner sp = (JSpinner)getAutoPopPanelByName(name).getComponent(0);
					Object newValue = sp.getModel().getValue();
					setObject(object, newValue, curField);
				}
				else if (curType == double.class || (curType == Double.class))
				{
					JTextField tf = (JTextField)getAutoPopPanelByName(name).getComponent(0);
					Double newValue;
					try
					{
						newValue = Double.parseDouble(tf.getText());
					}
					catch (NumberFormatException e)
					{
						// Text that is not a number, such as an empty box, leaves the field unchanged.
						e.printStackTrace();
						continue;
					}
					setObject(object, newValue, curField);
				}
				else if (curType == boolean.class || (curType == Boolean.class))
				{
					JCheckBox cb = (JCheckBox)getAutoPopPanelByName(name).getComponent(0);
					Boolean newValue = cb.isSelected();
					
					setObject(object, newValue, curField);
				}
				else if (curField.getType().isEnum())
				{
					// Enum.valueOf matches the constant's name(), while the button's name holds
					// its toString. A constant whose toString differs ends in the caught
					// IllegalArgumentException, and the field stays unchanged.
					for(Component obj: getAutoPopPanelByName(name).getComponents())
					{
						JRadioButton rb = (JRadioButton)obj;
						if (rb.isSelected())
						{
							// The radio button name holds the enum constant name.
							String innerValue = obj.getName();
							
							try {
								Enum f = Enum.valueOf((Class)curField.getType(), innerValue);
								setObject(object, f, curField);
							} catch(IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
			}

		}		
					
	}
	
	/**
	 * Keeps the constant as tag and uses its toString as both text and name. The name is what
	 * updateObjectWithValuesFromDialog reads back.
	 */
	public class JRadioButtonWithTag extends JRadioButton
	{
		private static final long serialVersionUID = 1L;
		public Field field = null;
		private Object tag = null;
		

		public JRadioButtonWithTag(Object innerObject, boolean selected) {
			this.tag = innerObject;
			
			String simpleDescription = this.tag.toString();

			
			this.setText(simpleDescription);
			this.setName(simpleDescription);
			this.setSelected(selected); 
			this.setFont(new Font("Dialog", Font.PLAIN, 11));
			this.setBorder(new EmptyBorder(0, 0, 0, 0));
			
		}
	}
				
	/**
	 * Trims and uppercases the text, so " red " looks up RED. Returns null when either argument is
	 * null or no constant matches.
	 */
	public static <T extends Enum<T>> T getEnumFromString(Class<T> enumType, String c) {
		T result= null;
	    if (enumType != null && c != null) {
			try {
				result= Enum.valueOf(enumType, c.trim().toUpperCase());
			} catch(IllegalArgumentException ex) {
			}
	    }
	    return result;
	}


	/**
	 * Searches only the grid's direct children, in order, and returns the first one whose name
	 * matches. Labels from addLabel have no name, so only wrappers match. Returns null when
	 * nothing matches.
	 */
	public JPanel getAutoPopPanelByName(String name) {
		
		Component[] cList = panelDynamicFieldComponents.getComponents();
		for(int i= 0; i < cList.length; i++)
		{
			if (cList[i].getName() != null && cList[i].getName().equals(name))
			{
				return (JPanel)cList[i];
			}
		}
		
		return null;
	}

	/**
	 * field.set unboxes wrapper values for primitive fields. On any failure the trace is printed
	 * and the field is left as it was.
	 */
	public void setObject(Object parent, Object newValue, java.lang.reflect.Field field) {
		try {
			field.set(parent, newValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}
	
	/**
	 * Writes the object's current field values. Editor contents reach the object only after
	 * updateObjectWithValuesFromDialog.
	 */
	public void save(String filename) {
		LharXmlSerializer.save(filename, object);
	}
	
	public void refresh(){
		// Passes true, so after a refresh every list edit button is disabled.
		populateWithObj(object, true);
	}
	
	
	  /**
	   * Fire change occurred.
	   */
	  private void fireChangeOccurred()
	  {
	      // Sends a null event, so the listener must not read its argument.
	      if (actionListener != null)
	      {
	    	  actionListener.actionPerformed(null);
	      }
	  }

	  /**
	   * Sets the listener that is notified when a value changes.
	   * @param actionListener the <code>ActionListener</code> to set
	   */
	  public void addActionListener(ActionListener actionListener)
	  {
		  this.actionListener = actionListener;
	  }

	  
		/**
		 * Radio buttons from addEnumField route here, so picking an enum option notifies the
		 * listener.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
		      fireChangeOccurred();
		}

}
