/*
 * Paints a table cell as one centred, opaque check box that is reused for every cell. Each call
 * resets the background from the selection state, the tick from the value and the border from the
 * focus state, then returns the same box.
 */
package za.co.tellalix.tools.Renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

public class BooleanRenderer extends JCheckBox implements
		TableCellRenderer, UIResource {



	private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	public BooleanRenderer() {
		super();
		setHorizontalAlignment(JLabel.CENTER);
		setBorderPainted(true);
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
		if (isSelected) {

			super.setBackground(table.getSelectionBackground());
		} else {

			// A new button supplies the look-and-feel's default control background for cells that
			// are not selected.
			Color background = new JButton().getBackground();
			setBackground(background);
		}

		// A null value shows unticked, and any value that is not a Boolean throws
		// ClassCastException.
		setSelected((value != null && ((Boolean) value).booleanValue()));


		if (hasFocus) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		} else {
			setBorder(noFocusBorder);
		}

		return this;
	}

}
