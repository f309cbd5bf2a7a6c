/*
 * Loads every sheet of an Excel workbook through the jxl library into a map from sheet name to a
 * table of cell texts. Tables are indexed column first, so content[c][r] is the cell in column c,
 * row r. Each table is sized to the sheet's column and row counts.
 */
package za.co.tellalix.tools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class LharXlsReader {

	public static HashMap<String,String[][]> read(String path) throws BiffException, IOException {
		return read(new File(path));
	}
	public static HashMap<String,String[][]> read(File f) throws BiffException, IOException {
		
		HashMap<String,String[][]> results = new HashMap<String,String[][]>();
		if(f.exists()){
			
		}
		// A missing or unreadable file makes getWorkbook throw, and the exception goes to the
		// caller.
		Workbook wb = Workbook.getWorkbook(f);

		String[] sheetNames = wb.getSheetNames();
		for(int i = 0; i < sheetNames.length; i++){
			String sheetName = sheetNames[i];
			String[][] sheetContent = null;

			Sheet sheet = wb.getSheet(sheetName);
			sheetContent = new String[sheet.getColumns()][sheet.getRows()];
			// The array is placed in the map before it is filled; the loops below fill that same
			// array.
			results.put(sheetName, sheetContent);

			// Loop over all columns and rows
			int columns = sheet.getColumns();
			for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
				int rows = sheet.getRows();
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
					Cell cell = sheet.getCell(columnIndex, rowIndex);
					String contents = cell.getContents();
					// getContents returns the cell as text, so numbers and dates also arrive as
					// strings.
					sheetContent[columnIndex][rowIndex] = contents;
				}
			}
		}
		wb.close();
		return results;
	}
}
