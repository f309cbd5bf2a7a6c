/*
 * Tests LharXslDataContainer: saving to and loading from .xls files with the cell types kept,
 * loading columns of unequal length and empty columns, merging by update, and the round trip
 * through a JTable, plus the raw sheet read of LharXlsReader. The container helper builds five
 * named columns in a fixed order, and files are written to a JUnit temporary directory.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.tellalix.tools.Renderer.BooleanRenderer;
import za.co.tellalix.tools.Renderer.DoubleRenderer;
import za.co.tellalix.tools.Renderer.IntRenderer;

/** Excel files through LharXslDataContainer and LharXlsReader, and the JTable round trip. */
class ExcelTest
{
	@TempDir
	Path dir;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static LharXslDataContainer container(Object[] serials, Object[] flows, Object[] on, Object[] names, Object[] newMin)
	{
		// The columns keep this order, so data(c, 0) is Serial and data(c, 4) is New Min.
		LharXslDataContainer c = new LharXslDataContainer();
		c.columns.add(new Column("Serial", serials));
		c.columns.add(new Column("Flow", flows));
		c.columns.add(new Column("On", on));
		c.columns.add(new Column("Name", names));
		c.columns.add(new Column("New Min", newMin));
		return c;
	}

	static List<?> data(LharXslDataContainer c, int column)
	{
		return c.columns.get(column).data;
	}

