/*
 * Modal editor dialog that places an LharObjectEditorPanel for the given object in the centre,
 * with a right-aligned OK/Cancel row below it. OK asks the panel to write its edited values back
 * into the object, records JOptionPane.OK_OPTION in dialogResult and hides the dialog. Cancel only
 * hides it, leaving the CANCEL_OPTION default. Both constructors make the dialog modal, so showing
 * it blocks until a button hides it, and dialogResult then tells which button was pressed.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LharObjectEditorDialog extends JDialog {
	private LharLogger logger = new LharLogger (LharObjectEditorDialog.class);
	Class<?>classMain;
	Object object;
	private JPanel panelOkCancelButtons = new JPanel();
	private Component parent = null;
	/**
	 * Starts as CANCEL_OPTION so that closing the dialog any way other than OK reports a cancel;
	 * only the OK handler changes it.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;  // JOptionPane.CANCEL_OPTION,JOptionPane.OK_OPTION
	private JButton btnOk;
	private JButton btnCancel;
	private boolean goOneLevelDeep=false;
	private LharObjectEditorPanel lharObjectEditorPanel;
	public MyChangeListener changeListener;

	public LharObjectEditorDialog() {
	}

	/**
	 * Constructor for jframes
	 * @param frame
	 * @param obj
	 * @param goOneLevelDeep
	 */
	public LharObjectEditorDialog(JFrame frame, Object obj, boolean goOneLevelDeep) {
		// The second argument true makes the dialog modal.
		super(frame, true);
		init(frame, obj, goOneLevelDeep);
	}

	/**
	 * Constructor for jdialogs
	 * @param jdialog
	 * @param obj
	 * @param goOneLevelDeep
	 */
	public LharObjectEditorDialog(JDialog jdialog, Object obj, boolean goOneLevelDeep) {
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
		// The panel is created for a JFrame or JDialog parent, or for none, which the JFrame
		// constructor may be given.
		if (parent == null || parent instanceof JFrame) {
			lharObjectEditorPanel = new LharObjectEditorPanel((JFrame)parent, obj, goOneLevelDeep,false);
		}
		else if (parent instanceof JDialog){
			lharObjectEditorPanel = new LharObjectEditorPanel((JDialog)parent, obj, goOneLevelDeep,false);
		}
		getContentPane().add(lharObjectEditorPanel,BorderLayout.CENTER);
		getContentPane().add(panelOkCancelButtons,BorderLayout.SOUTH);
		FlowLayout flowLayout = new FlowLayout( FlowLayout.RIGHT );
		flowLayout.setHgap(0);
		panelOkCancelButtons.setLayout(flowLayout);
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
		// The OK button is passed to the key helper, so it must already be built at this point.
		LharGui.addEnterForOkAndEscapeCloseFunctionality (this,this.rootPane, btnOk);

		// pack sizes the dialog to its contents first, so setLocationRelativeTo can centre that
		// final size over the parent; a null parent centres it on the screen.
		this.pack();
		this.setLocationRelativeTo(parent);

	}
	protected void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
		// The panel writes its values into the object before the result is set, so the object is
		// already updated by the time a caller sees OK_OPTION.
		lharObjectEditorPanel.updateObjectWithValuesFromDialog();
		dialogResult = JOptionPane.OK_OPTION;

		this.setVisible(false);
	}

	protected void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
		this.setVisible(false);
	}


}
