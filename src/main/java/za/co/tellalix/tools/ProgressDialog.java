/*
 * Shows modal, indeterminate progress dialogs identified by a name the caller chooses. The static
 * show and hide post their work to the Swing event thread and share the static progressbars map,
 * which holds at most one dialog per name. show reuses a dialog already in the map. hide and the
 * OK button both hide the dialog and drop it from the map, so a later show with that name builds a
 * new one.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class ProgressDialog extends JDialog 
{
	private static LharLogger    logger              = new LharLogger(ProgressDialog.class);
	private final JPanel         contentPanel        = new JPanel();
	private JLabel               lblMessage;
	/**
	 * Accessed only from runnables posted with invokeLater and from the OK handler, all of which
	 * run on the event thread.
	 */
	private static HashMap<String, ProgressDialog> progressbars = new HashMap<String, ProgressDialog>();
	private String name = "";

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) 
	{
		try {
			ProgressDialog dialog = new ProgressDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void show(final String name, final Window parent, final String title, final String message) 
	{
		show(name, parent, title, message,  true );
	}
	
	/**
	 * A reused dialog keeps the OK-button state it was built with. A null or empty title or
	 * message is logged, and the dialog is still shown with its previous or placeholder text.
	 * Because the dialog is application-modal, setVisible(true) returns only once the dialog is
	 * hidden, while Swing keeps dispatching other events, so a later hide can still run.
	 */
	public static void show(final String name, final Window parent, final String title, final String message, final boolean showOkButton) 
	{
		Runnable doRun = new Runnable() {
			
			@Override
			public void run() {
				ProgressDialog dialog =  null;
				
				if (!progressbars.containsKey(name))
				{
					dialog =  new ProgressDialog(parent, showOkButton);
					progressbars.put(name, dialog);
					dialog.name = name;
				}
				
				dialog = progressbars.get(name);
				if (title != null && !title.equals("") && message != null && !message.equals(""))
				{
					dialog.setTitle(title);
					dialog.setMessage(message);
				}
				else
				{
					logger.writeSevere("Must supply title and message for ProgressDialog '" + name + "'");
				}

				dialog.setVisible(true);
			}
		};

		SwingUtilities.invokeLater(doRun);
		
	}
	
	/**
	 * A name that is not in the map, for example one already closed with OK, is ignored.
	 */
	public static void hide(final String name) 
	{
		Runnable doRun = new Runnable() {
			
			@Override
			public void run() {
				ProgressDialog dialog =  null;
				
				if (!progressbars.containsKey(name))
					return;
				
				dialog = progressbars.get(name);
				dialog.setVisible(false);
				progressbars.remove(name);

			}
		};

		SwingUtilities.invokeLater(doRun);		
		
	}
	/**
	 * Create the dialog.
	 */
	public ProgressDialog(Window parent) 
	{
		this(parent, true);
	}

	public ProgressDialog(Window parent, boolean showOkButton) 
	{
		// Application modality blocks input to the application's other windows while the dialog is
		// shown.
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		setBounds(100, 100, 462, 118);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		contentPanel.add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));
		
		lblMessage = new JLabel("Set with setMessage function");
		panel.add(lblMessage, BorderLayout.NORTH);
		
		JProgressBar progressBar = new JProgressBar();
		panel.add(progressBar);

		progressBar.setValue(100);
		// Indeterminate mode draws a moving bar, so the value set above is not displayed.
		progressBar.setIndeterminate(true);
		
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
		
		// With showOkButton false, OK cannot dismiss the dialog; hide still can.
		okButton.setEnabled(showOkButton);
		JButton cancelButton = new JButton("Cancel");
		// Cancel is added but kept hidden and has no listener.
		cancelButton.setVisible(false);
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
			this.setResizable(false);
		this.setMinimumSize(new Dimension(500,115));
	  
		this.setSize(new Dimension(500,115) );
        this.setPreferredSize(new Dimension(500, 115));
		init(parent);
	}

	private void init(Component parent) 
	{
		this.setLocationRelativeTo(parent);
	}

	/**
	 * Removing the name lets a later show with the same name create a fresh dialog.
	 */
	protected void okButtonActionPerformed(ActionEvent e) 
	{
		this.setVisible(false);
		
		if (progressbars.containsKey(name))
		{
			progressbars.remove(name);
		}
	}

	
	public void setMessage(String message)
	{
		lblMessage.setText(message);
	}
}
