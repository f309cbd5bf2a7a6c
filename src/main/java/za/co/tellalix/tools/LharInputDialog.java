/*
 * Modal dialog that shows a message above a text field prefilled with a default value and hides on
 * OK, after which getValue returns the entered text. Nested BorderLayout panels place the label at
 * the top and the field below it, flanked by empty FlowLayout panels that act as 20-pixel
 * horizontal padding, with OK at the bottom. OK is the root pane's default button, so Enter
 * confirms; being modal, setVisible(true) blocks the caller until the dialog is hidden.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class LharInputDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTextField txtInput;
	private JLabel lblMessage;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) 
	{
		try {
			LharInputDialog dialog = new LharInputDialog(null, "Please Do Something", "Remember to click Retry (Bottom Left) if Test Fail!", "default value");
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public LharInputDialog(JFrame parent, String title, String message, String defaultValue) 
	{
		// true makes the dialog modal.
		super(parent, true);
		setBounds(100, 100, 378, 136);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			JPanel panel = new JPanel();
			contentPanel.add(panel, BorderLayout.SOUTH);
			panel.setLayout(new BorderLayout(0, 0));
			{
				txtInput = new JTextField();
				panel.add(txtInput, BorderLayout.CENTER);
				txtInput.setColumns(10);
			}
			{
				JPanel panelLhs = new JPanel();
				FlowLayout flowLayout = (FlowLayout) panelLhs.getLayout();
				flowLayout.setVgap(0);
				flowLayout.setHgap(20);
				panel.add(panelLhs, BorderLayout.WEST);
			}
			{
				JPanel panelRhs = new JPanel();
				FlowLayout flowLayout = (FlowLayout) panelRhs.getLayout();
				flowLayout.setVgap(0);
				flowLayout.setHgap(20);
				panel.add(panelRhs, BorderLayout.EAST);
			}
		}
		{
			JPanel panel = new JPanel();
			contentPanel.add(panel, BorderLayout.NORTH);
			panel.setLayout(new BorderLayout(0, 0));
			{
				JPanel panel2 = new JPanel();
				((FlowLayout)panel2.getLayout()).setHgap(0);
				((FlowLayout)panel2.getLayout()).setVgap(0);
				panel.add(panel2, BorderLayout.NORTH);
				{
					lblMessage = new JLabel("Message");
					panel2.add(lblMessage);
					lblMessage.setFont(new Font("Dialog", Font.PLAIN, 12));
					lblMessage.setText(message);
				}
			}
		}
		{
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setLayout(new BorderLayout(0, 0));
			{
				JPanel panel = new JPanel();
				buttonPane.add(panel);
				{
					JButton okButton = new JButton("OK");
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							okButtonActionPerformed(e);
						}
					});
					panel.add(okButton);
					okButton.setActionCommand("OK");
					getRootPane().setDefaultButton(okButton);
				}
			}
		}
		// init
		txtInput.setText(defaultValue);
		
		setTitle(title);
		// A null parent centres the dialog on the screen.
		setLocationRelativeTo(parent);
	}
	
	/**
	 * Works after the dialog is hidden, since OK only hides it; nothing records whether OK or the
	 * window's close button ended the dialog.
	 */
	public String getValue()
	{
		return txtInput.getText();
	}

	protected void okButtonActionPerformed(ActionEvent e) 
	{
		// Hiding ends the modal wait in the code that showed the dialog.
		this.setVisible(false);
	}
}
