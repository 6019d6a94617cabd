/*
 * export() walks nested AzureLib callbacks, and each step starts the next from inside its success
 * callback, so nothing after the server-time step runs until that reply arrives. The reply names
 * the file, and the history rows are written through the writeCell overloads into the workbook
 * that createWorkbook opens. The filename and workbook fields carry state between those callbacks
 * and discardWorkbook. A separate path, setOutputFile followed by write(), builds a fixed sample
 * "Report" sheet through createLabel and createContent.
 */
package com.welbelix.export;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.welbelix.Azure.AzureLib;
import com.welbelix.cleverlok.Application;
import com.welbelix.cleverlok.MainSmartLockActivity;
import com.welbelix.cleverlok.R;
import com.welbelix.klitron.classes.History;
import com.welbelix.klitron.classes.HistoryFilter;
import com.welbelix.lib.mikeTimeUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.UnderlineStyle;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Exports history for one klitron to an .xls file via chained callbacks: server time, then
 * klitron lookup, history, workbook, one sheet, write and close. Every failure path ends in a
 * listener callback.
 */
public class ExcelExport {
    /**
     * Extends the network callback, which supplies the onNotnetwork method that export forwards
     * from every stage; OnSuccesst receives only the file name, not the full path under the
     * Klitron folder.
     */
    public interface onExportComplete extends AzureLib.CallBackNetwork {
        void OnSuccesst(String filename);
        void OnError(String errorMassage,Exception E);
    }
    /**
     * Both formats are assigned only by createLabel, so addCaption and addLabel depend on it
     * having run first.
     */
    private WritableCellFormat times;
    private WritableCellFormat timesBoldUnderline;
    /**
     * Path for the sample workbook, set by setOutputFile and read by write().
     */
    private String inputFile;
    /**
     * Set during export and read again by discardWorkbook; a second export started on the same
     * instance before the first finishes would overwrite it and filename.
     */
    WritableWorkbook workbook;
    private HistoryFilter historyFilter;
    private String filename;
    /**
     * The filter is not read here; it is handed unchanged to GetHistory on every export call.
     */
    public ExcelExport(HistoryFilter historyFilter)
    {

        this.historyFilter=historyFilter;
    }
    /**
     * Results arrive only through the listener: each stage forwards its no-network and error
     * callbacks straight to it.
     */
    public void export(final String klitronID, final Boolean isAdmin, final onExportComplete listener)
    {


        AzureLib.getInstance().GetTimeDate(new AzureLib.CallBackDateTime() {
            @Override
            public void onNotnetwork() {
                listener.onNotnetwork();
            }

            @Override
            public void OnGetDateTime(int year, int month, int day, int hours, int minutes, int seconds) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence month-1; the local hour offset is added to
                // the server hour, and the lenient Calendar rolls overflow into the next day, so
                // hour 23 plus an offset of 2 becomes 01 on the following day.
                calendar.set(year, month-1, day, hours + mikeTimeUtils.getTimeOffesetHour(), minutes, seconds);
                String filename = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(calendar.getTime());
                // Separators that are not allowed or would split a file name are replaced, so a
                // time part such as 10:15:30 becomes 10 15 30.
                filename=filename.replace(":"," ").replace(".","-").replace("/","-").replace("\\","-");
                ExcelExport.this.filename=filename+".xls";

        AzureLib.getInstance().getKlitron(klitronID,new AzureLib.CallKlitronfull() {

            @Override
            public void onNotnetwork() {
                listener.onNotnetwork();
            }



            @Override
            public void OnFindKlitron(AzureLib.klitrons klitron) {

                // Runs only after the klitron is found, because the sheet name needs its GLBname
                // and name fields.
                AzureLib.getInstance().GetHistory(klitronID, isAdmin, historyFilter,new AzureLib.CallBackHistory () {

                    @Override
                    public void onNotnetwork() {
                        listener.onNotnetwork();
                    }

                    @Override
                    public void OnGetHistrory(List<History> listHistory) {
                        // With an empty list no sheet is added and nothing is written: the
                        // listener gets its error.
                        if (listHistory.isEmpty()) {
                            listener.OnError(Application.getInstance().getString(R.string.nodatainselectedperiod), null);
                        }
                        if (listHistory.size() > 0) {

                            NumberFormat format = NumberFormat.getInstance();
                            String sDecimalSeparator = "";
                            // The separator is read only when the default-locale formatter is a
                            // DecimalFormat; otherwise the variable keeps its initial value.
                            if (format instanceof DecimalFormat) {
                                DecimalFormat decimalFormat = (DecimalFormat) format;
                                DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
                                sDecimalSeparator = String.valueOf(symbols.getDecimalSeparator());

                            }


                            String Name="sheet1";
                            if (klitron.GLBname != null && klitron.GLBname.length()>0)
                            {
                                // For example GLBname "Door" with name "A" gives the sheet name
                                // "Door (A)"; without a GLBname the sheet stays "sheet1".
                                Name=klitron.GLBname + " (" + klitron.name+ ")";
                            }
                            // The workbook file is created only once history is known to be
                            // non-empty, so a failed earlier step leaves no file behind.
                            ExcelExport.this.workbook = createWorkbook(ExcelExport.this.filename);
                            if (ExcelExport.this.workbook == null) {
                                listener.OnError("Cannot create " + ExcelExport.this.filename, null);
                                return;
                            }
                            // Passing the current sheet count appends the sheet at the end, which
                            // for a freshly created workbook is index 0.
                            WritableSheet sheet = createSheet(ExcelExport.this.workbook, Name ,ExcelExport.this.workbook.getNumberOfSheets());
                            // Row 0 holds the headers, so data starts at row 1.
                            int rowNum = 1;

                            try {
                                //header
                                Calendar c = new GregorianCalendar();

                                writeCell(0, 0, "GMT Time Date", true, sheet);
                                writeCell(1, 0, "Local Time Date", true, sheet);
                                writeCell(2, 0, "User", true, sheet);
                                writeCell(3, 0, "Event", true, sheet);
                                writeCell(4, 0, "Temperature", true, sheet);
                                // Temperature and Battery each span two header columns, the value
                                // column plus a unit column to its right.
                                sheet.mergeCells(4, 0, 5, 0);
                                writeCell(6, 0, "Battery", true, sheet);
                                writeCell(7, 0, "", true, sheet);
                                sheet.mergeCells(6, 0, 7, 0);


                                // rowNum advances even for an entry with a null timestamp, so such
                                // an entry leaves an empty row in the sheet.
                                for (History history : listHistory) {
                                    if (history.timestamp != null) {
                                        mikeTimeUtils.getLocalToUtcDelta();
                                        mikeTimeUtils.createTimestamp(history.timestamp.getYear(), history.timestamp.getMonth(), history.timestamp.getDay(), history.timestamp.getHours(), history.timestamp.getMinutes(), history.timestamp.getSeconds());
                                        // Get the offset from GMT in milliseconds of given time (according to the default time zone)
                                        int offset = c.getTimeZone().getOffset(history.timestamp.getTime());

                                        // Create a new timeStamp object
                                        java.sql.Timestamp localDate = new java.sql.Timestamp(history.timestamp.getTime());

                                        // After converting the time to milliseconds, add the offset to the old time value
                                        // This will return the local time of the time zone we want to convert to
                                        localDate.setTime(history.timestamp.getTime() + offset);

                                        writeCell(0, rowNum, history.timestamp.toString(), false, sheet);
                                        writeCell(1, rowNum, localDate.toString(), false, sheet);
                                        writeCell(2, rowNum, history.getUserViewName(), false, sheet);
                                        String Event = history.discr;
                                        // Only the listed codes are replaced by string resources,
                                        // code 104205 gives an empty event, and any other code
                                        // keeps the entry's own discr text.
                                        switch (history.code) {

                                            case 103000:
                                                Event = Application.getInstance().getString(R.string.Lockbutton);
                                                break;
                                            case 104000:
                                                Event = Application.getInstance().getString(R.string.Unlockbutton);
                                                break;
                                            case 1:
                                                Event = Application.getInstance().getString(R.string.Lock);
                                                break;
                                            case 2:
                                                Event = Application.getInstance().getString(R.string.Unlock);
                                                break;
                                            case 103207:
                                                Event = Application.getInstance().getString(R.string.LockAuto);
                                                break;
                                            case 104205:
                                                Event ="";
                                                break;
                                        }
                                        // This writes the event text back into the History object,
                                        // so the caller's list is changed too.
                                        history.discr = Event;

                                        writeCell(3, rowNum, history.discr, false, sheet);


                                        // Only temperatures above -200 count as readings;
                                        // otherwise column 4 gets a dash and the unit column stays
                                        // empty.
                                        if (history.temp > -200) {
                                            writeCell(4, rowNum, history.temp, sheet);
                                            writeCell(5, rowNum, "°C ", false, sheet);
                                        } else {
                                            writeCell(4, rowNum, "-", false, sheet);
                                        }

                                        // Battery values above 0.1 are written with a volt unit;
                                        // anything lower fills both battery columns with dashes.
                                        if (history.battery > 0.1) {
                                            writeCell(6, rowNum, history.battery, sheet);
                                            writeCell(7, rowNum, "V ", false, sheet);
                                        } else {
                                            writeCell(6, rowNum, "-", false, sheet);
                                            writeCell(7, rowNum, "-", false, sheet);
                                        }

                                    }
                                    rowNum++;
                                }
                            } catch (RowsExceededException e) {
                                e.printStackTrace();
                                // A failed cell write closes the workbook and deletes its partly
                                // written file before reporting.
                                discardWorkbook();
                                listener.OnError(e.getMessage(),e);
                                return;
                            } catch (WriteException e) {
                                e.printStackTrace();
                                discardWorkbook();
                                listener.OnError(e.getMessage(),e);
                                return;
                            }

                            // Write and close the workbook
                            try {
                                // The workbook must be written before it is closed; on success the
                                // listener gets just the file name.
                                ExcelExport.this.workbook.write();
                                ExcelExport.this.workbook.close();
                                listener.OnSuccesst(ExcelExport.this.filename);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Unlike the cell-writing failures above, a failure here does not
                                // delete the file.
                                listener.OnError(e.getMessage(),e);
                            } catch (WriteException e) {
                                listener.OnError(e.getMessage(),e);

                            }

                        }
                    }

                    @Override
                    public void OnError(String error, Exception e) {
                        listener.OnError(error,e);

                    }





                });
            }

            @Override
            public void OnNotFindKlitron() {
                // A missing klitron is reported as an error with an empty message and no
                // exception.
                listener.OnError("",null);

            }

            @Override
            public void OnError(String errorMassage, Exception e) {
                listener.OnError(errorMassage,e);

            }
        });
            }

            @Override
            public void onGetError(String errorMassage, Exception e) {
                listener.OnError(errorMassage,e);
            }
        });
    }








        private void sharefile(String filePath,String subject,String share) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            File file=new File(filePath);
            if (file.exists())
            {
                i.setType("application/xls");
                i.putExtra( Intent.EXTRA_STREAM,Uri.parse("file://"+ filePath));
                i.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                i.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                MainSmartLockActivity.getInstance().startActivity(Intent.createChooser(i, "Share File"));
            }
        }



    /**
     * Close errors are swallowed so that the delete still runs; the path is rebuilt the same way
     * createWorkbook builds it, from external storage, the Klitron folder and the filename field.
     */
    private void discardWorkbook() {
        try {
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Klitron", filename).delete();
    }

    /**
     * Sets the path that write() later turns into a file.
     */
    public void setOutputFile(String inputFile) {
        this.inputFile = inputFile;
    }


    /**
     * Builds a one-sheet "Report" workbook with English locale settings; createLabel must run
     * before createContent so the cell formats exist when labels are added.
     */
    public void write() throws IOException, WriteException {
        File file = new File(inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();

        wbSettings.setLocale(new Locale("en", "EN"));

        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        workbook.createSheet("Report", 0);
        WritableSheet excelSheet = workbook.getSheet(0);
        createLabel(excelSheet);
        createContent(excelSheet);

        workbook.write();
        workbook.close();
    }

    /**
     * Builds a plain Times 10 format and a bold underlined one, both wrapping, stores them in the
     * fields and writes two captions in row 0.
     */
    private void createLabel(WritableSheet sheet)
            throws WriteException {
        // Create a times font
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        // Define the cell format
        times = new WritableCellFormat(times10pt);
        // Lets automatically wrap the cells
        times.setWrap(true);

        // Create a bold font with underlines
        WritableFont times10ptBoldUnderline = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD, false,
                UnderlineStyle.SINGLE);
        timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
        // Lets automatically wrap the cells
        timesBoldUnderline.setWrap(true);

        CellView cv = new CellView();
        cv.setFormat(times);
        cv.setFormat(timesBoldUnderline);
        cv.setAutosize(true);

        // Write a few headers
        addCaption(sheet, 0, 0, "Header 1");
        addCaption(sheet, 1, 0, "This is another header");
    }

    /**
     * Rows 1 to 9 pass i+10 and i*i to addNumber, so row 3 passes 13 and 9; rows 12 to 19 receive
     * text labels in both columns.
     */
    private void createContent(WritableSheet sheet) throws WriteException,
            RowsExceededException {
        for (int i = 1; i < 10; i++) {
            // First column
            addNumber(sheet, 0, i, i + 10);
            // Second column
            addNumber(sheet, 1, i, i * i);
        }

        StringBuffer buf = new StringBuffer();
        buf.append("SUM(A2:A10)");


        // now a bit of text
        for (int i = 12; i < 20; i++) {
            // First column
            addLabel(sheet, 0, i, "Boring text " + i);
            // Second column
            addLabel(sheet, 1, i, "Another text");
        }
    }

    /**
     * Uses the bold underlined format set by createLabel.
     */
    private void addCaption(WritableSheet sheet, int column, int row, String s)
            throws RowsExceededException, WriteException {
        Label label;
        label = new Label(column, row, s, timesBoldUnderline);
        sheet.addCell(label);
    }

    private void addNumber(WritableSheet sheet, int column, int row,
                           Integer integer) throws WriteException, RowsExceededException {

    }

    /**
     * Uses the plain Times format set by createLabel.
     */
    private void addLabel(WritableSheet sheet, int column, int row, String s)
            throws WriteException, RowsExceededException {
        Label label;
        label = new Label(column, row, s, times);
        sheet.addCell(label);
    }
    /**
     * The library is told to use a temporary file during write; the Klitron folder is created if
     * needed, and an IOException yields null, which export checks before going on.
     */
    public WritableWorkbook createWorkbook(String fileName) {

        WorkbookSettings workbookSettings = new WorkbookSettings();
        workbookSettings.setUseTemporaryFileDuringWrite(true);

        File sdCard= Environment.getExternalStorageDirectory();
        String path = sdCard.getAbsolutePath();

        File dir = new File(path+"/Klitron");
        dir.mkdirs();

        File file = new File(dir, fileName);

        WritableWorkbook workbook = null;

        try {

            workbook = Workbook.createWorkbook(file, workbookSettings);

        } catch (IOException e) {
        }

        return workbook;

    }
    public  WritableSheet createSheet(WritableWorkbook workbook, String sheetName, int sheetIndex) {

        // Inserts a sheet with the given name at the given index in the workbook.
        WritableSheet sheet = workbook.createSheet(sheetName, sheetIndex);

        return sheet;

    }
    /**
     * Non-bold labels keep the default cell format; bold ones get a new Arial 10 bold, centred
     * format on each call.
     */
    public Label writeCell(int columnPosition, int rowPosition, String value, boolean bold, WritableSheet sheet) throws RowsExceededException, WriteException {

        Label label = new Label(columnPosition, rowPosition, value);


        if (bold) {

            WritableFont headerFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            WritableCellFormat headerFormat = new WritableCellFormat(headerFont);

            headerFormat.setAlignment(Alignment.CENTRE);

            label.setCellFormat(headerFormat);

        }



        sheet.addCell(label);

        return label;

    }
    public jxl.write.Number writeCell(int columnPosition, int rowPosition, double value, WritableSheet sheet) throws RowsExceededException, WriteException {


        // Values are shown with one decimal digit, so a battery reading of 3.27 is displayed as
        // 3.3.
        jxl.write.NumberFormat nf = new jxl.write.NumberFormat("#.0");

        WritableCellFormat wcf = new WritableCellFormat(nf);

        jxl.write.Number number = new jxl.write.Number(columnPosition, rowPosition, value, wcf);

        sheet.addCell(number);

        return number;

    }
    public DateTime writeCell(int columnPosition, int rowPosition, Date date, WritableSheet sheet) throws RowsExceededException, WriteException {

        // The cell keeps the Date as a spreadsheet date value, not as text.
        DateTime dt = new DateTime(columnPosition, rowPosition, date);

        sheet.addCell(dt);

        return dt;

    }


    public static void main(String[] args) throws WriteException, IOException {
    }
}
