/*
 * Shows a modal message box built from a list of label strings and optional icons, and records
 * which button closed it. The constructor creates the OK, Cancel, Yes and No buttons, then init
 * lays out the labels in rows and picks which buttons to show for the chosen Option. The caller
 * calls setVisible(true), which blocks because the dialog is modal. It then reads dialogResult, or
 * strDialogResult for Option.MULTIPLE_BUTTONS, both set by actionPerformed just before it hides
 * the dialog.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class LharMessageDialog extends JDialog implements ActionListener {

	public enum Option {
		OK, YES_NO, MULTIPLE_BUTTONS
	}

	public static void main(String[] args) {
	}

	private static final String strOk = "OK";
	private static final String strCancel = "Cancel";
	private static final String strYes = "Yes";
	private static final String strNo = "No";

	private final JPanel contentPanel = new JPanel();
	private JButton btnOk;
	private JButton btnCancel;
	private JButton btnNo;
	private JButton btnYes;
	/**
	 * Stays CANCEL_OPTION if the dialog is closed from its title bar, since actionPerformed is
	 * then never called and strDialogResult stays null.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;

	JPanel buttonPane = new JPanel();

	/**
	 * Create the dialog.
	 * @param labels Text labels; a "\r\n" entry starts a new line.
	 * @param icons Icons shown beside the matching labels (may contain nulls).
	 * @param buttons Button captions used with Option.MULTIPLE_BUTTONS.
	 */
	public LharMessageDialog(JFrame owner, String title, String[] labels, Icon[] icons, Option option,
			String... buttons) {
		// The true flag makes the dialog modal, so setVisible(true) does not return until
		// actionPerformed hides it.
		super(owner, true);
		setBounds(100, 100, 534, 140);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		{
			btnOk = new JButton("OK");
			btnOk.addActionListener(this);
			btnOk.setActionCommand(LharMessageDialog.strOk);
			buttonPane.add(btnOk);
			// Pressing Enter in the dialog triggers this button.
			getRootPane().setDefaultButton(btnOk);
		}
		{
			btnCancel = new JButton(LharMessageDialog.strCancel);
			btnCancel.addActionListener(this);
			// Nothing in init makes Cancel visible again, so no Option shows it.
			btnCancel.setVisible(false);
			btnCancel.setActionCommand(LharMessageDialog.strCancel);
			buttonPane.add(btnCancel);
		}
		{
			btnYes = new JButton(LharMessageDialog.strYes);
			btnYes.addActionListener(this);
			btnYes.setActionCommand(LharMessageDialog.strYes);
			buttonPane.add(btnYes);
		}
		{
			btnNo = new JButton(LharMessageDialog.strNo);
			btnNo.addActionListener(this);
			btnNo.setActionCommand(LharMessageDialog.strNo);
			buttonPane.add(btnNo);
		}
		init(owner, title, labels, icons, option, buttons);
	}

	private void init(JFrame owner, String title, String[] labels, Icon[] icons, Option option, String... buttons) {
		setLocationRelativeTo(owner);
		setTitle(title);
		// layout the panels
		int labelHeight = 0;
		int panelCount = 0;
		JPanel oneLinePanel = null;

		for (int i = 0; i < labels.length; i++) {
			if (oneLinePanel == null) {
				oneLinePanel = new JPanel();
				oneLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			}
			final JLabel qLabel = new JLabel(labels[i]);
			if (labelHeight == 0)
				labelHeight = qLabel.getHeight();

			// this will contain the icon (if any)
			JLabel buddyLabel = null;
			// The icons array may be shorter than labels; labels past its end simply get no icon.
			if ((icons.length -1) >= i) {
				Icon anIcon = icons[i];
				if (anIcon != null) {
					buddyLabel = new JLabel(anIcon);
					contentPanel.add(buddyLabel);
				}
			}

			if (buddyLabel == null) {
				oneLinePanel.add(qLabel);
			} else {
				oneLinePanel.add(qLabel);
				oneLinePanel.add(buddyLabel);
			}

			// The "\r\n" entry has already been added to the row as a label before the row is
			// closed here.
			if (labels[i].equals("\r\n")) {
				GridBagConstraints gbc_panel = new GridBagConstraints();
				gbc_panel.fill = GridBagConstraints.HORIZONTAL;
				gbc_panel.insets = new Insets(0, 0, 0, 0);
				gbc_panel.gridx = 0;
				gbc_panel.gridy = panelCount;
				contentPanel.add(oneLinePanel, gbc_panel);
				oneLinePanel = null;
				panelCount += 1;
			}

			// A row already closed by a final "\r\n" is not added again.
			if ((labels.length - 1) == i && oneLinePanel != null) {
				GridBagConstraints gbc_panel = new GridBagConstraints();
				gbc_panel.fill = GridBagConstraints.HORIZONTAL;
				gbc_panel.insets = new Insets(0, 0, 0, 0);
				gbc_panel.gridx = 0;
				gbc_panel.gridy = panelCount;
				contentPanel.add(oneLinePanel, gbc_panel);
				oneLinePanel = null;
				panelCount += 1;
			}
		}
		// The row count is only known after the loop, so the one-column grid is set here, giving
		// each row the same height.
		contentPanel.setLayout(new GridLayout(panelCount, 1, 0,0));
		pack();

		// show the buttons for the chosen option.

		if (option == Option.OK) {
			btnOk.setVisible(true);
			btnYes.setVisible(false);
			btnNo.setVisible(false);
		} else if (option == Option.YES_NO) {
			btnOk.setVisible(false);
			btnYes.setVisible(true);
			btnNo.setVisible(true);
		} else if (option == Option.MULTIPLE_BUTTONS) {
			btnOk.setVisible(false);
			btnYes.setVisible(false);
			btnNo.setVisible(false);
			// add the buttons into the button bar
			for (int i = 0; i < buttons.length; i++) {
				String theButtonName = buttons[i];
				JButton btnTemp = new JButton(theButtonName);
				btnTemp.addActionListener(this);
				// The caption doubles as the action command, so strDialogResult returns the
				// caption of the button that was pushed.
				btnTemp.setActionCommand(theButtonName);
				buttonPane.add(btnTemp);
			}
		}
	}

	/**
	 * Sums the text widths of each row, where "\r\n" ends a row, and adds one to finalPanelCount
	 * per row. Example: labels {"ab", "\r\n", "c"} with widths 10 and 5 give rows of 10 and 5 and
	 * add 2 to the count, so the result is max(10, 5) + 24 = 34.
	 */
	private int getMaxPixelWidth(String[] labels, Holder<Integer> finalPanelCount) {
		int maxWidth = 0;
		int widthIfNoNewLine = 0;
		for (int i = 0; i < labels.length; i++) {
			final String labelValue = labels[i];
			int stringWidth = contentPanel.getFontMetrics(contentPanel.getFont()).stringWidth(labelValue);
			if (!labelValue.equals("\r\n")) {
				widthIfNoNewLine = widthIfNoNewLine + stringWidth;
			} else {
				if (widthIfNoNewLine > maxWidth)
					maxWidth = widthIfNoNewLine;
				widthIfNoNewLine = 0;
				finalPanelCount.set(finalPanelCount.get() + 1);
			}
		}
		if (widthIfNoNewLine > maxWidth)
			maxWidth = widthIfNoNewLine;
		finalPanelCount.set(finalPanelCount.get() + 1);
		return maxWidth + 24;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		// A custom caption that does not equal OK, Cancel, Yes or No hits the default case and
		// leaves dialogResult as it was. Yes maps to OK_OPTION, so YES_NO callers should test for
		// OK_OPTION.
		switch (actionCommand) {
		case LharMessageDialog.strOk:
			dialogResult = JOptionPane.OK_OPTION;
			break;
		case LharMessageDialog.strCancel:
			dialogResult = JOptionPane.CANCEL_OPTION;
			break;
		case LharMessageDialog.strYes:
			dialogResult = JOptionPane.OK_OPTION;
			break;
		case LharMessageDialog.strNo:
			dialogResult = JOptionPane.NO_OPTION;
			break;
		default:
			break;
		}
		// This action command represents the actionCommand of the button pushed.
		strDialogResult = actionCommand;
		setVisible(false);
	}

	public String strDialogResult;

}
