/*
 * Collects the cell texts of each row that POI's streaming XLSX reader reports, for subclasses
 * that import forecast rows. startRow empties the shared rows list, cell puts each text at its
 * column index, and the subclass reads the list row by row.
 */
package kd.mmc.mrp.formplugin.forecast.excel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler.SheetContentsHandler;
import org.apache.poi.xssf.usermodel.XSSFComment;

/**
 * 预测引入的行处理：rows 为当前行各列文本，colNames 为表头
 */
public abstract class FctSheetContentHandler implements SheetContentsHandler {
    /**
     * The same list is reused for every row, so a subclass must copy it to keep a row.
     */
    protected final List<String> rows;
    protected List<String> colNames = new ArrayList<>();
    protected int remarksIndex = -1;
    protected int qtyStartIndex = -1;
    protected boolean isError;
    protected int progress;
    protected final String lastCalcLog;

    public FctSheetContentHandler(int rowCapacity, String lastCalcLog) {
        this.rows = new ArrayList<>(rowCapacity);
        this.lastCalcLog = lastCalcLog;
    }

    @Override
    public void startRow(int rowNum) {
        rows.clear();
    }

    /** Empty cells before this one become "". */
    @Override
    public void cell(String cellReference, String formattedValue, XSSFComment comment) {
        int col = new CellReference(cellReference).getCol();
        // Worked case: after A5, the call for C5 (column 2) sees size 1, adds one "" and puts the
        // text at index 2.
        while (rows.size() < col) {
            rows.add("");
        }
        rows.add(formattedValue);
    }

    /** Called once after the last row, with its number. */
    protected abstract void afterEndRow(int lastRow);

    protected BigDecimal convertNumberValue(String value) {
        // Null or blank text gives zero; any other text must parse whole, so "1,000" throws
        // NumberFormatException.
        return value == null || value.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.trim());
    }
}
