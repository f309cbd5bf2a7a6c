/*
 * Holds a table as a list of columns, each with a header and its values. It moves that table
 * between a jxl spreadsheet (saveToDisk, loadFromDisk), a Swing JTable (saveToJTable,
 * loadFromJTable) and a string. On load, each column's values are parsed into one type picked by
 * scanning the column. update merges a second container row by row, matching rows by the value in
 * the first column. Whether a column can be edited depends only on its header containing an entry
 * of writableCols. That same check decides which columns the table lets users edit and which
 * columns update overwrites.
 */
package za.co.tellalix.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import za.co.tellalix.tools.Renderer.BooleanRenderer;
import za.co.tellalix.tools.Renderer.DoubleRenderer;
import za.co.tellalix.tools.Renderer.IntRenderer;

public class LharXslDataContainer {
	public ArrayList<Column> columns = new ArrayList<Column>();

	/**
	 * Header substrings that mark a column as user-editable; read by the table model, the renderer
	 * and update.
	 */
	String[] writableCols = {"New"};
	
	/**
	 * Uses the centred variant, so every cell written through this overload is centre-aligned.
	 */
	private static void addCellToSheet(WritableSheet sheet, int r, int c, String secname, WritableFont cellFont) {
		addCellToSheet(sheet, r, c, secname, cellFont, true);
	}
	
