/*
 * Shows a window that receives measurement transfers from a gauge over a serial port, lists every
 * received line and collects the parsed values, limits and statistics in a Measurement for export
 * or printing. At start the last used port name is read from history.txt, the port combo box is
 * filled and that port, if still present, is opened at once; choosing another port rewrites
 * history.txt, closes the old port and opens the new one. serialEvent parses lines on the serial
 * library's thread and shares blockCount, limitValCount, isDeviceInfo and line_count with the
 * button handlers. Export and Print copy operator, date and note into the Measurement and check
 * that a list selection covers only value rows, which needs line_count and the Measurement's size
 * to stay in step with the list. A new device header and the Clear button both replace the
 * Measurement.
 */
package brivimex;

import com.lowagie.text.DocumentException;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import jxl.read.biff.BiffException;
import jxl.write.WriteException;

/**
 * Main frame; it is both the item listener of its own port combo box and the event listener of the
 * open serial port, so both kinds of callback land on this one object and its shared fields.
 */
public class HMenu extends javax.swing.JFrame implements ItemListener,
                                                         SerialPortEventListener {

    /**
     * Port name to CommPortIdentifier, filled by populate; the constructor and itemStateChanged
     * look up the selected combo box text here, so both must use the same names.
     */
    protected HashMap portmap = new HashMap();
    /**
     * Source of the port enumeration that populate walks.
     */
    private PortChooser pchooser;
    private Enumeration pList;
    /**
     * Identifier of the port picked in the combo box or restored from history.txt; serialEvent
     * also reads its name for the console text.
     */
    protected CommPortIdentifier selectedPortIdentifier;
    protected String selectedPortName;
    /**
     * serialEvent compiles a new value-line pattern into this field before every line it matches.
     */
    protected Pattern pattern;
    protected Pattern errPattern;
    /**
     * Matcher of the line now being parsed in serialEvent.
     */
    protected Matcher matcher;
    /**
     * Currently open port; null until the first open succeeds and again right after
     * itemStateChanged closes it.
     */
    protected CommPort thePort;
    /**
     * Raw input of the open port; reader wraps it.
     */
    protected DataInputStream is;
    /**
     * Line reader over the port input; serialEvent and lineReady both use it, so it must be
     * rebuilt whenever a port is opened.
     */
    protected BufferedReader reader;
    protected String response;
    private float testfloat = 0.004f;
    /**
     * Holds the current transfer; it is replaced when a device header line arrives and by Clear,
     * so data not yet exported is dropped then.
     */
    private Measurement measurement;
    /**
     * Running index given to each Value; reset to 0 on a device header, so the first value of a
     * transfer gets 0.
     */
    private int value_count;
    private int value;
    private Value val;
    /**
     * Scratch number for the value being parsed; it is a field, so it keeps the last parsed number
     * between lines.
     */
    private double fval;
    /**
     * Scratch text holding the cut-out number of the current line.
     */
    private String tmp;
    /**
     * Time of construction; only used to fill the date field.
     */
    private Date now;
    /**
     * File extension from the chosen export filter; it keeps its value between exports and starts
     * empty.
     */
    private String suffix;
    private String unit;
    /**
     * Character searched for to end the number on value and limit lines: "u" for um, "m" for mm
     * and mils.
     */
    private String unit_suffix;
    private SimpleDateFormat formatter_day;
    private SimpleDateFormat formatter_time;
    /**
     * Header lines of the current transfer without the offset line; cleared on each device header
     * and handed to the Measurement by Export and Print.
     */
    private ArrayList<String> deviceBlock;
    private Desktop desktop;
    /**
     * True when populate found the port named in history.txt, which makes the constructor open it
     * at once.
     */
    private boolean history;
    /**
     * Combo index of the remembered port; only populate writes it.
     */
    private int jCindex;

    /**
     * Seconds the open call waits for another owner to release the port.
     */
    public static final int TIMEOUTSECS = 30;

    /**
     * Number of list rows received while in the header, which is also the list index of the first
     * value row; the selection checks in Export and Print rely on it.
     */
    private int line_count;
    /**
     * Result code of the last save dialog.
     */
    private int ret;
    public static final int BAUD = 9600;


    /**
     * Rows shown in jLvalues, one for each received line except the skipped errous lines, so list
     * indices match the order of arrival.
     */
    private DefaultListModel listModel;
    /**
     * Selected list indices being checked by Export or Print.
     */
    private int[] selection;
    /**
     * Limit flag of the value line now being parsed: 0 for none, or one of the two constants
     * below.
     */
    private int limit;
    /**
     * Starts at 0, which none of the parse branches in serialEvent treat specially until a header
     * line sets it to 1.
     */
    private int blockCount;

    /**
     * Stored in a Value whose line shows ">"; if a line shows both "<" and ">", this one wins
     * because it is checked second.
     */
    private static final int GREATER_THAN = 2;
    private static final int LESS_THAN = 1;
    /**
     * True from a device header line until the first value line, while header rows are collected
     * and counted.
     */
    private boolean isDeviceInfo;
    /**
     * Taken from the radio buttons before each export or print, and forced true when the
     * Measurement holds no values.
     */
    private boolean valuesOnly;

    /**
     * 0 until the lower limit is read, then 1; it stays 1, so any later limit line at blockCount 4
     * sets the upper limit again.
     */
    private int limitValCount;

    /**
     * First line of history.txt; stays null when the file is missing, so populate then selects no
     * port.
     */
    private String lastPort = null;

    /**
     * One chooser kept for all exports, so its filters are added only once and the last folder is
     * remembered.
     */
    public JFileChooser fc;

    /**
     * Creates new form HMenu
     *
     * @throws java.io.IOException
     */
    public HMenu() throws IOException {


        // A missing history.txt is ignored; an IOException from readLine is not caught here and
        // leaves the constructor.
        try {
            File file = new File("history.txt");

            BufferedReader in = new BufferedReader(new FileReader(file));

            lastPort = in.readLine();
            System.out.println(lastPort);
        } catch (FileNotFoundException exc) {

        }
        // The parse state is set before initComponents, and listModel in particular must exist
        // there because jLvalues takes it as its model.
        valuesOnly = false;
        limitValCount = 0;
        blockCount = 0;
        isDeviceInfo = false;
        deviceBlock = new ArrayList<>();
        line_count = 0;
        unit = "um";
        unit_suffix = "u";
        listModel = new DefaultListModel();
        now = new Date();
        formatter_day = new SimpleDateFormat("MM/dd/yyyy");
        formatter_time = new SimpleDateFormat("HH:mm");
        line_count = 0;
        suffix = "";
        value_count = 0;
        // Builds all widgets; populate, finishGui and the text field setup below need them to
        // exist.
        initComponents();
        setLookAndFeel();
        setVisible(true);
        pchooser = new PortChooser();
        pattern = Pattern.compile("[0-9]");
        // First Measurement, stamped with the current time, so Export and Print work even before
        // any transfer.
        measurement = new Measurement();
        measurement.setTime(formatter_time.format(new Date()));

        // Used by Print to open the generated document with the system's default application.
        desktop = Desktop.getDesktop();

        setIconImage(Toolkit.getDefaultToolkit().getImage("image/brivimex.png"));
        setTitle("Comstat3000 v4.0");
        // populate runs before finishGui adds the item listener, so selecting the remembered port
        // during the fill opens nothing; the block below opens it instead.
        populate();
        finishGui();
        // Operator defaults to the login name of the current system user.
        jToperator.setText(System.getProperty("user.name"));
        jTdate.setText("");
        jTnote.setText("");
        // Today's date in month/day/year form, taken from the time of construction.
        jTdate.setText(formatter_day.format(now));
        fc = new JFileChooser();

        // Only when the remembered port is present: it is already selected in the combo box, so
        // its name is read back from there and the port is opened without rewriting history.txt.
        if (history) {
            selectedPortName = (String) jCports.getSelectedItem();
            selectedPortIdentifier = (CommPortIdentifier) portmap
                    .get(selectedPortName);
            try {
                CommPortOpen(selectedPortIdentifier);
            } catch (PortInUseException ex) {
                // A busy port is reported in the console; the other failures are only printed, and
                // the window stays usable for choosing another port.
                jTconsole.setText(selectedPortIdentifier.getName()
                        + " is already in use by another application. "
                        + "Close other application and try again.");
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (NoSuchPortException ep) {

                ep.printStackTrace();
            } catch (UnsupportedCommOperationException eu) {
                eu.printStackTrace();
            }
        }
    }

    /**
     * Registers the listener only after the initial fill, then sizes the frame to the laid out
     * content.
     */
    protected void finishGui() {
        jCports.addItemListener(this);
        pack();
    }

    /**
     * Lists serial ports into the combo box and the name map, and restores the selection of the
     * remembered port. The index i counts only serial ports, so it matches combo positions: with a
     * parallel port listed between two serial ports, the second serial port still gets index 1.
     */
    protected void populate() {

        int i = 0;
        history = false;
        jCports.setEnabled(true);

        pList = pchooser.getSerialPorts();
        while (pList.hasMoreElements()) {
            CommPortIdentifier cpi = (CommPortIdentifier) pList.nextElement();
            // Other port types, such as parallel ports, are neither listed nor mapped.
            if (cpi.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                portmap.put(cpi.getName(), cpi);
                jCports.addItem(cpi.getName());
                if (cpi.getName().equals(lastPort)) {
                    history = true;
                    jCports.setSelectedIndex(i);
                    jCindex = i;
                }
                i++;
            }
        }
        // No remembered port found: the combo box shows no selection, so the user must pick a port
        // before anything is opened.
        if (!history) {
            jCports.setSelectedIndex(-1);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // The combo box also reports the deselected port; only the newly selected one is opened.
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        // The name comes from the items populate added, so it is always a key of portmap.
        selectedPortName = (String) ((JComboBox) e.getSource())
                .getSelectedItem();

        try {

            BufferedWriter out;
            // history.txt is overwritten with just the chosen port name, which the constructor
            // reads back on the next start; a write failure is silently ignored.
            out = new BufferedWriter(new FileWriter("history.txt"));

            out.write((String) ((JComboBox) e.getSource()).getSelectedItem());
            out.close();
        } catch (IOException ex) {
        }
        selectedPortIdentifier = (CommPortIdentifier) portmap
                .get(selectedPortName);
        // Ownership is only logged; the open below is still attempted and waits for the timeout
        // before reporting the port as busy.
        if (selectedPortIdentifier.isCurrentlyOwned()) {
            System.out.println("Port already opened by:  "
                    + selectedPortIdentifier.getCurrentOwner());
        }
        // The port opened before is released first.
        if (thePort != null) {
            ((SerialPort) thePort).removeEventListener();
            thePort.close();
            // Cleared before the new open, so after a failed open no closed port is left in the
            // field.
            thePort = null;
        }
        try {
            // Opens the newly chosen port; the same four failures are handled as in the
            // constructor.
            CommPortOpen(selectedPortIdentifier);
        } catch (PortInUseException ex) {
            jTconsole.setText(selectedPortIdentifier.getName()
                    + " is already in use by another application. "
                    + "Close other application and try again.");
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NoSuchPortException ep) {
            ep.printStackTrace();
        } catch (UnsupportedCommOperationException eu) {
            eu.printStackTrace();
        }

    }

    /**
     * Opens the port with a wait of 30 * 1000 = 30000 ms for the owner to release it. It then sets
     * 9600 baud, 8 data bits, 1 stop bit and no parity, and registers this frame as the only event
     * listener. reader must be built before events arrive, because serialEvent reads from it.
     */
    public void CommPortOpen(CommPortIdentifier port) throws IOException,
            NoSuchPortException, UnsupportedCommOperationException,
            PortInUseException {

        // The string is the owner name the serial library reports for this port to other programs,
        // as printed via getCurrentOwner above.
        thePort = port.open("Checkline BriviMex", TIMEOUTSECS * 1000);

        jTconsole.setText(port.getName() + " " + "opened. Ready to recieve data... ");

        // The port is opened as a serial port, so the cast is needed for the serial parameters and
        // the event calls.
        SerialPort myPort = (SerialPort) thePort;

        myPort.setSerialPortParams(BAUD, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        // If the input stream cannot be obtained, only an error is printed and the method goes on.
        try {
            is = new DataInputStream(myPort.getInputStream());
        } catch (IOException e) {
            System.err.println("Error opening inputStream!");
        }

        // Events fire only for incoming data. Every event reads the lines received so far from reader.
        myPort.notifyOnDataAvailable(true);

        // A serial port takes one event listener; a TooManyListenersException ends the whole
        // program.
        try {
            myPort.addEventListener(this);
        } catch (TooManyListenersException e) {
            System.exit(0);
        }

        // reader is rebuilt for every opened port, so lines from a former port are not read from
        // here.
        reader = new BufferedReader(new InputStreamReader(is));

        System.out.println(myPort.getBaudRate());
    }

    /**
     * Runs on the serial library's event thread, once per data-available event, and reads every line
     * received so far. blockCount tracks where the transfer is: 1 in the device header, 2 after the first
     * measured value, and one more for each blank line after that, so the limit lines are expected
     * at blockCount 4.
     */
    public void serialEvent(SerialPortEvent event) {
        // One event may cover several lines, so the loop keeps reading while the reader has more
        // text; the continue below jumps to that check and does not end the event.
        do {
        // Reset for every line, so a value line without "<" or ">" gets flag 0.
        limit = 0;
        // A value line is whitespace, digits, whitespace, then any text ending in a digit, for
        // example "   3   12.5 um", where "3" is the running number and "12.5" the reading.
        pattern = Pattern.compile("\\s+[0-9]+\\s+.+[0-9]");
        String line = null;

        // On a read error the list and header count are cleared; line stays null, so the null
        // check below also runs and ends this event.
        try {
            line = reader.readLine();
        } catch (IOException ex) {
            System.err.println("IO Error " + ex);
            JOptionPane.showMessageDialog(null, "Infrared contact with gauge lost during transfer. Please send the data again.", "Error", JOptionPane.ERROR_MESSAGE);
            listModel.clear();
            line_count = 0;
        }
        // readLine gives null at the end of the stream; the event ends here without checking for
        // more lines.
        if (line == null) {
            System.out.println("EOF on serialPort");
            JOptionPane.showMessageDialog(null, "Infrared contact with gauge lost during transfer. Please send the data again.", "Error", JOptionPane.ERROR_MESSAGE);
            listModel.clear();
            line_count = 0;
            return;
        }
        // Built now, but used only after the header and limit checks below, so those checks see
        // the line first.
        matcher = pattern.matcher(line);

        // Recognize the DeviceBlock

        if (line.contains("PHYNIX") || line.contains("CHECKLINE")
                || line.contains("SONATEST") || line.contains("Sonatest")
                || line.contains("COATING") || line.contains("Coating")
                || line.contains("coating")) {
            // All per-transfer state is reset here, and the new Measurement replaces the old one
            // together with its values.
            valuesOnly = false;
            deviceBlock.clear();
            blockCount = 1;
            isDeviceInfo = true;
            line_count = 0;
            limitValCount = 0;
            // Shows the port name taken from selectedPortIdentifier.
            jTconsole.setText("Incoming data at " + selectedPortIdentifier.getName() + "... ");
            // new Measurement
            value_count = 0;
            measurement = new Measurement();
            measurement.setTime(formatter_time.format(new Date()));
            listModel.clear();
        }

        // ############# Absolut Value ###################
        if (blockCount == 2 && line.contains("errous")) {
            continue;
        }


        // After two blank lines the unit-bearing lines are limits: the first one sets the lower
        // limit, later ones the upper limit. The cut uses unit_suffix left by the last value line;
        // with 8 leading characters and suffix "m", the rest "0.010 mm" gives "0.010", times 1000
        // = 10.0.
        if (blockCount == 4 && (line.contains(" um") || line.contains(" mm") || line.contains(" mils"))) {
            if (limitValCount == 0) {
                tmp = line.substring(8).trim();
                tmp = tmp.substring(0, tmp.indexOf(unit_suffix) - 1);
                fval = Double.valueOf(tmp) * (line.contains(" mm") ? 1000.0 : 1.0);
                measurement.setLowLim(fval);
                limitValCount = 1;
            } else if (limitValCount == 1) {

                tmp = line.substring(8).trim();
                tmp = tmp.substring(0, tmp.indexOf(unit_suffix) - 1);
                fval = Double.valueOf(tmp) * (line.contains(" mm") ? 1000.0 : 1.0);
                measurement.setUpLim(fval);

            }
        }

        // Each value line sets blockCount back to 2, so blank lines are counted from the last
        // value line on.
        if (matcher.find()) {
            blockCount = 2;
            // The header ends at the first value line, so line_count stops growing from here.
            isDeviceInfo = false;

            // Sets the unit and suffix used to cut the number on this line and on later limit
            // lines. The "um"/"mm" check runs second, so it wins if a line contains both.
            if (line.contains("mils")) {
                unit = "mils";
                unit_suffix = "m";
                measurement.setUnit(unit);

            }
            if (line.contains("um") || line.contains("mm")) {
                unit = "um";
                unit_suffix = line.contains("mm") ? "m" : "u";
                measurement.setUnit(unit);
            }
            // limit is reset to 0 before each line is read, so a value carries a limit flag only
            // if its own line shows "<" (1) or ">" (2).
            if (line.contains("<")) {
                limit = LESS_THAN; // 1
                measurement.incLtlCt();
            }
            if (line.contains(">")) {
                limit = GREATER_THAN; // 2
                measurement.incGtlCt();
            }
            // Worked case: "    1   12.5 um" loses its first 8 characters to give "12.5 um";
            // suffix "u" is found at 5, the cut ends at 4 to drop the space, and 12.5 is parsed.
            tmp = line.substring(8).trim();
            tmp = tmp.substring(0, tmp.indexOf(unit_suffix) - 1);
            tmp = tmp.trim();
            fval = Double.valueOf(tmp);
            // mm readings are stored in um to match the unit set above: "0.125 mm" gives 0.125 ×
            // 1000 = 125.0.
            if (line.contains("mm")) {
                fval = fval * 1000.0;
            }
            // Post-increment gives the first value of a transfer index 0 and the next one 1.
            val = new Value(value_count++, fval, limit);
            measurement.addVal(val);

            // ###################### Standard deviation ##############
        } else if (line.contains("kvar") || line.contains("Kvar") || line.contains("kVar")) {
            tmp = line.substring(8).trim();
            tmp = tmp.split(" ")[0];
            fval = Double.valueOf(tmp);
            measurement.setKvar(fval);

            // ###################### PROCESSCAPABILITY #######################
        } else if (line.contains("Cp ") || line.contains("cp ")) {
            tmp = line.substring(8).trim();
            fval = Double.valueOf(tmp);
            measurement.setCp(fval);

            // ###################### PROCESS CAPABILITY INDEX KRITISCH ##############
        } else if (line.contains("Cpk") || line.contains("cpk")) {
            // The same cut as for Cp: all text after the first 8 characters is parsed as the
            // index.
            tmp = line.substring(8).trim();
            fval = Double.valueOf(tmp);
            measurement.setCpk(fval);
            // ############# Unterbrechung ######################
        } else if (line.equals("")) {
            blockCount = blockCount + 1;
        }

        // ##################### If incoming data is a device - infoblock #################

        if (isDeviceInfo) {
            if (line.contains(" um") || line.contains(" mm") || line.contains(" mils")) {
                // Cuts from the first space up to the unit text of this line. This assumes the label
                // before the number has no space in it.
                tmp = line.substring(line.indexOf(" "), line.indexOf(line.contains(" mils") ? " mils"
                        : line.contains(" mm") ? " mm" : " um")).trim();
                // Worked case: in "X 0.002 mm" the first space is at 1 and " mm" at 7, giving "
                // 0.002", trimmed and times 1000 = 2.0 as offset.
                fval = Double.valueOf(tmp) * (line.contains(" mm") ? 1000.0 : 1.0);
                measurement.setOffset(fval);
                line_count = line_count + 1;
            } else {
                // Every other header line is kept as text, and both branches count the row, since
                // both rows are in the list.
                deviceBlock.add(line);
                line_count = line_count + 1;
            }
        }

        // fill listModel unless the value is "errous"
        if (!(blockCount == 2 && line.contains("errous"))) {
            listModel.addElement(line);
        }

        // Scrolling runs on the Swing event thread; the size is read there when the task runs, so
        // it covers all rows added by then.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int size = listModel.getSize();
                jLvalues.ensureIndexIsVisible(size - 1);
            }
        });
        } while (lineReady());
    } // ###################### ENDE OF SERIAL EVENT ###########################

    /**
     * Whether the port has more received text to read.
     */
    private boolean lineReady() {
        // True means a read will not block for the first character; a read error ends the loop in
        // serialEvent.
        try {
            return reader.ready();
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed"
    // desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form setup: widgets are created, labelled and wired to their handlers, then
        // placed by a GroupLayout.
        jPopupMenu1 = new javax.swing.JPopupMenu();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        jLlogo = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jCports = new javax.swing.JComboBox<>();
        jSeparator2 = new javax.swing.JSeparator();
        jScrollPane1 = new javax.swing.JScrollPane();
        jLvalues = new javax.swing.JList<>();
        jLabel2 = new javax.swing.JLabel();
        jSeparator3 = new javax.swing.JSeparator();
        jBprint = new java.awt.Button();
        jBexport = new java.awt.Button();
        jTconsole = new javax.swing.JLabel();
        jBclear = new java.awt.Button();
        jToperator = new javax.swing.JTextField();
        jTdate = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTnote = new javax.swing.JTextArea();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jRadioYes = new javax.swing.JRadioButton();
        jRadioNo = new javax.swing.JRadioButton();

        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jScrollPane2.setViewportView(jTextArea1);

        // Closing the window ends the whole program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);

        jLlogo.setIcon(new javax.swing.ImageIcon("image/applicationLogo.png")); // NOI18N
        jLlogo.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jLlogo.setMaximumSize(new java.awt.Dimension(555, 207));
        jLlogo.setMinimumSize(new java.awt.Dimension(555, 207));

        jLabel1.setText("Com-Port Selection");

        jCports.setName("");
        // The list shows listModel, so rows added in serialEvent appear here.
        jLvalues.setModel(listModel);
        jScrollPane1.setViewportView(jLvalues);
        jLabel2.setText("Measurements");

        jBprint.setLabel("Print...");
        jBprint.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBprintActionPerformed(evt);
            }
        });

        jBexport.setLabel("Export...");
        jBexport.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBexportActionPerformed(evt);
            }
        });

        jTconsole.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jTconsole.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jTconsole.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
                "Console", javax.swing.border.TitledBorder.CENTER,
                javax.swing.border.TitledBorder.DEFAULT_POSITION));

        jBclear.setActionCommand("Clear");
        jBclear.setLabel("Clear");
        jBclear.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBclearActionPerformed(evt);
            }
        });

        jTdate.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTdateActionPerformed(evt);
            }
        });

        jLabel3.setText("Operator");

        jLabel4.setText("Date");

        jLabel5.setText("Note");

        jTnote.setDocument(new LimitedDocument(40));
        jTnote.setRows(1);
        jScrollPane3.setViewportView(jTnote);

        jLabel6.setFont(new java.awt.Font("Tahoma", 0, 9)); // NOI18N
        jLabel6.setText("(max. 25 characters)");

        jLabel7.setFont(new java.awt.Font("Tahoma", 0, 9)); // NOI18N
        jLabel7.setText("(Use Shift/Ctrl to export specific values only)");

        jLabel8.setText("Export/Print values only?");
        // Both radio buttons share one group, so exactly one is selected; No starts selected,
        // giving full exports by default.
        buttonGroup1.add(jRadioYes);
        jRadioYes.setText("Yes");

        buttonGroup1.add(jRadioNo);
        jRadioNo.setSelected(true);
        jRadioNo.setText("No");

        // Generated layout; the numbers are fixed pixel gaps and sizes, and the frame is not
        // resizable.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
                getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(151, Short.MAX_VALUE)
                        .addComponent(jCports, javax.swing.GroupLayout.PREFERRED_SIZE, 168, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(178, 178, 178))
                .addGroup(layout.createSequentialGroup()
                        .addGap(155, 155, 155)
                        .addComponent(jLabel1)
                        .addContainerGap(251, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSeparator3, javax.swing.GroupLayout.DEFAULT_SIZE, 477, Short.MAX_VALUE)
                        .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                        .addGap(135, 135, 135)
                        .addComponent(jLlogo, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(162, Short.MAX_VALUE))
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSeparator2, javax.swing.GroupLayout.DEFAULT_SIZE, 477, Short.MAX_VALUE)
                        .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jTconsole, javax.swing.GroupLayout.PREFERRED_SIZE, 457, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(30, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                        .addGap(104, 104, 104)
                        .addComponent(jLabel2)
                        .addContainerGap(323, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 251, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(19, 19, 19)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(1, 1, 1)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(jBprint, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jBexport, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jBclear, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel3)
                                                .addComponent(jLabel4)
                                                .addComponent(jLabel5))
                                        .addGap(36, 36, 36)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jTdate)
                                                        .addComponent(jToperator, javax.swing.GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)
                                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                                .addComponent(jLabel8)
                                                                .addGroup(layout.createSequentialGroup()
                                                                        .addComponent(jRadioYes)
                                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(jRadioNo))
                                                                .addComponent(jLabel6))))))
                        .addContainerGap(17, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                        .addGap(46, 46, 46)
                        .addComponent(jLabel7)
                        .addContainerGap(267, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLlogo, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(7, 7, 7)
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCports, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(20, 20, 20)
                        .addComponent(jSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(20, 20, 20)
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jBprint, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jBexport, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jBclear, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(19, 19, 19)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel3)
                                                .addComponent(jToperator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel4)
                                                .addComponent(jTdate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel5)
                                                .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 39, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabel6))
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 237, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel8)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jRadioNo)
                                                .addComponent(jRadioYes)))
                                .addComponent(jLabel7))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTconsole, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // Sizes the frame to the layout; finishGui packs again after the ports are listed.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Processes "export" button
     *
     * @param evt event object-export
     */
    private void jBexportActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jBexportActionPerformed

        // -1 means no question was asked; it is later compared only with NO_OPTION.
        int choice = -1;

        // With no values received only the header can be written, so values-only mode is forced.
        if (jRadioYes.isSelected() || measurement.getSize() <= 0) {
            valuesOnly = true;
        } else {
            valuesOnly = false;
        }

        // The device header collected by serialEvent goes into the export.
        measurement.setDevice(deviceBlock);

        measurement.setOperator(jToperator.getText());
        // Line breaks are removed so the note stays on one line in the output.
        measurement.setNote(jTnote.getText().replaceAll("\\n", ""));

        // An empty date field leaves the date already held by the Measurement.
        if (!jTdate.getText().equals("")) {
            measurement.setDate(jTdate.getText());
        }

        jTconsole.setText("Exporting...");

        // Nothing at all was received, neither values nor header lines.
        if (measurement.getSize() <= 0 && deviceBlock.isEmpty()) {
            JOptionPane.showMessageDialog(null, "No data to export.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            listModel.clear();
            return;
        }

        // List rows 0 to line_count - 1 are header lines, and values follow from index line_count.
        // A selection may contain only those value rows. For example, with 5 header lines and 10
        // values, the allowed indices are 5 to 14.
        if (!jLvalues.isSelectionEmpty()) {
            selection = jLvalues.getSelectedIndices();
            System.out.println("selection is not empty");
            for (int i = 0; i < selection.length; i++) {
                // Rows after the values, such as blank, statistics and limit lines, lie at or
                // above the upper bound and are refused too.
                if (selection[i] < line_count
                        || selection[i] >= (measurement.getSize() + line_count)) {
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "Ivalid value in selection."
                                    + "(For specific value-export only values are allowed in the selection - statistics are gernated automaticly)",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }

        fc.setDialogTitle("Export Measurement");
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // The all-files filter is turned off on the first export, so this check is false later and
        // the four filters are added only once.
        if (fc.isAcceptAllFileFilterUsed()) {

            fc.setAcceptAllFileFilterUsed(false);
            fc.addChoosableFileFilter(new FileFilter() {

                @Override
                public boolean accept(File f) {
                    // Directories are accepted so the user can move between folders; each
                    // directory tested also clears the chooser's selected file.
                    if (f.isDirectory()) {
                        fc.setSelectedFile(null);
                        return true;
                    }
                    String extension = Utils.getExtension(f);
                    // The extension is compared case-sensitively, and a null extension counts as
                    // no match.
                    if (extension != null) {
                        if (extension.equals("pdf")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }

                @Override
                public String getDescription() {
                    return "Portable Document Format (*.pdf)";
                }
            });

            fc.addChoosableFileFilter(new FileFilter() {

                @Override
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        fc.setSelectedFile(null);
                        return true;
                    }
                    String extension = Utils.getExtension(f);
                    if (extension != null) {
                        if (extension.equals("txt")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }

                @Override
                public String getDescription() {
                    return "Textfile (*.txt)";
                }
            });

            fc.addChoosableFileFilter(new FileFilter() {

                @Override
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        fc.setSelectedFile(null);
                        return true;
                    }
                    String extension = Utils.getExtension(f);
                    if (extension != null) {
                        if (extension.equals("csv")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }

                @Override
                public String getDescription() {
                    return "Comma seperated values (*.csv)";
                }
            });

            fc.addChoosableFileFilter(new FileFilter() {

                @Override
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        fc.setSelectedFile(null);
                        return true;
                    }
                    String extension = Utils.getExtension(f);
                    if (extension != null) {
                        if (extension.equals("xls")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }

                @Override
                public String getDescription() {
                    return "Excel workbook (*.xls)";
                }
            });
        }

        // Asked before the save dialog; closing this question returns -1, which is not NO_OPTION
        // and so counts as Yes.
        if (!jLvalues.isSelectionEmpty()) {
            choice = JOptionPane.showConfirmDialog(null,
                    "Only print values in selection?", "Export",
                    JOptionPane.YES_NO_OPTION);
        }
        // Cancelling the save dialog ends the export with nothing written.
        ret = fc.showSaveDialog(HMenu.this);
        if (ret != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File selFile = fc.getSelectedFile();
        // The suffix comes from the chosen filter's text: "Textfile (*.txt)" contains ".txt", so
        // suffix becomes ".txt".
        if (fc.getFileFilter().getDescription().contains(".pdf")) {
            suffix = ".pdf";
        }
        if (fc.getFileFilter().getDescription().contains(".xls")) {
            suffix = ".xls";
        }
        if (fc.getFileFilter().getDescription().contains(".txt")) {
            suffix = ".txt";
        }
        if (fc.getFileFilter().getDescription().contains(".csv")) {
            suffix = ".csv";
        }
        // A name without the suffix gets it appended, so "report" becomes "report.txt";
        // "REPORT.TXT" is kept because the check is on the lower-cased name.
        if (!selFile.getName().toLowerCase().endsWith(suffix)) {
            selFile = new File(selFile.getAbsolutePath() + suffix);
        }

        if (ret != JFileChooser.APPROVE_OPTION) {
            return; // if user didn't select a file
        }
        // Success is told only when the export returned without an exception.
        String result = "  could not be exported!";
        // The selected list indices are passed with line_count, the list row of the first value.
        if (!jLvalues.isSelectionEmpty() && choice != JOptionPane.NO_OPTION) {

            try {
                measurement.export(selFile,
                        jLvalues.getSelectedIndices(),
                        line_count, suffix, valuesOnly);
                result = "  successfully exported!";
            } catch (FileNotFoundException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE, null,
                        ex);
            } catch (IOException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE, null,
                        ex);
            } catch (DocumentException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE, null,
                        ex);
            } catch (WriteException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE, null,
                        ex);
            } catch (BiffException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE, null,
                        ex);
            }

        } else {

            try {
                // Without a selection, or when the user chose No, the whole Measurement is
                // exported.
                measurement.export(selFile, suffix, valuesOnly);
                result = "  successfully exported!";
            } catch (FileNotFoundException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE, null,
                        ex);
            } catch (DocumentException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE, null,
                        ex);
            } catch (IOException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE, null,
                        ex);
            } catch (WriteException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE, null,
                        ex);
            } catch (BiffException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE, null,
                        ex);
            }

        }
        // The console shows the full path of the file with the outcome text.
        jTconsole.setText(selFile + result);
    }// GEN-LAST:event_jBexportActionPerformed

    /**
     * Processes "clear" button
     *
     * @param evt
     */
    private void jBclearActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jBclearActionPerformed
        // Only the list and the Measurement are reset; line_count, deviceBlock, blockCount and
        // value_count keep their values until the next device header.
        listModel.clear();
        measurement = new Measurement();
        measurement.setTime(formatter_time.format(new Date()));

    }// GEN-LAST:event_jBclearActionPerformed

    /**
     * Processes print button
     *
     * @param evt
     */
    private void jBprintActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jBprintActionPerformed
        // choice stays -1 when no question is asked, and the local tmp shadows the String field of
        // the same name.
        int choice = -1;
        File tmp = null;

        if (jRadioYes.isSelected()) {
            valuesOnly = true;
        } else {
            valuesOnly = false;
        }

        // Prints the offset, header count and header lines to standard output.
        System.out.println(measurement.getOffset());
        System.out.println(line_count);
        measurement.setDevice(deviceBlock);

        for (String d : deviceBlock) {
            System.out.println(d);
        }

        // The operator is set only when the field is not empty, while Export always sets it.
        if (!jToperator.getText().equals("")) {
            measurement.setOperator(jToperator.getText());
        }
        if (!jTdate.getText().equals("")) {
            measurement.setDate(jTdate.getText());
        }
        measurement.setNote(jTnote.getText().replaceAll("\\n", ""));

        // Nothing received, neither values nor header lines.
        if (measurement.getSize() <= 0 && deviceBlock.isEmpty()) {
            JOptionPane.showMessageDialog(null, "No data to print.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            listModel.clear();
            return;
        }

        // Header-only data can be printed only in values-only mode, as in Export.
        if (measurement.getSize() <= 0) {
            valuesOnly = true;
        }

        // Here the question comes before the selection check, so an invalid selection is refused
        // after the user answered.
        if (!jLvalues.isSelectionEmpty()) {
            choice = JOptionPane.showConfirmDialog(null,
                    "Only print values in selection?", "Export",
                    JOptionPane.YES_NO_OPTION);
        }

        if (!jLvalues.isSelectionEmpty()) {
            selection = jLvalues.getSelectedIndices();
            for (int i = 0; i < selection.length; i++) {
                if (selection[i] < line_count
                        || selection[i] >= (measurement.getSize() + line_count)) {
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "Ivalid value in selection."
                                    + "(For specific value-export only values are allowed in the selection - statistics are gernated automaticly)",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }

        jTconsole.setText("Exporting...");

        // Same choice rule as in Export: Yes or a closed dialog prints only the selected values.
        if (!jLvalues.isSelectionEmpty() && choice != JOptionPane.NO_OPTION) {

            try {
                // The Measurement returns the file it wrote; after an exception tmp stays null.
                tmp = measurement.print(jLvalues.getSelectedIndices(),
                        line_count, valuesOnly);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE,
                        null, ex);
            } catch (IOException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE,
                        null, ex);
            } catch (DocumentException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE,
                        null, ex);
            }

        } else {

            try {
                tmp = measurement.print(valuesOnly);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE,
                        null, ex);
            } catch (DocumentException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE,
                        null, ex);
            } catch (IOException ex) {
                Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE,
                        null, ex);
            }

        }
        // No document was produced, so nothing is opened.
        if (tmp == null) {
            jTconsole.setText("Print-document could not be created!");
            return;
        }

        try {
            // The document opens in the system's default application and is deleted when the
            // program ends.
            desktop.open(tmp);
            tmp.deleteOnExit();
        } catch (IOException ex) {
            Logger.getLogger(HMenu.class.getName()).log(Level.SEVERE, null,
                    ex);
        }
        jTconsole
                .setText("Successfully created Print-document!");
    }// GEN-LAST:event_jBprintActionPerformed

    /**
     * The date field's Enter key does nothing; the text is read only at export or print time.
     */
    private void jTdateActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jTdateActionPerformed

    }// GEN-LAST:event_jTdateActionPerformed

    /**
     * Lets other code write a status text into the console label.
     */
    public void setConsoleText(String text) {
        jTconsole.setText(text);
    }

    /**
     * Called after initComponents, so the component tree must be updated to restyle the widgets
     * already built; any failure only logs a message and keeps the default look.
     */
    public void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception e) {
            System.err
            .println("Could not use Look and Feel:"
                    + e);
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.ButtonGroup buttonGroup3;
    private java.awt.Button jBclear;
    private java.awt.Button jBexport;
    private java.awt.Button jBprint;
    /**
     * Items are the port names as Strings, which serve as keys of portmap.
     */
    private javax.swing.JComboBox jCports;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLlogo;
    private javax.swing.JList jLvalues;
    private javax.swing.JPopupMenu jPopupMenu1;
    private javax.swing.JRadioButton jRadioNo;
    private javax.swing.JRadioButton jRadioYes;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    /**
     * Status line of the window, a label with a titled border showing port and export messages.
     */
    private javax.swing.JLabel jTconsole;
    private javax.swing.JTextField jTdate;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JTextArea jTnote;
    private javax.swing.JTextField jToperator;
    // End of variables declaration//GEN-END:variables
}
