/*
 * Shows a table cell as centred, opaque text holding an Integer read from the table's
 * DefaultTableModel, with null and -1 both shown as blank.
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

public class IntRenderer extends JLabel implements TableCellRenderer,
		UIResource {

	private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	public IntRenderer() {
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

		// A value that is not an Integer throws ClassCastException here, since nothing catches it.
		Integer number = (Integer) cellValue;
		// The null test runs first, so the comparison with -1 never unboxes null; a value of 7
		// shows as "7".
		if (number == null || number==-1) {
			setText("");
		} else {
			setText(number + "");
		}

		return this;
	}

}
