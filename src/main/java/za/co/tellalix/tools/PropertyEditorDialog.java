/*
 * Modal dialog that shows an object in a PropertyEditorPanel and records whether the user left
 * with OK or Cancel. The caller sets the object, shows the dialog, and reads dialogResult once
 * setVisible(true) returns.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PropertyEditorDialog extends JDialog 
{

	private final JPanel contentPanel = new JPanel();
	private PropertyEditorPanel propertyEditorPanel;
	/**
	 * Starts as CANCEL_OPTION and changes only through the two buttons, so closing from the title
	 * bar leaves the last value in place.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;
	public Object object = null; 
	
	
	public static void main(String[] args) 
	{
	}

	/**
	 * Create the dialog.
	 */
	public PropertyEditorDialog(final JFrame parent) 
	{
		// true makes the dialog modal, so setVisible(true) blocks the caller until the dialog is
		// hidden.
		super(parent, true);
		
		this.setMinimumSize( new Dimension(800, 600) );
		this.setSize( new Dimension(800, 600) );
        this.setPreferredSize( new Dimension(800, 600));
		this.setTitle("Edit Properties (REMEMBER TO PRESS ENTER AFTER CHANGING A FIELD)");
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		propertyEditorPanel = new PropertyEditorPanel();
		contentPanel.add(propertyEditorPanel);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed(e);
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);

		init(parent);
	}

	private void init(JFrame parent) 
	{
		this.setLocationRelativeTo(parent);
		
	}
	
	/**
	 * Passes obj straight to the panel, which displays it for editing.
	 */
	public void setObjectToDisplay(Object obj)
	{
		propertyEditorPanel.setObject(obj);
	}

	
	/**
	 * Hides rather than disposes, so the dialog and its panel are still there for the caller to
	 * read after setVisible returns.
	 */
	protected void okButtonActionPerformed(ActionEvent e) 
	{
		dialogResult = JOptionPane.OK_OPTION;
		this.setVisible(false);
	}

	protected void cancelButtonActionPerformed(ActionEvent e) 
	{
		dialogResult = JOptionPane.CANCEL_OPTION;
		this.setVisible(false);
	}
}
