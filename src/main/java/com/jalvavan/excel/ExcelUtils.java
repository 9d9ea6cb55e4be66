package com.jalvavan.excel;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes .xls files with jxl: a sheet with a header row, then the data rows below it.
 */
public class ExcelUtils {

	/**
	 * Creates the file at path with one sheet whose first row is the title.
	 */
	public static void initExcel(String path, String[] title) throws IOException, WriteException {
		WritableWorkbook workbook = Workbook.createWorkbook(new File(path));
		WritableSheet sheet = workbook.createSheet("sheet1", 0);
		for (int col = 0; col < title.length; col++) {
			sheet.addCell(new Label(col, 0, title[col]));
		}
		workbook.write();
		workbook.close();
	}

	/**
	 * Adds each row, one cell per value, below the header of the file initExcel made.
	 */
	public static void writeObjListToExcel(List<ArrayList<String>> rows, String path, Context context)
			throws Exception {
		File file = new File(path);
		Workbook existing = Workbook.getWorkbook(file);
		WritableWorkbook workbook = Workbook.createWorkbook(file, existing);
		WritableSheet sheet = workbook.getSheet(0);
		for (int r = 0; r < rows.size(); r++) {
			for (int col = 0; col < rows.get(r).size(); col++) {
				sheet.addCell(new Label(col, r + 1, rows.get(r).get(col)));
			}
		}
		workbook.write();
		workbook.close();
		existing.close();
	}
}
