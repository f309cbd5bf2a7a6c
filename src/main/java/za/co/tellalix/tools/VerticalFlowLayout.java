package za.co.tellalix.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A custom layout manager that acts like a FlowLayout but putting things into
 * vertical columns instead of across.
 */
public class VerticalFlowLayout implements LayoutManager2
{
	/**
	 * Keeps insertion order as layout order and ignores duplicate adds.
	 */
	private final Set<Component>	components	= new LinkedHashSet<Component>();
	private int						hgap;
	private int						vgap;

	public void setHGap(int hgap)
	{
		this.hgap = hgap;
	}

	public void setVGap(int vgap)
	{
		this.vgap = vgap;
	}

	/**
	 * Constraints are ignored.
	 */
	@Override
	public void addLayoutComponent(Component c, Object constraints)
	{
		components.add(c);
	}

	@Override
	public float getLayoutAlignmentX(Container parent)
	{
		return 0;
	}

	@Override
	public float getLayoutAlignmentY(Container parent)
	{
		return 0;
	}

	/**
	 * Nothing is cached, so there is nothing to invalidate.
	 */
	@Override
	public void invalidateLayout(Container parent)
	{
	}

	@Override
	public void addLayoutComponent(String name, Component comp)
	{
		components.add(comp);
	}

	@Override
	public void layoutContainer(final Container parent)
	{
		// With a parent 300 wide and a preferred width of 200, the first column starts at x = 50.
		// The start is negative when the content is wider than the parent.
		int width = preferredLayoutSize(parent).width;
		int parentwidth = parent.getWidth();
		// Center the columns horizontally
		int x = (parentwidth - width) / 2;
		int y = 0;
		int colw = 0;

		for (Component c : components)
		{
			if (c.isVisible())
			{
				Dimension cd = c.getPreferredSize();

				// If adding this component goes beyond the vertical.
				if (y + cd.height > parent.getHeight())
				{
					// Move to the next column.
					x = x + colw + hgap;
					// A component taller than the parent still opens a new column at y = 0 and
					// overflows.
					y = 0;
					colw = 0;
				}

				colw = Math.max(colw, cd.width);
				c.setBounds(x, y, cd.width, cd.height);

				// vgap follows every component, including the last in a column.
				y = y + cd.height + vgap;
			}
		}

	}

	@Override
	public Dimension minimumLayoutSize(final Container parent)
	{
		int width = 0;
		int height = 0;
		int colw = 0;

		for (Component c : components)
		{
			if (c.isVisible())
			{
				Dimension cd = c.getMinimumSize();

				// If adding this component goes beyond the vertical.
				if (height + cd.height > parent.getHeight())
				{
					// Move to the next column.
					width += colw + hgap;
					height = 0;
				}

				// colw is not reset on wrap, so each new column adds the widest minimum width seen
				// so far.
				colw = Math.max(colw, cd.width);
				height += cd.height + vgap;
			}
		}

		// The last column's width is added here, as no wrap follows it.
		return new Dimension(width + colw, height);
	}

	@Override
	public Dimension preferredLayoutSize(final Container parent)
	{
		int width = 0;
		int height = 0;
		int colw = 0;
		boolean addedNewLine = false;
		// This collects the preferred width of every visible component.
		ArrayList<Integer> widths = new ArrayList<Integer>();

		for (Component c : components)
		{
			if (c.isVisible())
			{
				Dimension cd = c.getPreferredSize();
				widths.add(cd.width);

				// If adding this component goes beyond the vertical.
				if (height + cd.height > parent.getHeight())
				{
					// Move to the next column.
					width += colw + hgap;
					height = 0;
					colw = 0;
					addedNewLine = true;
				}

				colw = Math.max(colw, cd.width);
				height += cd.height + vgap;
			}
		}

		// After any wrap, the last column counts as the widest component overall. For example,
		// widths 40 and 60 then 50 give 60 + hgap + 60 + hgap.
		if (addedNewLine & widths != null)
		{
			width += Math.max(0, getMaxComponentWidth(widths)) + hgap;
		}
		else
		{
			width += colw + hgap;
		}

		// The height is that of the last column, including its trailing vgap.
		return new Dimension(width, height);
	}

	public int getMaxComponentWidth(ArrayList<Integer> l)
	{
		// An empty list returns Integer.MIN_VALUE, which the caller clamps to 0.
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < l.size(); i++)
		{
			if (l.get(i) > max)
			{
				max = l.get(i);
			}
		}
		return max;
	}

	@Override
	public Dimension maximumLayoutSize(final Container parent)
	{
		// Maximum sizes may be as large as Integer.MAX_VALUE, so the sums are kept in longs.
		long width = 0;
		long height = 0;
		int colw = 0;

		for (Component c : components)
		{
			if (c.isVisible())
			{
				Dimension cd = c.getMaximumSize();
				// The width is taken before the wrap check, so a wrapping component widens the
				// column it leaves.
				colw = Math.max(colw, cd.width);

				// If adding this component goes beyond the vertical.
				if (height + cd.height > parent.getHeight())
				{
					// Move to the next column with the width of the widest thing found so far.
					width += colw + hgap;
					height = 0;
				}

				height += cd.height + vgap;
			}
		}

		// The last column's width is added here, as no wrap follows it.
		return new Dimension((int) Math.min(width + colw, Integer.MAX_VALUE), (int) Math.min(height, Integer.MAX_VALUE));
	}

	@Override
	public void removeLayoutComponent(Component comp)
	{
		components.remove(comp);
	}

}
