package za.co.tellalix.tools;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A list with its own filter field: as text is typed, only the items whose filter string contains
 * it, ignoring case, are shown; all of them when the field is empty. Each item is drawn as its
 * filter string.
 */
public class FilteredJList<T extends FilterString> extends JList<T>
{
	private static final long serialVersionUID = 1L;

	private final ArrayList<T> items = new ArrayList<T>();
	private final DefaultListModel<T> shown = new DefaultListModel<T>();
	private final JTextField filterField = new JTextField();

	public FilteredJList()
	{
		setModel(shown);
		setCellRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus)
			{
				return super.getListCellRendererComponent(list, ((FilterString) value).getFilterString(),
						index, isSelected, cellHasFocus);
			}
		});
		filterField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				filter();
			}

			public void removeUpdate(DocumentEvent e)
			{
				filter();
			}

			public void changedUpdate(DocumentEvent e)
			{
				filter();
			}
		});
	}

	public void addItem(T item)
	{
		items.add(item);
		filter();
	}

	public JTextField getFilterField()
	{
		return filterField;
	}

	private void filter()
	{
		String text = filterField.getText().toLowerCase();
		shown.clear();
		for (T item : items)
		{
			if (item.getFilterString().toLowerCase().contains(text))
			{
				shown.addElement(item);
			}
		}
	}
}
