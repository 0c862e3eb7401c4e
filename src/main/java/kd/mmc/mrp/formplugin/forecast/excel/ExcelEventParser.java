/*
 * Streams the first sheet of an .xlsx through POI's SAX-based sheet handler, passing each row's
 * events on to a FctSheetContentHandler. A wrapping handler pads that handler's row list to the
 * header width and records the last row number. After parsing ends, afterEndRow receives that row
 * number. setHandler must be called before parse, because every callback goes through the handler
 * field.
 */
package kd.mmc.mrp.formplugin.forecast.excel;

import java.io.InputStream;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.util.XMLHelper;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler.SheetContentsHandler;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 以事件方式逐行读取 .xlsx 的第一个工作表
 */
public class ExcelEventParser {
    private final InputStream inputStream;
    private FctSheetContentHandler handler;
    /**
     * Stays -1 when the sheet has no rows, and afterEndRow then receives -1.
     */
    private int lastRow = -1;

    public ExcelEventParser(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public ExcelEventParser setHandler(FctSheetContentHandler handler) {
        this.handler = handler;
        return this;
    }

    /** Each non-empty row reaches endRow padded with "" to the header's width. */
    public void parse() throws Exception {
        OPCPackage pkg = OPCPackage.open(inputStream);
        try {
            XSSFReader reader = new XSSFReader(pkg);
            SheetContentsHandler padding = new SheetContentsHandler() {
                @Override
                public void startRow(int rowNum) {
                    handler.startRow(rowNum);
                }

                @Override
                public void endRow(int rowNum) {
                    // An empty row list is left empty; with 5 header names and 3 cells read, two
                    // "" entries are appended.
                    while (!handler.rows.isEmpty() && handler.rows.size() < handler.colNames.size()) {
                        handler.rows.add("");
                    }
                    lastRow = rowNum;
                    handler.endRow(rowNum);
                }

                @Override
                public void cell(String cellReference, String formattedValue, XSSFComment comment) {
                    handler.cell(cellReference, formattedValue, comment);
                }
            };
            XMLReader xmlReader = XMLHelper.newXMLReader();
            xmlReader.setContentHandler(new XSSFSheetXMLHandler(reader.getStylesTable(),
                    new ReadOnlySharedStringsTable(pkg), padding, false));
            try (InputStream sheet = reader.getSheetsData().next()) {
                xmlReader.parse(new InputSource(sheet));
            }
            handler.afterEndRow(lastRow);
        } finally {
            // revert closes the package without writing anything back to the input.
            pkg.revert();
        }
    }
}
