/*
 * Holds one lookup list: its kind, minimum search length, result column, column definitions and
 * rows. Column and Row are inner classes, so every row is bound to the Thumb that created it and
 * reads that Thumb's current resultField each time its result is asked for.
 */
package com.tms.android.lib;

import java.util.HashMap;
import java.util.List;

/**
 * A lookup list the service returns for a kind: its columns and its rows. Each row's result is
 * its value in the column named by resultField.
 */
public class Thumb implements Cloneable {

	private String kind;
	private int minSearchChars;
	private String resultField;
	private List<Column> columns;
	private List<Row> rows;

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setMinSearchChars(int minSearchChars) {
		this.minSearchChars = minSearchChars;
	}

	public String getResultField() {
		return resultField;
	}

	public void setResultField(String resultField) {
		this.resultField = resultField;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}

	public List<Row> getRows() {
		return rows;
	}

	public void setRows(List<Row> rows) {
		this.rows = rows;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Thumb implements Cloneable, so this branch cannot run. The copy is shallow and
			// shares the column and row lists, and those rows still read the original's
			// resultField.
			throw new AssertionError(e);
		}
	}

	public class Column {
		private String name;
		private String title;
		private boolean upshifted;
		private int width;

		public Column(String name, String title, boolean upshifted, int width) {
			this.name = name;
			this.title = title;
			this.upshifted = upshifted;
			this.width = width;
		}

		public String getName() {
			return name;
		}
	}

	public class Row {
		private HashMap<String, String> rowData;

		public Row(HashMap<String, String> rowData) {
			this.rowData = rowData;
		}

		public HashMap<String, String> getRowData() {
			return rowData;
		}

		public String getResultField() {
			// Null when resultField is unset or the row has no such key; toString then returns
			// null too.
			return rowData.get(resultField);
		}

		@Override
		public String toString() {
			return getResultField();
		}
	}
}