	@Test
	void savedSheetLoadsBackWithItsTypes() throws Exception
	{
		String file = dir.resolve("t.xls").toString();
		LharXslDataContainer c = container(new Object[] { 1, 2 }, new Object[] { 1.5, 2.25 }, new Object[] { true, false },
				new Object[] { "pump", "valve" }, new Object[] { 10, 20 });
		assertTrue(c.saveToDisk(null, file, "Sheet A"));
		LharXslDataContainer back = LharXslDataContainer.loadFromDisk(null, file);
		// toString gives a header line with each name followed by ", ", then one line per row
		// joined with CRLF and an empty line between rows, as the string below shows.
		assertEquals(c.toString(), back.toString());
		assertEquals(Arrays.asList(1, 2), data(back, 0));
		assertEquals(Arrays.asList(1.5, 2.25), data(back, 1));
		assertEquals(Arrays.asList(true, false), data(back, 2));
		assertEquals(Arrays.asList("pump", "valve"), data(back, 3));
		assertEquals("Serial, Flow, On, Name, New Min, \r\n1, 1.5, true, pump, 10\r\n\r\n2, 2.25, false, valve, 20\r\n", back.toString());
		assertEquals("Name - pump, valve", back.columns.get(3).toString());

		// LharXlsReader gives every cell as text, indexed [column][row] with the header in row 0:
		// [1][0] is "Flow" and [3][2] is the second data row's Name, "valve".
		HashMap<String, String[][]> sheets = LharXlsReader.read(file);
		assertEquals(List.of("Sheet A"), new ArrayList<>(sheets.keySet()));
		assertEquals("Flow", sheets.get("Sheet A")[1][0]);
		assertEquals("valve", sheets.get("Sheet A")[3][2]);

		// A write that fails is reported.
		assertFalse(c.saveToDisk(null, "/dev/full", "Sheet A"));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	void columnsOfDifferentLengthsAndEmptyColumnsLoad() throws Exception
	{
		String saved = dir.resolve("saved.xls").toString(), file = dir.resolve("ragged.xls").toString();
		LharXslDataContainer c = new LharXslDataContainer();
		c.columns.add(new Column("Serial", new Object[] { 1 }));
		c.columns.add(new Column("Name", new Object[] { "pump", "valve" }));
		assertTrue(c.saveToDisk(null, saved, "S"));
		// The copy has an empty column between the two.
		jxl.write.WritableWorkbook book = jxl.Workbook.createWorkbook(new java.io.File(file), jxl.Workbook.getWorkbook(new java.io.File(saved)));
		// Inserting a column at index 1 leaves an empty column between Serial and Name.
		book.getSheet(0).insertColumn(1);
		book.write();
		book.close();

		LharXslDataContainer back = LharXslDataContainer.loadFromDisk(null, file);
		assertEquals(2, back.columns.size());
		// Loading drops the empty column and fills the shorter Serial column with 0 up to the
		// length of Name, so Serial reads 1, 0.
		assertEquals(Arrays.asList(1, 0), data(back, 0));
		assertEquals(Arrays.asList("pump", "valve"), data(back, 1));
		assertEquals("Serial, Name, \r\n1, pump\r\n\r\n0, valve\r\n", back.toString());
		// The table gets one row for each row of the longest column, here 2.
		assertEquals(2, back.saveToJTable(null, e -> {
		}, new JScrollPane()).getRowCount());
	}

	@Test
	void updateAppendsNewKeysAndOverwritesAsInsertNewSays()
	{
		LharXslDataContainer c = container(new Object[] { 1, 2 }, new Object[] { 1.0, 2.0 }, new Object[] { true, true },
				new Object[] { "a", "b" }, new Object[] { 10, 20 });
		LharXslDataContainer upd = container(new Object[] { "2", 3 }, new Object[] { 9.0, 3.0 }, new Object[] { false, false },
				new Object[] { "B", "c" }, new Object[] { 99, 30 });
		// Rows are matched by the first column, and the string "2" matches the integer 2, so no
		// fourth row appears. With false, the matched row takes only the New Min value 99 while
		// Flow keeps 2.0, and the unknown key 3 is appended as a whole row.
		c.update(upd, false);
		assertEquals(Arrays.asList(1, 2, 3), data(c, 0));
		assertEquals(Arrays.asList(1.0, 2.0, 3.0), data(c, 1));
		assertEquals(Arrays.asList(10, 99, 30), data(c, 4));
		// With true, the same update also overwrites Flow and Name of the matched row, 9.0 and
		// "B"; key 3 now exists, so nothing is appended.
		c.update(upd, true);
		assertEquals(Arrays.asList(1, 2, 3), data(c, 0));
		assertEquals(Arrays.asList(1.0, 9.0, 3.0), data(c, 1));
		assertEquals(Arrays.asList("a", "B", "c"), data(c, 3));
		assertEquals(Arrays.asList(10, 99, 30), data(c, 4));
	}

	@Test
	void jTableRoundTrip()
	{
		LharXslDataContainer c = container(new Object[] { 1, 2 }, new Object[] { 1.5, 2.5 }, new Object[] { true, false },
				new Object[] { "a", "b" }, new Object[] { 10, 20 });
		JScrollPane pane = new JScrollPane();
		JTable table = c.saveToJTable(null, e -> {
		}, pane);
		assertSame(table, pane.getViewport().getView());
		assertTrue(table.getDefaultRenderer(Integer.class) instanceof IntRenderer);
		assertTrue(table.getDefaultRenderer(Double.class) instanceof DoubleRenderer);
		assertTrue(table.getDefaultRenderer(Boolean.class) instanceof BooleanRenderer);
		// Only New Min is editable in the table; Name is not.
		assertTrue(table.isCellEditable(0, 4));
		assertFalse(table.isCellEditable(0, 3));
		table.setValueAt(11, 0, 4);
		// loadFromJTable reads the edited cell back, so 11 replaces 10 while the other columns
		// come back unchanged.
		LharXslDataContainer back = LharXslDataContainer.loadFromJTable(table);
		assertEquals(Arrays.asList(11, 20), data(back, 4));
		assertEquals(Arrays.asList("a", "b"), data(back, 3));
		// Preparing the renderer of each column checks that every one of them can draw a cell.
		for (int col = 0; col < 5; col++)
			assertNotNull(table.prepareRenderer(table.getCellRenderer(0, col), 0, col));
	}
}
