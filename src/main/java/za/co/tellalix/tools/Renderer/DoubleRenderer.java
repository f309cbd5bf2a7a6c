/*
 * Shows a table cell as centred, opaque text holding a Double. The number is read from the table's
 * model rather than from the value argument, so the model must be a DefaultTableModel or the cast
 * throws.
 */
package za.co.tellalix.tools.Renderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class DoubleRenderer extends JLabel implements TableCellRenderer,
		UIResource {

	private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	public DoubleRenderer() {
		super();
		setHorizontalAlignment(CENTER);

		setOpaque(true);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax
	 * .swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		Object cellValue = ((DefaultTableModel) table.getModel()).getValueAt(row,
				column);

		Double number = null;
		try {

			number = (Double) cellValue;
			// The value -1 shows as a blank cell, while 2.5 shows as "2.5".
			if (number.doubleValue() == -1) {
				setText("");
			} else {
				setText(number + "");
			}

		} catch (Exception ex) {
			// A null cell, which fails on unboxing, or a value that is not a Double ends here and
			// shows "error".
			setText("error");
		}

		return this;
	}

}
