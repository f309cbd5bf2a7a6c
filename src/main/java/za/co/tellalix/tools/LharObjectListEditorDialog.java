/*
 * Modal dialog that edits the ArrayList held in a reflective field of an owner object. init reads
 * the list through the field and builds a working copy: LharCloneable elements are cloned, and
 * others are rebuilt through a String constructor. Add, Edit, Remove and the move buttons change
 * only that copy, then redraw the JList through autoPopulateList. OK stores the copy into the
 * field in one step, while Cancel hides the dialog without writing the field. Add and Edit both
 * pass objects to LharObjectEditor.configureObject through a Holder and keep whatever it leaves
 * there.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class LharObjectListEditorDialog extends JDialog {
    private LharLogger logger = new LharLogger(LharObjectListEditorDialog.class);
    private final JPanel panelList = new JPanel();
    private final JPanel addRemovePanel = new JPanel();
    Component parent;
    /**
     * Working list the buttons edit; OK stores this list object itself into the field, replacing
     * the owner's list.
     */
    ArrayList cloneObjArrayList = new ArrayList();
    JList list = new JList();
    Field field = null;
    /**
     * List as read from the field; it is used only as the source of the copy.
     */
    private ArrayList originalAl;
    private Object ownerObj;
    private JButton btnOk;
    /**
     * Passed through to LharObjectEditor.configureObject on add and edit.
     */
    private boolean goOneLevelDeep;
    private final JScrollPane scrollPane = new JScrollPane();

    public LharObjectListEditorDialog(JFrame owner, Object objectThatHasList, Field field, boolean goOneLevelDeep) {
        super(owner, true);
        // Only the JFrame-owned variant sets a 371x400 minimum size; the JDialog variant relies on
        // pack alone.
        this.setMinimumSize(new Dimension(371, 400));
        init(owner, objectThatHasList, field, goOneLevelDeep);
    }

    public LharObjectListEditorDialog(JDialog owner, Object objectThatHasList, Field field, boolean goOneLevelDeep) {
        super(owner, true);
        init(owner, objectThatHasList, field, goOneLevelDeep);

    }

    private void init(Component owner, Object objectThatHasList, Field field, boolean goOneLevelDeep) {
        parent = owner;
        this.goOneLevelDeep = goOneLevelDeep;
        this.field = field;
        this.ownerObj = objectThatHasList;
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent winEvt) {
                LharObjectListEditorDialog.this.setVisible(false);
            }
        });
        setBounds(100, 100, 208, 367);
        getContentPane().setLayout(new BorderLayout());
        // The field name is used as the window title.
        setTitle(field.getName());

        panelList.setLayout(new BorderLayout());
        panelList.setBorder(new EmptyBorder(5, 5, 5, 5));

        getContentPane().add(panelList, BorderLayout.CENTER);
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        btnOk = new JButton("OK");
        btnOk.setActionCommand("OK");
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        buttonPane.add(btnOk);
        // Enter triggers OK through the root pane default button.
        getRootPane().setDefaultButton(btnOk);

        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        btnCancel.setActionCommand("Cancel");
        buttonPane.add(btnCancel);

        panelList.add(addRemovePanel, BorderLayout.SOUTH);
        FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
        layout.setHgap(1);
        addRemovePanel.setLayout(layout);
        JButton btnAdd = new JButton("Add");
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });

        JButton btnMoveUp = new JButton("Move Up");
        btnMoveUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMoveUpActionPerformed(evt);
            }
        });

        JButton btnMoveDown = new JButton("Move Down");
        btnMoveDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMoveDownActionPerformed(evt);
            }
        });

        addRemovePanel.add(btnMoveDown);
        addRemovePanel.add(btnMoveUp);
        addRemovePanel.add(btnAdd, BorderLayout.SOUTH);
        JButton btnEdit = new JButton("Edit");
        btnEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEditActionPerformed(evt);
            }
        });

        addRemovePanel.add(btnEdit, BorderLayout.SOUTH);
        JButton btnRemove = new JButton("Remove");
        btnRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRemoveActionPerformed(evt);
            }
        });
        addRemovePanel.add(btnRemove, BorderLayout.SOUTH);
        scrollPane.setMaximumSize(new Dimension(343, 200));
        panelList.add(scrollPane, BorderLayout.CENTER);
        list.setMaximumSize(new Dimension(400, 300));
        scrollPane.setViewportView(list);

        //make a copy of original so when cancel is pressed no damage was done
        try {
            // A failed read is only printed and leaves originalAl null, and the copy loop below
            // then throws out of the constructor.
            originalAl = (ArrayList) field.get(objectThatHasList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList clonedList = new ArrayList();
        for (Object obj : originalAl) {
            if (obj instanceof LharCloneable) {
                clonedList.add(((LharCloneable) obj).clone());
            } else {
                //other objects are copied through a constructor taking their String form
                Object copy = null;
                try {
                    // For example, an Integer 5 is rebuilt through Integer(String) with "5". A
                    // null element throws on getClass inside this try, so it is caught and added
                    // as null.
                    copy = obj.getClass().getConstructor(String.class).newInstance(obj.toString());
                    clonedList.add(copy);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // an element that cannot be copied is kept as it is, so OK does not lose it
                    clonedList.add(obj);
                }
            }
        }
        cloneObjArrayList = clonedList;
        // Shows the copy with the first row selected.
        autoPopulateList(clonedList, 0);

        this.pack();

        setLocationRelativeTo(parent);
        LharGui.addEnterForOkAndEscapeCloseFunctionality(this, this.getRootPane(), btnOk);

        //adding is disabled for reference lists that are not editable
        LharAnnoObjectEditorInfo ann = field.getAnnotation(LharAnnoObjectEditorInfo.class);
        if (ann != null && ann.containerType() == LharAnnoObjectEditorInfo.ContainerType.REFERENCE
                && ann.editType() != LharAnnoObjectEditorInfo.EditType.ENABLE) {
            btnAdd.setEnabled(false);
        }

    }

    protected void btnOkActionPerformed(ActionEvent evt) {
        try {
            // Reflection failures are printed and the dialog still hides, leaving the field
            // unchanged.
            field.set(ownerObj, cloneObjArrayList);
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        }
        this.setVisible(false);
    }

    protected void btnCancelActionPerformed(ActionEvent evt) {
        this.setVisible(false);
    }

    protected void btnEditActionPerformed(ActionEvent evt) {
        // The row is replaced only when configureObject returns true; either way the list is
        // redrawn with the same row selected.
        if (list.getModel().getSize() > 0) {

            Object objToEdit = list.getSelectedValue();
            int selectedIndex = list.getSelectedIndex();

            // The editor may hand back a different object through the Holder, so the list stores
            // refObj.get() rather than objToEdit.
            Holder refObj = new Holder(objToEdit);
            boolean ok = LharObjectEditor.configureObject(this, refObj, goOneLevelDeep);
            if (ok) {
                //remove the edited row from the list
                cloneObjArrayList.remove(selectedIndex);
                //and add new objToEdit object in its place
                cloneObjArrayList.add(selectedIndex, refObj.get());
            }

            autoPopulateList(cloneObjArrayList, selectedIndex);
        }//end of list size > 0
    }

    protected void btnRemoveActionPerformed(ActionEvent evt) {
        if (list.getModel().getSize() > 0 && list.getSelectedIndex() != -1) {//must have a selected item

            Integer selected = list.getSelectedIndex();
            cloneObjArrayList.remove(selected.intValue());
            // get next selected index and update the list
            selected = selected - 1;
            autoPopulateList(cloneObjArrayList, selected);
        }
    }

    protected void btnAddActionPerformed(ActionEvent evt) {
        try {

            Object objToAdd = null;
            // Element type comes from the field's declared generic type, for example Integer for
            // ArrayList<Integer>. A raw ArrayList field fails this cast, and the outer catch
            // prints it.
            Class<?> elementClass = (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            
            Object referenceObject = null;
            try {
                //try the no-argument constructor first, wrapper types are handled below
                referenceObject = (elementClass.getConstructor().newInstance());
                
            } catch (NoSuchMethodException nsmex){
                // Wrapper classes have no no-argument constructor, so the lowercased type name
                // picks a primitive constructor with a zero value. For example, "class
                // java.lang.integer" contains "integer" and gets new Integer(0). A name matching
                // none of these words leaves referenceObject null.
                String typeToString = elementClass.toString().toLowerCase();
                if (typeToString.contains("byte")) {
                    referenceObject = (elementClass.getConstructor(byte.class).newInstance((byte)0));
                } else if (typeToString.contains("short")) {
                    referenceObject = (elementClass.getConstructor(short.class).newInstance((short)0));
                } else if (typeToString.contains("integer")) {
                    referenceObject = (elementClass.getConstructor(int.class).newInstance(0));
                } else if (typeToString.contains("float")) {
                    referenceObject = (elementClass.getConstructor(float.class).newInstance(0f));
                } else if (typeToString.contains("double")) {
                    referenceObject = (elementClass.getConstructor(double.class).newInstance(0d));
                } else if (typeToString.contains("boolean")) {
                    referenceObject = (elementClass.getConstructor(boolean.class).newInstance(Boolean.FALSE));
                } else if (typeToString.contains("char")) {
                    referenceObject = (elementClass.getConstructor(char.class).newInstance((char)0));
                }                
            }

            // A LharCloneable prototype builds the real element through createNew. The field
            // annotation decides its default value or whether its sub-lists start as null.
            if (referenceObject instanceof LharCloneable) {

                Object defaultObj = null;
                boolean initAsNull = false;
                LharAnnoObjectEditorInfo ann = field.getAnnotation(LharAnnoObjectEditorInfo.class);
                if (ann != null) {
                    if (ann.editType() == LharAnnoObjectEditorInfo.EditType.MUST_SHOW_GENERIC_VAL_POPUP) {//getGenericValue from dialog
                        String val = JOptionPane.showInputDialog(parent,
                                "Please Type in a default value (examples: true, false, 401, 4.03d, hello or 01 for bcd string");
                        // Cancelling the input box aborts the add.
                        if (val == null) {
                            return;
                        }
                        defaultObj = LharBatchRunner.tryParse(val);
                    } else if (ann.subListType() == LharAnnoObjectEditorInfo.SubListType.LISTS_MUST_BE_NULL) {
                        initAsNull = true;
                    }
                }
                objToAdd = ((LharCloneable) referenceObject).createNew(defaultObj, initAsNull);                
            } else {
                objToAdd = referenceObject;
            }

            // configureObject may replace the object in the Holder, so refObj.get() is added
            // rather than objToAdd; a false result discards it.
            Holder refObj = new Holder(objToAdd);
            boolean ok = LharObjectEditor.configureObject(this, refObj, goOneLevelDeep);
            if (ok) {
                System.out.println(referenceObject);
                cloneObjArrayList.add(refObj.get());
                // The new row is appended, selected and scrolled into view at the bottom.
                autoPopulateList(cloneObjArrayList, cloneObjArrayList.size() - 1);
                JScrollBar scbar = scrollPane.getVerticalScrollBar();
                scbar.setValue(scbar.getMaximum());

            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole JList from al after every change. A null newIndexToSelect selects row 0,
     * -1 selects nothing, and any other value selects that row.
     */
    private void autoPopulateList(ArrayList al, Integer newIndexToSelect) {
        list.setFixedCellWidth(220);

        if (list.getModel().getSize() > 0) {
            list.removeAll();
        }

        // Copies al into an array in order; each edit calls this method again so the JList matches
        // cloneObjArrayList.
        Object[] newArrayItems = new Object[al.size()];
        int i = 0;
        for (Object obj : al) {
            newArrayItems[i] = obj;
            i++;
        }
        //add to list.
        list.setListData(newArrayItems);
        //re-select the list item which we want
        if (newIndexToSelect == null) {
            list.setSelectedIndex(0);
        } else if (newIndexToSelect != -1) {
            list.setSelectedIndex(newIndexToSelect);
        }
        list.ensureIndexIsVisible(list.getSelectedIndex());
        // pack resizes the dialog to the list's new preferred size each time.
        this.pack();//resize object to fit everything      
    }

    protected void btnMoveUpActionPerformed(ActionEvent evt) {
        int selectedIndex = list.getSelectedIndex();

        // Swaps the selected element with the one above. Selecting row 2 of [a, b, c] gives [a, c,
        // b] with row 1 selected; row 0 or no selection does nothing.
        if (selectedIndex != -1 && selectedIndex > 0) {
            Object movingObj = cloneObjArrayList.get(selectedIndex);
            Object switchingObj = cloneObjArrayList.get(--selectedIndex);
            cloneObjArrayList.set(selectedIndex, movingObj);
            cloneObjArrayList.set(selectedIndex + 1, switchingObj);
            autoPopulateList(cloneObjArrayList, selectedIndex);

        }
    }

    protected void btnMoveDownActionPerformed(ActionEvent evt) {
        int selectedIndex = list.getSelectedIndex();

        // Mirror of move up: the element swaps with the one below, and the last row or no
        // selection does nothing.
        if (selectedIndex != -1 && selectedIndex < cloneObjArrayList.size() - 1) {
            Object movingObj = cloneObjArrayList.get(selectedIndex);
            Object switchingObj = cloneObjArrayList.get(++selectedIndex);
            cloneObjArrayList.set(selectedIndex, movingObj);
            cloneObjArrayList.set(selectedIndex - 1, switchingObj);
            autoPopulateList(cloneObjArrayList, selectedIndex);

        }
    }
}
