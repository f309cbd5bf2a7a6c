/*
 * Shows a near full-screen modal dialog with the Test Library tree on the left, the user designed
 * tests tree on the right and a scrolling error panel below them. init reads the four Holder
 * values into working fields and builds both tree panels from them. It also registers this dialog
 * as the change listener of both trees and of JTreeTransferHandler, so each reported change
 * re-runs verification. Verification asks the supplied TestVerifierListerner, rebuilds the error
 * panel from its messages and moves the split divider. OK writes the working objects back into the
 * Holders and sets dialogResult only when verification passes.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public class LharObjectLibraryReferencerDialog extends JDialog implements ChangeHappened {

	/**
	 * Becomes OK_OPTION only in the OK handler after verification passes; Cancel leaves it at
	 * CANCEL_OPTION.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;

	private final JPanel contentPanel = new JPanel();
	private JSplitPane splitPaneTop;
	private JSplitPane splitPane;
	private LharObjectTreePanel libraryTreePane;
	private LharObjectTreePanel testDescriptorPane;

	/**
	 * Caller-owned holders: init reads their values and the OK handler writes the working values
	 * back into them.
	 */
	Holder<Object> refParentOfLeftObject;
	Holder<Object> refLeftObject;
	Holder<Object> refParentRightObject;
	Holder<Object> refRightObject;
	/**
	 * Working references handed to the tree panels; these same objects are what OK stores back
	 * into the holders.
	 */
	private Object parentOfLeftObject;
	private Object parentRightObject;
	private Object leftObject;
	private Object rightObject;
	private JButton btnOk;
	private JPanel panelLeft;
	private JPanel panelTop;
	private JLabel lblLeft;
	private JPanel panelRight;
	private JPanel paneBottomMsg;
	private JPanel panelRightTop;
	private JLabel lblRight;
	/**
	 * Supplies both the pass or fail result and the error lines shown in the bottom panel.
	 */
	private TestVerifierListerner testVerifyClassObj;
	public JScrollPane scrollPane;

	private JButton btnRefresh;

	/**
	 * Validation callback: verify decides whether OK may save, and getErrorMessage is read after
	 * every verification to fill the message panel.
	 */
	public interface TestVerifierListerner {
		public Boolean verify();

		public List<String> getErrorMessage();
	}

	public LharObjectLibraryReferencerDialog(Frame owner, boolean modal, String title, Holder<Object> refParentOfLeftObject,
			Holder<Object> leftObject, Holder<Object> refParentRightObject, Holder<Object> rightObject, TestVerifierListerner testVerifyClassObj) {
		super(owner, true);

		init(owner, refParentOfLeftObject, leftObject, refParentRightObject, rightObject, testVerifyClassObj);
		setTitle(title);

	}

	private void init(Component owner, Holder<Object> refParentOfLeftObject, Holder<Object> refLeftObject, Holder<Object> refParentRightObject,
			Holder<Object> refRightObject, TestVerifierListerner testVerifyClassObj) {
		this.refParentOfLeftObject = refParentOfLeftObject;
		this.refLeftObject = refLeftObject;
		this.refParentRightObject = refParentRightObject;
		this.refRightObject = refRightObject;
		this.testVerifyClassObj = testVerifyClassObj;

		Object parentOfLeftObject = refParentOfLeftObject.get();
		Object leftObject = refLeftObject.get();
		Object parentRightObject = refParentRightObject.get();
		Object rightObject = refRightObject.get();

		this.parentOfLeftObject = parentOfLeftObject;
		this.leftObject = leftObject;
		this.parentRightObject = parentRightObject;
		this.rightObject = rightObject;

		// scale the dialog according to the screen resolution
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());
		
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		// The dialog takes the full screen width and the height less 35 pixels, so a 1920x1080
		// screen gives 1920x1045.
		int scrnWidth = (int) tk.getScreenSize().getWidth();
		int scrnHeight = (int) tk.getScreenSize().getHeight();

		this.setSize(scrnWidth, scrnHeight - 35);
		this.setPreferredSize(new Dimension(scrnWidth, scrnHeight - 35));
		getContentPane().add(contentPanel, BorderLayout.SOUTH);
		JPanel buttonPane = new JPanel();

		// bottom stuff
		JPanel errorPanel = new JPanel();
		errorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		getContentPane().add(errorPanel, BorderLayout.SOUTH);

		JButton errButton = new JButton("error");
		errorPanel.add(new JLabel("Error: "));
		errorPanel.add(errButton);

		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		btnRefresh = new JButton("Refresh");
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRefreshActionPerformed(e);
			}
		});

		btnOk = new JButton("OK");
		btnOk.setActionCommand("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOkActionPerformed(e);
			}
		});
		
		buttonPane.add(btnRefresh);
		buttonPane.add(btnOk);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancelActionPerformed(e);
			}
		});
		buttonPane.add(cancelButton);
		// Finds the public ArrayList field of the parent whose current value equals the left
		// object, so the tree panel knows which field holds it. If several match, the last one
		// wins. leftField stays null when the parent is null or nothing matches. A null field
		// value throws on equals; that is caught and printed, and the scan goes on.
		Field leftField = null;
		if (parentOfLeftObject != null) {
			for (Field tField : parentOfLeftObject.getClass().getFields()) {
				try {
					Class<?> fieldType = tField.getType();
					if (ArrayList.class.isAssignableFrom(fieldType)) {
						if (tField.get(parentOfLeftObject).equals(leftObject)) {
							leftField = tField;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Same scan for the right side.
		Field rightField = null;
		if (parentRightObject != null) {
			for (Field tField : parentRightObject.getClass().getFields()) {
				try {
					if (ArrayList.class.isAssignableFrom(tField.getType())) {
						if (tField.get(parentRightObject).equals(rightObject)) {
							rightField = tField;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		panelLeft = new JPanel();

		panelRight = new JPanel();
		paneBottomMsg = new JPanel();

		// -----------------------left side-------------------------

		panelLeft.setLayout(new BorderLayout(0, 0));

		panelTop = new JPanel();
		panelLeft.add(panelTop, BorderLayout.NORTH);

		lblLeft = new JLabel("Test Library");
		panelTop.add(lblLeft);

		libraryTreePane = new LharObjectTreePanel(parentOfLeftObject, leftObject, leftField, this);
		testDescriptorPane = new LharObjectTreePanel(parentRightObject, rightObject, rightField, this);

		// Both trees and the static JTreeTransferHandler hook report back to action, which
		// re-verifies after each edit or drag.
		libraryTreePane.changeHappened = this;
		testDescriptorPane.changeHappened = this;
		JTreeTransferHandler.changeHappened = this;

		panelLeft.add(libraryTreePane);

		// -----------------------right side-------------------------

		panelRight.setLayout(new BorderLayout(0, 0));
		panelRightTop = new JPanel();
		panelRight.add(panelRightTop, BorderLayout.NORTH);

		lblRight = new JLabel("User Designed Tests");
		panelRightTop.add(lblRight);

		panelRight.add(testDescriptorPane, BorderLayout.CENTER);
		paneBottomMsg.setBackground(Color.WHITE);

		// -----------------------bottom-------------------------------
		scrollPane = new JScrollPane(paneBottomMsg);

		// -------------------------main-------------------------------
		splitPaneTop = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelLeft, panelRight);
		// The vertical divider at 1000 keeps the message area low; outputErrorMsg raises it to 650
		// and a passing verifyTest puts it back.
		splitPaneTop.setDividerLocation(500);

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitPaneTop, scrollPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(1000);

		getContentPane().add(splitPane, BorderLayout.CENTER);

	}

	private void btnCancelActionPerformed(ActionEvent e) {
		// Only a Yes answer hides the dialog; the holders stay untouched and dialogResult keeps
		// CANCEL_OPTION.
		int answer = JOptionPane.showConfirmDialog(this, "Please Note:\r\n" + "All changes will be lost.\r\n"
				+ "Are you sure you would like to cancel all your changes?", "Possible Configuration Loss", JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
			this.setVisible(false);
		}
	}

	private void btnOkActionPerformed(ActionEvent e) {
		// On failure the holders stay unchanged and the dialog stays open, with the errors already
		// listed by outputErrorMsg.
		if (verifyTest()) {
			refParentOfLeftObject.set(parentOfLeftObject);
			refLeftObject.set(leftObject);
			refParentRightObject.set(parentRightObject);
			refRightObject.set(rightObject);

			dialogResult = JOptionPane.OK_OPTION;
			this.setVisible(false);
		} else {
			JOptionPane.showMessageDialog(this, "Before saving new tests to disk all the verify errors must first be fixed.", "Verify Problems",
					JOptionPane.WARNING_MESSAGE);
			this.pack();
		}
	}

	private void btnRefreshActionPerformed(ActionEvent e) {
		// Re-runs verification only to refresh the message panel; the result is ignored.
		verifyTest();
	}

	private JLabel addLabel(int y, String t) {
		// Upper-cases the first character; callers pass text starting with "Error found", so a
		// first character is always present.
		t = Character.toString(t.charAt(0)).toUpperCase() + t.substring(1);
		JLabel lbl = new JLabel(t);
		lbl.setForeground(Color.RED);

		GridBagConstraints g = new GridBagConstraints();
		lbl.setHorizontalAlignment(JLabel.LEFT);
		g.anchor = GridBagConstraints.EAST;
		g.insets = new Insets(2, 0, 2, 2);

		g.gridx = 0;
		g.gridy = y;
		lbl.setHorizontalAlignment(JLabel.LEFT);
		paneBottomMsg.add(lbl, g);

		return lbl;
	}

	/**
	 * canSaveTest runs once and the panel is refreshed either way. On success the divider is set
	 * back to 1000 after outputErrorMsg has raised it to 650, so the messages shrink out of the
	 * way.
	 */
	public final boolean verifyTest() {
		if (canSaveTest()) {
			outputErrorMsg();
			splitPane.setDividerLocation(1000);
			return true;
		} else {
			outputErrorMsg();
			return false;
		}
	}

	public void outputErrorMsg() {
		// Starting value for the duplicate check. Only runs of equal messages, ignoring case,
		// collapse, so A, A, B, A shows A, B, A.
		String lastErr = "xx";

		// Clears old labels so each call shows only the current error list.
		paneBottomMsg.removeAll();
		int index = 0;
		for (String err : testVerifyClassObj.getErrorMessage()) {
			// consecutive duplicate messages are shown only once
			if (!err.equalsIgnoreCase(lastErr)) {
				paneBottomMsg.setLayout(new BoxLayout(paneBottomMsg, BoxLayout.PAGE_AXIS));
				paneBottomMsg.add(addLabel(index, "Error found: \n " + err));
				index++;
			}
			lastErr = err;
		}

		// raise the divider so the message panel becomes visible
		splitPane.setDividerLocation(650);
	}

	public boolean canSaveTest() {
		try {
			// Any exception from verify is printed and counted as a failure. A null Boolean throws
			// on unboxing and is caught here as well.
			return testVerifyClassObj.verify();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The change object is ignored; the whole test set is re-verified.
	 */
	@Override
	public void action(Object change) {
		verifyTest();
	}
}
