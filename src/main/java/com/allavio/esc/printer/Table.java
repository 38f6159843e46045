/*
 * Lays out rows as plain-text columns: each cell is followed by spaces up to its column width,
 * counting ASCII chars as 1 and others as 2. A cell wider than its column is kept whole, and cells
 * past the last width are dropped.
 */
package com.allavio.esc.printer;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格文字：每列按宽度（字节，中文占 2）补空格，每行以换行结束
 */
public class Table {
    private final int[] columnWidths;
    private final List<String[]> rows = new ArrayList<>();

    public Table(int... columnWidths) {
        this.columnWidths = columnWidths;
    }

    public void addRow(String... cells) {
        rows.add(cells);
    }

    public String getTableText() {
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows) {
            for (int i = 0; i < row.length && i < columnWidths.length; i++) {
                String cell = row[i] == null ? "" : row[i];
                sb.append(cell);
                int width = 0;
                for (char c : cell.toCharArray()) width += c < 0x80 ? 1 : 2;
                for (; width < columnWidths[i]; width++) sb.append(' ');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
