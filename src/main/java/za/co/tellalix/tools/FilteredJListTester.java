/*
 * A small Swing frame for trying out FilteredJList. Three named items are loaded, and the list is
 * shown in a scroll pane with its own filter field above it. A button shows the name of the
 * selected item in a dialog.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class FilteredJListTester extends JFrame {

	private static LharLogger logger = new LharLogger(
			FilteredJListTester.class);

	private JPanel contentPane;
	private FilteredJList<NamedItem> filteredJList;
	private JButton btnNewButton;

	/**
	 * Each item offers its name as the text the list filters on.
	 */
	class NamedItem implements FilterString {
		String name = "lddl";

		public NamedItem(String name) {
			this.name = name;
		}

		public String getFilterString() {
			return name;
		}
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built and shown on the event dispatch thread, and any exception from
		// construction is logged as severe rather than passed on.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					FilteredJListTester frame = new FilteredJListTester();
					frame.setVisible(true);
				} catch (Exception e) {
					logger.writeSevere(e);
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public FilteredJListTester() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		// This second BorderLayout replaces the one just set on the same panel, so the 5-pixel
		// border stays but the layout has default gaps.
		getContentPane().setLayout(new BorderLayout());

		filteredJList = new FilteredJList<NamedItem>();
		filteredJList.addItem(new NamedItem("jannie"));
		filteredJList.addItem(new NamedItem("janke"));
		filteredJList.addItem(new NamedItem("piet"));

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(filteredJList);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		// The filter field belongs to the list itself and takes the north region, above the scroll
		// pane.
		getContentPane().add(filteredJList.getFilterField(), BorderLayout.NORTH);

		btnNewButton = new JButton("New button");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				btnNewButtonActionPerformed(arg0);
			}
		});
		contentPane.add(btnNewButton, BorderLayout.SOUTH);
	}

	protected void btnNewButtonActionPerformed(ActionEvent arg0) {

		// Shows the item's name field directly, which here is the same text as its filter string.
		JOptionPane.showMessageDialog(this,
				filteredJList.getSelectedValue().name);

	}

}