	/**
	 * The first int goes in as the first Label coordinate and the second as the other; saveToDisk
	 * passes its column counter first and its row counter second. Write errors are printed and not
	 * rethrown, so a failed cell is left out and the save carries on.
	 */
	private static void addCellToSheet(WritableSheet sheet, int r, int c, String secname, WritableFont cellFont, boolean centred) {
		
		Label label = new Label(r, c, secname);
        try {
			sheet.addCell(label);
			
			// A null font gives the default data-cell style, 9 point Arial without bold.
			if (cellFont == null) {
				cellFont = new WritableFont(WritableFont.ARIAL, 9,
		                WritableFont.NO_BOLD);
			}
			
			WritableCellFormat cellFormat = new WritableCellFormat(cellFont);
			sheet.getCell(r, c);
			
			cellFormat = new WritableCellFormat(cellFormat);
			
			
			if (centred) {
				cellFormat.setAlignment(Alignment.CENTRE);
			}
			label.setCellFormat(cellFormat);
			
		
			
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
        
        
}
	
	/**
	 * Returns false when the workbook cannot be created, written or closed. The user sees a dialog
	 * only when creating the file fails; other failures are only printed.
	 */
	public boolean saveToDisk(JFrame frame, String fileName, String sheetname) {
		
		
		boolean ok = true;
		WritableWorkbook workbook = null;
		File outFile = new File(fileName);
		// Stays true until createWorkbook returns, so an IOException at that point is reported as
		// the file being held open by another program.
		boolean alreadyWriting = true;
		try
		{
		workbook = Workbook.createWorkbook(outFile);
		alreadyWriting = false;
		
		
		// one sheet: header row, then the data of each column
		WritableSheet sheet = workbook.createSheet(sheetname, 0);
		
		int colcnt = 0;
		for (int i = 0; i < columns.size(); i++) {
			
			Column col = columns.get(i);
			
			WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 11,
	                WritableFont.BOLD);
			
			// The header goes in row 0 in bold 11 point; the data of the column starts at row 1.
			addCellToSheet(sheet, colcnt, 0, col.header, boldFont);
			
			for (int rcnt = 0; rcnt < col.data.size(); rcnt++) {
				// Each value is written as its toString text, so numbers and booleans reach the
				// sheet as text labels.
				addCellToSheet(sheet, colcnt, rcnt + 1, col.data.get(rcnt).toString(), null, true);
			}
			
			colcnt++;
		}
		
				
		} catch (IOException e) {
			ok = false;
			if (alreadyWriting) {
				JOptionPane.showMessageDialog(frame, "First close Excel:\r\n" + outFile.getAbsolutePath(), "File already open in Windows", JOptionPane.INFORMATION_MESSAGE);
			} else {
				e.printStackTrace();
			}
		} 
		finally 
		{
		try {
			if (workbook != null) {
			try {
			// The cells are only built in memory until write runs here. Because it runs in the
			// finally block, it still runs after a caught IOException in the loop. close runs even
			// if write throws.
			workbook.write();
			} finally {
			workbook.close();
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The file was not written, so the save failed.
			ok = false;
		}
		}
		return ok;
	}
	
	

	/**
	 * Matches by substring, so any header containing "New", such as "New Min Flow", counts as
	 * writable.
	 */
	private static boolean isNameInList(String writableCols[], String name) {
		for (String str : writableCols) {
			if (name.contains(str)) {
				return true;
			} 
		}
		return false;
	}
	
	
	/**
	 * Expects at least one column, because rows are counted from the first column.
	 */
	public JTable saveToJTable(JFrame frame, TableModelListener listener, JScrollPane scrollPane ) {
		
		MyTableModel tableModel = new MyTableModel();		
		// The listener is added before any rows, so it also receives the insert events for the
		// rows added below.
		tableModel.addTableModelListener(listener);
		MyTable table = new MyTable(tableModel);

		
		for (int i = 0; i < columns.size(); i++) {
			// All columns must exist before addRow, since each row array is laid out by column
			// position.
			tableModel.addColumn(columns.get(i).header);
		}

		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(table);
		// center alignment of String columns and of the header
		DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
		tcr.setHorizontalAlignment(SwingConstants.CENTER);
		table.setDefaultRenderer(String.class, tcr);
		table.setDefaultRenderer(Integer.class, new IntRenderer());
		table.setDefaultRenderer(Double.class, new DoubleRenderer());
		table.setDefaultRenderer(Boolean.class, new BooleanRenderer());
		((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		// add rows to Jtable
		ArrayList<Object[]> objs = generateRowObjects();
		
		
		for (int i = 0; i < objs.size(); i++) {
			tableModel.addRow(objs.get(i));
		}
		
		return table;
		
	}
	
	class MyTableModel extends DefaultTableModel {

		@Override
		public Class<?> getColumnClass(int column) {
			// The column type that picks the cell renderer comes from the value in row 0, or from
			// row 1 when row 0 holds null.
			Object obj = getValueAt(0, column);
			if (obj != null)
			return obj.getClass();
			else
			{
				return getValueAt(1, column).getClass();
			}
		}
	

		public boolean isCellEditable(int row, int col)
		{
			// Editability depends only on the column header; row is not used.
			return isWritableColumn(row, col);
		}
		

		private boolean isWritableColumn(int row, int col) {
			String colHeader = getColumnName(col);
			if (isNameInList(writableCols, colHeader)) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public void addColumn(Object obj) {
			super.addColumn(obj);
		}
		
		public Object getColumn(int column)
		{
			// Returns the identifier given to addColumn, which here is the column header.
			return columnIdentifiers.get(column);
		}
		
	}
	
	class MyTable extends JTable {
	  
	  public MyTable(MyTableModel tm) {
	    super(tm);
	    ((JComponent) getDefaultRenderer(Boolean.class)).setOpaque(true);
	    this.setSelectionBackground(new JButton().getBackground());
	    ToolTipManager.sharedInstance().setDismissDelay(60000);
	    // With auto-resize off, the preferred widths set in prepareRenderer decide the column
	    // widths, and the table can scroll sideways.
	    this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    
	  }
	  
	  public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
		  	Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
			JComponent jc = (JComponent)c;
			// Read-only cells get the default button background and editable ones are white with
			// black text, so users can see which columns they can change.
			if (!isCellEditable(rowIndex, vColIndex))
			{
				jc.setBackground(new JButton().getBackground());
			}
			else
			{
				jc.setBackground(Color.white);
				jc.setForeground(Color.black);
			}
		    String columnHeaderValue = String.valueOf(this.getColumnModel().getColumn(vColIndex).getHeaderValue());
		    columnHeaderValue += "....";
		    TableColumn col = getColumnModel().getColumn(vColIndex);
		    FontMetrics fm = getFontMetrics(this.getFont());
		    DefaultTableModel model = (DefaultTableModel) this.getModel();
		    int maxWidth = 0;
		    // Sizes the column from its first writableCols.length rows, one row with the current
		    // list, each with "...." appended. The widest of these and the header decides the
		    // width.
		    for (int i = 0; i < writableCols.length; i++) {
		    	Object obj = model.getValueAt(i, vColIndex);
		    	int tempWidth = fm.stringWidth(obj + "....");
		    	if (tempWidth > maxWidth) {
		    		maxWidth = tempWidth;
		    	}
		    }
		    int stringWidthHead = fm.stringWidth(columnHeaderValue);
		    int widthNeeded =  maxWidth > stringWidthHead ? maxWidth : stringWidthHead;
		    // Example: a header 90 pixels wide and a row-0 value 40 pixels wide give 90; a header
		    // 200 pixels wide is cut to 150.
		    if (widthNeeded > 150) {
		    	widthNeeded = 150;
		    }
		    col.setPreferredWidth(widthNeeded);
		    return c;
		    	
		
	  }
	  
	  
	  //Implement table cell tool tips.  
	  public String getToolTipText(MouseEvent e) {
	    String tip = null;
	    Point p = e.getPoint();
	    int rowIndex = rowAtPoint(p);
	    int vColIndex = columnAtPoint(p);
	    	
	    
	    // The tooltip is picked by the column header, so renaming a column in the data removes its
	    // help text.
	    String columnHeaderValue = ((DefaultTableModel) this.getModel()).getColumnName(vColIndex);
	    try {
	    switch(columnHeaderValue)
	    {
	    	
	    case "Pressure Enabled":
	    	return "Current 'Pressure Enabled' status value read from online Diffuser.";
	    case "New Pressure Enabled":
	    	return "Enables the pressure sensor for this diffuser.";
	    case "Min Flow":
	    	return "Current 'Minimum Flow' value read from online Diffuser.";
	    case "New Min Flow":
	    	return "Minimum flow value that this diffuser will allow.  Note: This parameter must be enabled to be operational. See Help.";
	    case "Min Flow Control":
	    	return "Current 'Flow Min Control' value read from online Diffuser.";
	    case "New Min Flow Control":
	    	return "Enables minimum flow control.  Note: See Help.";
	    case "Max Flow":
	    	return "Current 'Maximum Flow' value read from online Diffuser.";
	    case "New Max Flow":
	    	// This case and "Max Flow Control" set tip and break, so they return through the final
	    	// return tip. An unknown header returns null, which shows no tooltip.
	    	tip = "Maximum flow value that this diffuser will allow.  Note: This parameter must be enabled to be operational. See Help.";
	    break;
	    case "Max Flow Control":
	    	tip = "Current 'Flow Max Control' value read from online Diffuser.";
	    break;
	    case "New Max Flow Control":
	    	return "Enables maximum flow control.  Note: See Help.";
	    case "Distrubute":
	    	return "Current 'Pressure Distribute' value read from online Diffuser.";
	    case "New Distrubute":
	    	return "Distribute this diffuser pressure to other diffusers in the same zone.  Note: Other diffuser pressure sensors in zone will be disabled.";
	    
	    default:
	    	
	    	return tip;
	    }
	    }
	    catch (RuntimeException e1) {
	    }
	    return tip;
	  }
	  
	}


	/**
	 * Returns null after a missing file (with a dialog), a sheet with no columns, or any
	 * exception. Only the first sheet is read.
	 */
	public static LharXslDataContainer loadFromDisk(JFrame frame, String fileName) {
		boolean ok = true;
		LharXslDataContainer lmd = new LharXslDataContainer();
		
		Workbook workbook = null;
		boolean errorOpening = true;
		File xLSInFile = new File(fileName);
			try {
				
				if (!xLSInFile.exists()) {
					JOptionPane.showMessageDialog(frame, "Did not find file:\r\n" + xLSInFile.getAbsolutePath(), "No file to import", JOptionPane.INFORMATION_MESSAGE);
					return null;
				} 
				
				workbook = Workbook.getWorkbook(xLSInFile);
				// Exceptions thrown before this point are reported as the file being open in
				// another program; later ones are only printed.
				errorOpening = false;
				
				Sheet sheet = workbook.getSheet(0);
				int cols = sheet.getColumns();
			    for(int i = 0; i < cols; i++) {
			    	Cell[] colValues = sheet.getColumn(i);
			    	
			    	// sheet.getRows() is passed so every column gets padded to the same number of
			    	// data rows.
			    	Column col = LharXslDataContainer.convertCellsToLharColumn(colValues, sheet.getRows());
			    	// A column with no cells at all gives no column.
			    	if (col != null)
					lmd.columns.add(col);
					
			    }
			    if (cols == 0)
			    {
			    	ok = false;
			    }
			    
			} catch (Exception e) {
				ok = false;
				if (errorOpening) {
					JOptionPane.showMessageDialog(frame, "First close Excel:\r\n" + xLSInFile.getAbsolutePath(), "File already open in Windows", JOptionPane.INFORMATION_MESSAGE);
				} else {
					e.printStackTrace();
				}
			} finally {
			    try {
			    	if (workbook != null) {
				          workbook.close();
			    	}
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
			    
		    }
			if (ok == false) {
				return null;
			}
			return lmd;
		}
	
	/**
	 * Skips index 0, the header. The first Double or Boolean found returns at once. Integer is
	 * chosen only when some value parsed as Integer and no Double or Boolean came before the end.
	 * Otherwise, and for a column with only a header, the type is String.
	 */
	private static Class determineColumnValueType(Cell[] colValues) {
		boolean isInt = false;
		
		
		for (int i = 1; i < colValues.length; i++) {
			Object val = LharBatchRunner.tryParse(colValues[i].getContents());
			if (val instanceof Double) {
				return Double.class;
			}
			if (val instanceof Integer) {
				isInt = true;
			}
			if (val instanceof String) {
				
			}
			if (val instanceof Boolean) {
				return Boolean.class;
			}
		}
		
		if (isInt) {
			return Integer.class;
		}
		return String.class;
	}
	
	private static Cell[] stripEndMulBlankCells(Cell[] colValues) {
		
		int startStripIx = -1;
		for (int i = colValues.length - 1; i >= 0; i--) {
			if (colValues[i].getContents().equals("")) {
				startStripIx = i;
			} else
			{
				break;
			}	
		}
		if (startStripIx == 1) {
			startStripIx = 3;
		}
		
		if (startStripIx != -1) {
			Cell[] newColValues = new Cell[startStripIx - 1];
			for (int i = 0; i < newColValues.length; i++) {
				newColValues[i] = colValues[i];
			}
			return newColValues;
		}
		return colValues;
		
	}
	
	/**
	 * jxl gives a column's cells only up to its last filled one, so the data is filled up to the
	 * sheet's row count with what a blank cell gives. Every column then has the same length.
	 */
	private static Column convertCellsToLharColumn(Cell[] cCells, int rows) {
		
		Object[] data = null;
		// Runs before the length check, so it also runs for an empty array, where it returns
		// String.class.
		Class colvaltypeclass = determineColumnValueType(cCells);
		
		

		if (cCells.length > 0) {
			data = new Object[rows - 1];

			// first cell is the header, the rest is data
			for (int i = 1; i < rows; i++) {
				// Example: rows = 5 and three cells (header plus two values) give data[0] and
				// data[1] from the cells, and data[2] and data[3] from parsing an empty string.
				data[i - 1] = LharBatchRunner.tryParse(i < cCells.length ? cCells[i].getContents() : "", colvaltypeclass);
			}
			return new Column(cCells[0].getContents(), data);	
		}
		// An empty cell array gives null, which loadFromDisk leaves out.
		return null;
		

	}
	
	/**
	 * Copies by model column order, not the on-screen order, and takes the values as the model
	 * holds them, after any user edits.
	 */
	public static LharXslDataContainer loadFromJTable(JTable table) {
		LharXslDataContainer lhar = new LharXslDataContainer();
		DefaultTableModel tm = (DefaultTableModel) table.getModel();
		
		int rows = tm.getRowCount();
		int cols = tm.getColumnCount();
		
		for (int i = 0; i < cols; i++) {
			Object[] colDatas = new Object[rows];
			for (int j = 0; j < colDatas.length; j++) {
				colDatas[j] = tm.getValueAt(j, i);
			}
			
			Column col = new Column(tm.getColumnName(i), colDatas);
			lhar.columns.add(col);
			
		}
		return lhar;
	}

	/**
	 * Example: headers A and B with one row holding 1 and 2 give "A, B, " followed by "\r\n1,
	 * 2\r\n"; each row's trailing ", " is cut off but the header line's is not. No columns give
	 * "empty".
	 */
	@Override
	public String toString() {
		String result = "";
		int cols = columns.size();
		if (cols > 0) {
			int rows = columns.get(0).data.size();
			for (int c = 0; c < cols; c++) {
				Column col = columns.get(c);
				result += col.header + ", ";
				
			}
			for (int r = 0; r < rows; r++) {
				result += "\r\n";
				for (int c = 0; c < cols; c++) {
					Object iObj = columns.get(c).data.get(r);
					result += iObj + ", ";
				}
				result = result.substring(0, result.length() - 2);
				result += "\r\n";
			}
			return result;
		}
		return "empty";
	}
	
	public static void main(String[] args) {

	}
	
	/**
	 * Turns the column lists into row arrays for addRow; the row count comes from the first
	 * column.
	 */
	private ArrayList<Object[]> generateRowObjects() {
		
		ArrayList<Object[]> objlist = new ArrayList<Object[]>();
		int cols = columns.size();
		int rows = columns.get(0).data.size();
		
		for (int r = 0; r < rows; r++) {
			Object[] robjs = new Object[cols];
			for (int c = 0; c < cols; c++) {
				robjs[c] = columns.get(c).data.get(r);
			}
			objlist.add(robjs);
		}
		return objlist;

	}

	/**
	 * Expects lziUpdate to have the same columns in the same order as this container, since values
	 * are taken by column position. Keys are compared by their string form, so the Integer 7 and
	 * the String "7" match.
	 */
	public void update(LharXslDataContainer lziUpdate, boolean insertNew) {
		ArrayList<Column> reedsaCols = columns;
		// This is the same list as the first column's data, so keys appended in the first pass are
		// searched too. A key repeated in lziUpdate is therefore appended only once.
		ArrayList<Object> reedsaColData1 = reedsaCols.get(0).data;
		int reedsacolcnt = reedsaCols.size();
		
		ArrayList<Column> lziUpdCols = lziUpdate.columns;
		ArrayList<Object> lziColData = lziUpdCols.get(0).data;
		
		// append rows whose key in the first column is not present yet
		int add_row_ix = -1;
		for (Object lziObj : lziColData) {
			add_row_ix++;
			String lziSerial = lziObj + "";
			boolean found= false;
			for (Object reedSaObj : reedsaColData1) {
				if (lziSerial.equals(reedSaObj + "")) {
					found = true;
					break;
				}
			}
			if (!found) {
				for (int rsacc = 0;  rsacc < reedsacolcnt; rsacc++) {
					Column col = reedsaCols.get(rsacc);
					Object iObj = lziUpdCols.get(rsacc).data.get(add_row_ix);
					col.data.add(iObj);
				}
			}
		}
		
		
		
		// overwrite matching rows, either the read-only or the writable columns
		int row = -1;
		// Every existing row whose key matches is overwritten, including the rows just appended in
		// the first pass.
		for (Object lziObj : lziColData) {
			row++;
			String lziSerialStr = lziObj + "";
			int reedrow_ix = -1;
			for (Object reedsaObj : reedsaColData1) {
				reedrow_ix++;
				
				if (lziSerialStr.equals(reedsaObj + "")) {
					for (int rsacc = 0;  rsacc < reedsacolcnt; rsacc++) {
						Column col = reedsaCols.get(rsacc);
						Object iObj = lziUpdCols.get(rsacc).data.get(row);
						// With insertNew, read-only columns except "Serial" take the incoming
						// values; without it, only the writable "New" columns do. Either way the
						// key column is never changed by this pass.
						if (!isNameInList(writableCols, col.header) && insertNew && !col.header.equals("Serial")) {
							col.data.set(reedrow_ix, iObj);
						}
						else if (isNameInList(writableCols, col.header) && !insertNew) {
							col.data.set(reedrow_ix, iObj);
						}
						
					}
				}
				
			}
		}


	}

}
