/*
 * Builds a modal dialog that edits an object's public fields through reflection, one grid row per
 * field, with a capitalised label in column 0 and an editor in column 1. init lays out the panels
 * and buttons and then calls populateWithObj, which picks each editor from the field's
 * LharReflection category and Java type. Strings and doubles get text boxes, ints get spinners,
 * booleans get checkboxes and enums get radio groups. ArrayList and other object fields get "..."
 * buttons that open nested editors through LharObjectEditor. Each editor sits in a small JPanel
 * named after its field, and updateObjectWithValuesFromDialog finds those panels by name to copy
 * values back when OK is pressed.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.lang.reflect.Field;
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
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class LharObjectEditorDialog1 extends JDialog {
	private LharLogger logger = new LharLogger (LharObjectEditorDialog.class);
	Class<?>classMain;
	Object object;
	private JPanel panelDynamicFieldComponents = new JPanel();
	private JPanel panelOkCancelButtons = new JPanel();
	private Component parent = null;
	/**
	 * Only the OK handler changes this from CANCEL_OPTION, so closing the dialog any other way
	 * reports a cancel.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;  // JOptionPane.CANCEL_OPTION,JOptionPane.OK_OPTION
	private JButton btnOk;
	private JButton btnCancel;
	private boolean goOneLevelDeep=false;

	public LharObjectEditorDialog1() {
	}

	/**
	 * Constructor for jframes
	 * @param frame
	 * @param obj
	 * @param goOneLevelDeep
	 */
	public LharObjectEditorDialog1(JFrame frame, Object obj, boolean goOneLevelDeep) {
		// true makes the dialog modal, so showing it blocks until a button hides it.
		super(frame, true);
		init(frame, obj, goOneLevelDeep);
	}

	/**
	 * Constructor for jdialogs
	 * @param jdialog
	 * @param obj
	 * @param goOneLevelDeep
	 */
	public LharObjectEditorDialog1(JDialog jdialog, Object obj, boolean goOneLevelDeep) {
		super(jdialog, true);
		init(jdialog, obj, goOneLevelDeep);
	}

	/**
	 *  populate the dialog with what is in the record
	 * 
	 * @param obj
	 */
	private void init(Component parent,Object obj, boolean goOneLevelDeep) {
		this.parent=parent;
		this.goOneLevelDeep=goOneLevelDeep;
		if (obj != null) {
			setTitle(obj.toString());
		}
		else {
			setTitle("null");
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelDynamicFieldComponents,BorderLayout.CENTER);
		getContentPane().add(panelOkCancelButtons,BorderLayout.SOUTH);
		FlowLayout flowLayout = new FlowLayout( FlowLayout.RIGHT );
		flowLayout.setHgap(0);
		panelOkCancelButtons.setLayout(flowLayout);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Labels use column 0 and editors column 1. Extra width goes to columns 4 and 5 unless a
		// component asks for more weight, as the enum panel does in column 1. Rows beyond the
		// eight listed here get no preset height or weight.
		gridBagLayout.columnWidths = new int[] { 10,10,10,10, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0, 0, 0, 0, 1, 1.0 };
		gridBagLayout.rowWeights = new double[] { 0,0,0,1,0, 0, 0, 3 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 60};
		panelDynamicFieldComponents.setLayout(gridBagLayout);
		//  Construct the OK buton
		btnOk = new JButton("OK");
		btnOk.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnOkActionPerformed(evt);
			}
		});
		panelOkCancelButtons.add(btnOk);
		//  Construct the Cancel buton
		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});
		panelOkCancelButtons.add(btnCancel);
		
		// populateWithObj ends with pack, so it must run before setLocationRelativeTo, which
		// centres the dialog using its packed size.
		populateWithObj(obj, goOneLevelDeep);
		
		this.setLocationRelativeTo(parent);
	    // btnOk is passed to the key helper, so it must already exist at this point.
	    LharGui.addEnterForOkAndEscapeCloseFunctionality (this,this.rootPane, btnOk);

	}
	private JLabel addLabel(int itemIndex, String label) {
		// Upper-cases only the first letter, e.g. "maxCount" becomes "MaxCount"; an empty name
		// would make charAt(0) throw.
		label = Character.toString(label.charAt(0)).toUpperCase() + label.substring(1);
		JLabel fieldLabel = new JLabel(label);
		GridBagConstraints gbc_fieldLabel = new GridBagConstraints();
		fieldLabel.setHorizontalAlignment(SwingConstants.LEFT);
		gbc_fieldLabel.anchor = GridBagConstraints.EAST;
		gbc_fieldLabel.insets = new Insets(10, 5, 5, 5); //top,left,bottom,right
		gbc_fieldLabel.gridx = 0;
		gbc_fieldLabel.gridy = itemIndex;
		// TRAILING replaces the LEFT alignment set above, and the EAST anchor pushes the label
		// against the editor column.
		fieldLabel.setHorizontalAlignment(JLabel.TRAILING);
		panelDynamicFieldComponents.add(fieldLabel, gbc_fieldLabel);
		return fieldLabel;		
	}
	private Component addStringField(int itemIndex, String val, String name) {
		JPanel jpan = new JPanel();
		// The wrapper panel carries the field name so getAutoPopPanelByName can find it. The text
		// box must be the wrapper's first child, because the write-back reads component 0.
		jpan.setName(name);

		JTextField autoFieldStringTextField = new JTextField();
		autoFieldStringTextField.setName(name);
		autoFieldStringTextField.setColumns(12);
		GridBagConstraints gbc_autoFieldStringTextField = new GridBagConstraints();
		autoFieldStringTextField.setHorizontalAlignment(SwingConstants.LEFT);
		gbc_autoFieldStringTextField.anchor = GridBagConstraints.WEST;
		gbc_autoFieldStringTextField.insets = new Insets(10, 5, 5, 5);
		gbc_autoFieldStringTextField.gridx = 1;
		gbc_autoFieldStringTextField.gridy = itemIndex;
		// The grid constraints are applied to the wrapper panel, not to the text box inside it.
		panelDynamicFieldComponents.add(jpan, gbc_autoFieldStringTextField);

		autoFieldStringTextField.setText(val);
		jpan.add(autoFieldStringTextField);
		return autoFieldStringTextField;		
	}
	/**
	 * Used when no type can be resolved for a generic field. The caller passes the fixed name
	 * "Null field", so this row is never found by the field's own name.
	 */
	private Component addNullField(int itemIndex, String val, String name) {
		JPanel jpan = new JPanel();
		jpan.setName(name);

		JLabel nullField = new JLabel();
		nullField.setName(name);

		GridBagConstraints gbcNullField = new GridBagConstraints();
		nullField.setHorizontalAlignment(SwingConstants.LEFT);
		gbcNullField.anchor = GridBagConstraints.WEST;
		gbcNullField.insets = new Insets(10, 5, 5, 5);
		gbcNullField.gridx = 1;
		gbcNullField.gridy = itemIndex;
		panelDynamicFieldComponents.add(jpan, gbcNullField);

		nullField.setText(val);
		jpan.add(nullField);
		return nullField;		
	}

	private Component addBooleanField(int itemIndex, boolean val, String name) {
		JPanel jpan = new JPanel();
		jpan.setName(name);

		JCheckBox autoFieldCheckBox = new JCheckBox();
		autoFieldCheckBox.setName(name);
		GridBagConstraints gbc_autoFieldCheckBox = new GridBagConstraints();
		autoFieldCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc_autoFieldCheckBox.anchor = GridBagConstraints.WEST;
		gbc_autoFieldCheckBox.insets = new Insets(10, 5, 5, 5);
		gbc_autoFieldCheckBox.gridx = 1;
		gbc_autoFieldCheckBox.gridy = itemIndex;
		panelDynamicFieldComponents.add(jpan, gbc_autoFieldCheckBox);

		autoFieldCheckBox.setSelected(val);
		jpan.add(autoFieldCheckBox);
		return autoFieldCheckBox;		
	}
	private Component addIntegerField(int itemIndex, Integer val, String name) {
		JPanel jpan = new JPanel();
		jpan.setName(name);

		JSpinner autoFieldIntegerSpinnerField = new JSpinner();

		// A default SpinnerNumberModel has no minimum, so only the maximum is capped here and
		// negative values are allowed.
		SpinnerNumberModel spm = new SpinnerNumberModel();
		spm.setMaximum(Integer.MAX_VALUE);
		autoFieldIntegerSpinnerField.setModel(spm);
		autoFieldIntegerSpinnerField.setName(name);

		GridBagConstraints gbc_autoFieldIntegerField = new GridBagConstraints();
		gbc_autoFieldIntegerField.anchor = GridBagConstraints.WEST;
		gbc_autoFieldIntegerField.insets = new Insets(10, 5, 5, 5);
		gbc_autoFieldIntegerField.gridx = 1;
		gbc_autoFieldIntegerField.gridy = itemIndex;
		panelDynamicFieldComponents.add(jpan, gbc_autoFieldIntegerField);

		// val arrives boxed from the caller and is 0 when the field was null.
		spm.setValue(val);
		jpan.add(autoFieldIntegerSpinnerField);
		return autoFieldIntegerSpinnerField;		
	}

	private Component addDoubleField(int itemIndex, double val, String name) {
		JPanel jpan = new JPanel();
		jpan.setName(name);

		JTextField autoFieldStringTextField = new JTextField();
		// Only the wrapper panel's name is used for lookup, so the text box's own name does not
		// affect the write-back.
		autoFieldStringTextField.setName("doubleValue");
		autoFieldStringTextField.setColumns(8);
		GridBagConstraints gbc_autoFieldStringTextField = new GridBagConstraints();
		autoFieldStringTextField.setHorizontalAlignment(SwingConstants.LEFT);
		gbc_autoFieldStringTextField.anchor = GridBagConstraints.WEST;
		gbc_autoFieldStringTextField.insets = new Insets(10, 5, 5, 5);
		gbc_autoFieldStringTextField.gridx = 1;
		gbc_autoFieldStringTextField.gridy = itemIndex;
		panelDynamicFieldComponents.add(jpan, gbc_autoFieldStringTextField);

		// Uses Java's double formatting, e.g. 2.5 shows as "2.5" and 1e10 as "1.0E10", and
		// Double.valueOf reads both back to the same value.
		autoFieldStringTextField.setText(val +"");
		jpan.add(autoFieldStringTextField);
		return autoFieldStringTextField;		
	}

	private Component addEnumField(int itemIndex, Object[] constantValues, Object dbValue, String name) {
		JPanel jpan = new JPanel();
		jpan.setName(name);

		GridBagConstraints gbc_autoFieldEnumCombo = new GridBagConstraints();
		// This gives column 1 a weight of 130 against 1 each for columns 4 and 5, so once an enum
		// row exists nearly all extra width goes to the editor column.
		gbc_autoFieldEnumCombo.weightx=130;
		gbc_autoFieldEnumCombo.anchor = GridBagConstraints.WEST;
		gbc_autoFieldEnumCombo.insets = new Insets(10, 5, 5, 5);
		gbc_autoFieldEnumCombo.gridx = 1;
		gbc_autoFieldEnumCombo.gridy = itemIndex;
		panelDynamicFieldComponents.add(jpan, gbc_autoFieldEnumCombo);	

		ButtonGroup group = new ButtonGroup();
		for (Object enumType : constantValues) {
			JRadioButtonWithTag jRadioButton;
			// Matching is by toString. When the field was null the caller passes "", which no enum
			// constant name equals, so no button starts selected. The radio buttons are the
			// wrapper's only children, and the write-back relies on that when it loops over every
			// component.
			if (enumType.toString().equals(dbValue.toString())){
				jRadioButton = new JRadioButtonWithTag(enumType,true);
			}
			else {
				jRadioButton = new JRadioButtonWithTag(enumType,false);
			}
			group.add(jRadioButton);
			jpan.add(jRadioButton);
		}
		return jpan;
	}

	/**
	 * Opens the editor for a list field
	 * @param field
	 * @param curList
	 */
	public void btnEditArrayListactionPerformed(Field field,Object curList) {
		// curList is the value captured when the row was built, not a fresh read of the field.
		r<Object> listHolder = new r<Object>(curList);
		
		LharObjectEditor.configureListObject(this, this.object,listHolder,field, goOneLevelDeep);
	}
	/**
	 * Opens the editor for an object held in a field
	 * @param field
	 */
	public  void btnEditClassActionPerformed(Field field) {
		Object curObj=null;
		try {
			// Reads the field at click time, so the nested editor gets the current value. If the
			// read fails, curObj stays null and only the stack trace is printed.
			curObj = field.get(this.object);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		LharObjectEditor.configureObject(this, new r(curObj), this.goOneLevelDeep);
	}

	private Component addArrayListField(int itemIndex, Field field) {
		JPanel jpan = new JPanel();
		jpan.setName(field.getName());
		Object curList = null;
		try {
			// The field is read once here; the button keeps this value in curList and passes it on
			// every click.
			curList = field.get(object);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The JButtonWithTag constructor uses the field's value as the button's text and name, but
		// both are replaced below by "..." and "ArrayListEdit".
		final	JButtonWithTag jbtnEdit1 = new JButtonWithTag(field, parent);
		jbtnEdit1.curList = curList;
		jbtnEdit1.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnEditArrayListactionPerformed(field,jbtnEdit1.curList);
			}
		});
		
		jbtnEdit1.setName("ArrayListEdit");
		jbtnEdit1.setToolTipText("Edit");


		GridBagConstraints gbc_autoFieldArryList = new GridBagConstraints();
		jbtnEdit1.setHorizontalAlignment(SwingConstants.LEFT);
		gbc_autoFieldArryList.anchor = GridBagConstraints.WEST;
		gbc_autoFieldArryList.insets = new Insets(10, 5, 5, 5);
		gbc_autoFieldArryList.gridx = 1;
		gbc_autoFieldArryList.gridy = itemIndex;
		panelDynamicFieldComponents.add(jpan, gbc_autoFieldArryList);

		jbtnEdit1.setText("...");
		jpan.add(jbtnEdit1);
		// A null list leaves the button disabled, so no list editor can be opened for it.
		if (curList!=null) {
			jbtnEdit1.setEnabled(true);
		}
		else {
			jbtnEdit1.setEnabled(false);
		}
		return jbtnEdit1;

	}
	private Component addClassField(int itemIndex, Field f) {
		JPanel jpan = new JPanel();
		jpan.setName(f.getName());
		Object curObj = null;
		try {
			curObj = f.get(object);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The text and name set by the constructor are replaced below by "..." and "ClassEdit".
		// Clicking re-reads the field through btnEditClassActionPerformed.
		final	JButtonWithTag jbtnEdit1 = new JButtonWithTag(f, parent);
		jbtnEdit1.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnEditClassActionPerformed(f);
			}
		});
		
		jbtnEdit1.setName("ClassEdit");
		jbtnEdit1.setToolTipText("Edit");


		GridBagConstraints gbc_autoFieldClass = new GridBagConstraints();
		jbtnEdit1.setHorizontalAlignment(SwingConstants.LEFT);
		gbc_autoFieldClass.anchor = GridBagConstraints.WEST;
		gbc_autoFieldClass.insets = new Insets(10, 5, 5, 5);
		gbc_autoFieldClass.gridx = 1;
		gbc_autoFieldClass.gridy = itemIndex;
		panelDynamicFieldComponents.add(jpan, gbc_autoFieldClass);

		jbtnEdit1.setText("...");
		jpan.add(jbtnEdit1);

		return jbtnEdit1;		
	}
	private Component addFileField(int itemIndex, String val, String name) {
		JPanel jpan = new JPanel();
		jpan.setName(name);
		// The label holds the path text. It is added to the wrapper before the button, so the
		// write-back finds it as component 0.
		final JLabel lbl =  new JLabel(val);
		

		final	JButton jbtnEdit1 = new JButton();
		jbtnEdit1.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnEditFileActionPerformed(lbl);
			}
		});
		
		jbtnEdit1.setName("FileEdit");
		jbtnEdit1.setToolTipText("Edit");


		GridBagConstraints gbc_autoFieldFile = new GridBagConstraints();
		jbtnEdit1.setHorizontalAlignment(SwingConstants.LEFT);
		gbc_autoFieldFile.anchor = GridBagConstraints.WEST;
		gbc_autoFieldFile.insets = new Insets(10, 5, 5, 5);
		gbc_autoFieldFile.gridx = 1;
		gbc_autoFieldFile.gridy = itemIndex;
		panelDynamicFieldComponents.add(jpan, gbc_autoFieldFile);

		jbtnEdit1.setText("...");
		jpan.add(lbl);
		jpan.add(jbtnEdit1);

		return jbtnEdit1;		
	}


	protected void btnEditFileActionPerformed(JLabel lbl) {
		//  Get extension of old file
		String ext = LharFile.getExtension(new File(lbl.getText()));
		
		// The filter is built from the extension of the current path, and the chooser starts at
		// that path. The label changes only if the user approves a file.
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileNameExtensionFilter("."+ext, ext));
		fc.setSelectedFile(new File(lbl.getText()));
		fc.setDialogTitle("Browse");
		int returnValue = fc.showOpenDialog(this);// Show the file chooser
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			//if something was selected, then show its path:
			lbl.setText(fc.getSelectedFile().getAbsolutePath());

		}
		
	}
	/**
	 * Button tied to a Field. Its constructor reads that field from the enclosing dialog's object
	 * and uses empty text when the object is null, the value is null or the read fails.
	 */
	public class JButtonWithTag extends JButton {
		public Field field = null;
		public Object curList=null;
		public JButtonWithTag(Field field,Component parent) {
			this.field = field;
			Object value=null;
			try {
				if (object != null) {
					value = field.get(object);
				}
			} catch (Exception e1) {
			}
			
			String name = "";
			if (value != null)
				name = value.toString();
			setText(name);
			setName(name);
		}

		private static final long serialVersionUID = 1L;

	}
	/**
	 * Radio button that keeps the enum constant it stands for. Its text and component name are the
	 * constant's toString, and the write-back passes that name to Enum.valueOf.
	 */
	public class JRadioButtonWithTag extends JRadioButton{
		public Field field = null;
		private Object tag;
		public JRadioButtonWithTag(Object tag,boolean isSeleted) {
			this.tag =tag;
			String name = this.tag.toString();
			setText(name);
			setName(name);
			this.setSelected(isSeleted);
		}
		private static final long serialVersionUID = 1L;
	}
	protected void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
		// Values are written into the object before the result is set and the dialog is hidden.
		updateObjectWithValuesFromDialog();
		dialogResult = JOptionPane.OK_OPTION;

		this.setVisible(false);
	}

	protected void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
		this.setVisible(false);
	}

	/**
	 * Moves the field called 'name' to the start of the array
	 * @param fields
	 */
	private static void moveNameFieldToStart(Field[] fields) {
		//  Find the 'name' field if named at all
		Field nameField  =null; // keeps track of the name field
		// Swaps the fields rather than shifting them and changes the array in place, e.g. [id,
		// size, name] becomes [name, size, id]. If more than one field is called "name", the last
		// one found is moved.
		int namePos = -1; // keeps track for swapping
		if (fields.length >0) {
			for (int i = 0; i < fields.length; i++) {
				Field f1 = fields[i];
				if (f1.getName().equals("name")) {
					nameField = f1;
					namePos = i;
				}
			}
			if (nameField !=null) {
				//Switch with first
				Field firstField = fields[0];
				fields[0] =nameField;
				fields[namePos] = firstField;
			}
		}
	}
	public void populateWithObj(Object obj, boolean isReadOnly) {


		// obj must not be null, since getClass is called on it before the null check inside the
		// loop.
		Field[] flds = obj.getClass().getFields();
		// The reordered array sets only the row order; the write-back looks editors up by name, so
		// it does not depend on this order.
		moveNameFieldToStart(flds);
		classMain = obj.getClass();
		this.object = obj;
		// pos is the grid row. It advances once per field, skipped fields included, so each
		// field's row equals its index in flds.
		int pos = 0;
		for (Field field : flds) {
			Component autoField = null;
			Object curVal =null;
			try {
				if (obj != null) {
					curVal = field.get(obj);
				}
				else {
					curVal = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String fieldName = field.getName();
			LharReflection.FieldType fieldType = LharReflection.getFieldType(field);
			if (fieldType == LharReflection.FieldType.AnnotationXmlTransient) {
				//  Skipped fields still take up a row
				pos++;
				continue;
			}
			JLabel fieldLabel = addLabel(pos, fieldName);

			// A null value hides both the label and the editor below, but the empty wrapper panel
			// keeps its row.
			if (curVal==null) {
				fieldLabel.setVisible(false);
			}
			Class<?> fieldClass = field.getType();

			if (fieldType == LharReflection.FieldType.Generic) {
				//  Determine with what types of object are defined in the Generics
				fieldClass = LharReflection.getArrayListClass1(obj, field);
			}
			// Custom values are cast to String, so such a field must hold a String or null.
			if(fieldType == LharReflection.FieldType.Custom) {
				autoField = addFileField(pos, (String) curVal, fieldName);
			}
			else if (fieldClass == null) {
				autoField = addNullField(pos, "Null", "Null field"); //   There is no type are defined in the Generics
			}
			else if (fieldClass == String.class) {
				if(curVal !=null) {
					autoField = addStringField(pos, (String)curVal, fieldName);
				}
				else {
					// A null String is shown as an empty box, so pressing OK writes "" into that
					// field.
					autoField = addStringField(pos, "", fieldName);				}
			}
			else if (fieldClass == int.class|| fieldClass == Integer.class) {
				if(curVal !=null) {
					autoField = addIntegerField(pos, (Integer)curVal, fieldName);
				}
				else {
					// A null Integer is shown as 0 in the spinner, and pressing OK writes that 0
					// into the field.
					autoField = addIntegerField(pos, 0, fieldName);				}
			}
			else if (fieldClass == double.class || fieldClass == Double.class) {
				if(curVal !=null) {
					autoField = addDoubleField(pos, (Double)curVal, fieldName);
				}
				else {
					autoField = addDoubleField(pos, 0.0d, fieldName);				}

			}
			else if (fieldClass == boolean.class || fieldClass == Boolean.class) {
				if(curVal !=null) {
					autoField = addBooleanField(pos, (Boolean)curVal, fieldName);
				}
				else {
					autoField = addBooleanField(pos, false, fieldName);				}

			}
			else if (fieldClass.isEnum()) {
				Object[] constants = fieldClass.getEnumConstants();
				if(curVal !=null) {
					autoField = addEnumField(pos, constants, curVal,fieldName);
				}
				else {
					autoField = addEnumField(pos, constants, "",fieldName);
				}
			}
			else if (fieldClass ==ArrayList.class){
				autoField = addArrayListField(pos,field);	
				if (isReadOnly) {
					autoField.setEnabled(false); //  Disable arraylists in read only mode
				}
			}
			else {
				// Any other type, including collections other than ArrayList, gets a button that
				// opens a nested object editor.
				autoField = addClassField(pos,field);	
			}
			pos++;
			if (autoField!=null) {
				LharAnnoObjectEditorInfo lharAnnoObjectEditorInfo =field.getAnnotation(LharAnnoObjectEditorInfo.class);
				if (lharAnnoObjectEditorInfo!=null) {
					// A READ_ONLY annotation only disables the editor. The write-back does not
					// check the annotation, so the shown value is still set on OK.
					if (lharAnnoObjectEditorInfo.accessType() ==  LharAnnoObjectEditorInfo.AccessType.READ_ONLY) {
						autoField.setEnabled(false); //  Disable read only fields
					}	
				
				}
				if (curVal ==null) {
					autoField.setVisible(false);
				}
			}
		}
		// Sizes the dialog to the rows just added.
		pack();

	}

	/**
	 *  Writes the values shown in the dialog back into the object's fields
	 */
	public void updateObjectWithValuesFromDialog() {

		// Walks the class's public fields in their natural order and finds each editor by field
		// name. ArrayList and other object fields match no branch below, so only their nested
		// editors change them.
		for (Field field : classMain.getFields()) {
			String fieldName = field.getName();
			LharReflection.FieldType fieldType = LharReflection.getFieldType(field);
			Class<?> type = field.getType();

			if (fieldType == LharReflection.FieldType.Generic) {
				//  Determine with what types of object are defined in the Generics
				type = LharReflection.getArrayListClass1(object, field);

			}
			// Transient fields were given no editor, so they are skipped before any panel lookup.
			if (fieldType == LharReflection.FieldType.AnnotationXmlTransient) {
				continue;
			}
			if(fieldType ==  LharReflection.FieldType.Custom) {
				JLabel lbl = (JLabel)getAutoPopPanelByName(fieldName).getComponent(0);

				setObject(object, lbl.getText(),field);
			}
			else if (type == String.class) {
				JTextField tf = (JTextField)getAutoPopPanelByName(fieldName).getComponent(0);
				setObject(object, tf.getText(),field);
			}
			else  if (type == int.class|| type == Integer.class) {
				JSpinner spinner = (JSpinner)getAutoPopPanelByName(fieldName).getComponent(0);
				// The spinner model holds an Integer, which is set directly into the field.
				Object v = spinner.getModel().getValue();
				setObject(object, v,field);
			}
			else  if (type == double.class || type == Double.class) {
				JTextField tf = (JTextField)getAutoPopPanelByName(fieldName).getComponent(0);
				double dv;
				try {
					dv = Double.valueOf(tf.getText());
				} catch (NumberFormatException e) {
					// Text that is not a number, such as an empty box, leaves the field unchanged.
					e.printStackTrace();
					continue;
				}

				setObject(object, dv,field);
			}

			else  if (type == boolean.class|| type == Boolean.class) {
				JCheckBox  jchk = (JCheckBox)getAutoPopPanelByName(fieldName).getComponent(0);
				Boolean val; 
				if (jchk.isSelected()) {
					val = true;
				}
				else {
					val =false;
				}
				setObject(object, val,field);
			}
			// Enum
			else if (field.getType().isEnum()){
				// Only a selected button is applied, so with none selected the field keeps its
				// value. Enum.valueOf needs the constant's declared name: if toString returns
				// something else, the IllegalArgumentException is printed and the field is
				// unchanged.
				for (Component cmp : getAutoPopPanelByName(fieldName).getComponents()) {
					JRadioButton jb = (JRadioButton)cmp;
					if (jb.isSelected()) {
						String name = cmp.getName();
						Object constant = null;
						try {
							constant = Enum.valueOf((Class<Enum>) field.getType(), name);
							setObject(object, constant,field);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					} 
				}
			}
		}


	}
	public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
		if( c != null && string != null ) {
			try {
				// Trims and upper-cases before the lookup, e.g. " red " is looked up as "RED". A
				// missing constant or a null argument returns null.
				return Enum.valueOf(c,string.trim().toUpperCase());
			} catch(IllegalArgumentException ex) {
			}
		}
		return null;
	}

	/**
	 * Get panel with specific name
	 * 
	 * @param panelName
	 * @return
	 */
	public JPanel getAutoPopPanelByName (String panelName) {

		// Returns the first direct child of the field panel whose name matches, or null. Labels
		// are never named, so the null check skips them and only wrapper panels can match.
		Component[] comps = panelDynamicFieldComponents.getComponents();


		for (int i=0;i<comps.length;i++) {
			if (comps[i].getName() != null) {
				if (comps[i].getName().equals (panelName)) {
					return (JPanel)comps[i];
				}
			}
		}
		return null;
	}

	/**
	 * Set an Object's value 
	 * 
	 * @param obj
	 * @param val
	 * @param f
	 */
	public void setObject(Object obj, Object val, Field f) {
		try {
			// Field.set unboxes where needed, e.g. an Integer into an int field. Any failure, such
			// as a type mismatch, is printed and the field keeps its old value.
			f.set(obj, val);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	public void save(String fileName) {
		try {
			// Serialises the edited object. Exceptions are printed and not rethrown.
			LharXmlSerializer.save(fileName, object);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
