package com.brilalor.ExtenXLS.eventui.editor;

import com.brilalor.ExtenBean.XMLDataObjectFactory;
import com.brilalor.ExtenBean.model.RdfXmlDocument;
import com.brilalor.ExtenXLS.ExtenXLS;
import com.brilalor.swingtools.XtenFileFilter;
import com.brilalor.toolkit.Logger;
import com.brilalor.toolkit.ResourceLoader;
import com.brilalor.toolkit.StringTool;

import java.awt.Container;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * TemplateFileHandler.java: encapsulates file handling methods for the mapper editor
 */
public class TemplateFileHandler {

    private String pendingCase = "";
    private String currentFile = "";
    private String workingDir = "";
    private String rdfTemplate = "./resources/template.doml";
    private String xlsTemplate = "./resources/template.xls";
    public final static byte MODE_SAVE = 0;
    public final static byte MODE_OPEN_XLS = 1;
    public final static byte MODE_OPEN_DOML = 2;
    /**
     * Set by chooseXlsTemplate and chooseMappingFile. resolveFilePath reads it to pick dialog
     * titles and to decide whether a copied DOML gets its templatepath rewritten.
     */
    private byte mode; // Indicate where we are in the process of selecting or saving a file
    /**
     * ResourceLoader loads properties file which contains specific template file locations.
     */
    ResourceLoader resourceLoader = null;
    /**
     * Root node is managed here .
     *
     */
    RdfXmlDocument rootNode = new RdfXmlDocument();
    /**
     * Debug information when true.
     *
     */
    boolean debug = false;
    /**
     * Main parent dialog that this file handler is contained with.
     *
     */
    Container parent = null;
    private String pullCommand = "";


    private String listCommand = "";
    private String username = "";
    private String password = "";

    ;


    /**
     * Sets the parent container in which this file handler's dialogs are shown
     *
     * @param container
     */

    public void setParent(Container container) {
        parent = container;
    }

    /**
     * Constructor tries to load resources first
     *
     */
    public TemplateFileHandler() {
        // Each key replaces its default only when present. Without the file, the "./resources"
        // templates and an empty working directory stay.
        resourceLoader = new ResourceLoader("extenxlsmapperwizard");
        if (resourceLoader.getResourceString("rdf_template") != null)
            rdfTemplate = resourceLoader.getResourceString("rdf_template");
        if (resourceLoader.getResourceString("xls_template") != null)
            xlsTemplate = resourceLoader.getResourceString("xls_template");
        if (resourceLoader.getResourceString("workingdir") != null)
            workingDir = resourceLoader.getResourceString("workingdir");
    }

    public RdfXmlDocument getRootNode() {
        return rootNode;
    }

    /**
     * Returns only the file name, such as "42.xls" for id 42, while the file itself is written to
     * workingDir + "42.xls". Returns "" on Cancel or when no list command is configured.
     */
    public String downloadServerTemplate() {
        String path = "";
        // Commands are read lazily, only while the list command is still empty. Once loaded they
        // are kept.
        if (listCommand.equals("")) {
            if (resourceLoader == null)
                resourceLoader = new ResourceLoader("extenxlsmapperwizard");
            if (resourceLoader.getResourceString("listCmd") != null)
                listCommand = resourceLoader.getResourceString("listCmd");
            if (resourceLoader.getResourceString("pullCmd") != null)
                pullCommand = resourceLoader.getResourceString("pullCmd");
        }
        if (listCommand.equals(""))
            Logger.logErr("Error finding List Command in extenxlsmapperwizard");
        else {
            // show dialog if not logged in
            while (username.equals("")) {
                JTextField JTxtUsername = new JTextField();
                JPasswordField JPasswordPassword = new JPasswordField();
                if (JOptionPane.showConfirmDialog(null, new Object[]{"Please enter your sheetserver.example Username and Password",
                        "UserName", JTxtUsername, "Password:", JPasswordPassword
                }, "Open Spreadsheet from sheetserver.example", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
                    return "";
                else {
                    username = JTxtUsername.getText();
                    password = new String(JPasswordPassword.getPassword());
                }
            }


            Object[] templates = fetchUrlLines(listCommand, new String[]{"username=" + username, "password=" + password});
            if (templates != null && templates.length > 0) {
                String[] templateNames = new String[templates.length];
                for (int i = 0; i < templates.length; i++) {
                    // Each response line is split on commas and replaces its own array slot. Field
                    // 0 is the numeric id and field 1 the display name, as in "42,Budget".
                    templates[i] = StringTool.splitString((String) templates[i], ",");
                    templateNames[i] = ((String[]) templates[i])[1];
                }
                // present popup menu from templates and wait for choice
                int choice = chooseStoredTemplate(templateNames);
                // Covers both -1 (Cancel) and -2 (dialog error) from chooseStoredTemplate.
                if (choice < 0 || choice >= templates.length) // Cancel
                    return "";
                int answer = new Integer(((String[]) templates[choice])[0]).intValue();
                Logger.logInfo("User chose " + choice + "-" + ((String[]) templates[choice])[1] + "-" + answer);

                try {
                    // The path is set before the download and is still returned if
                    // downloadUrlToFile logs an error.
                    path = answer + ".xls";
                    downloadUrlToFile(pullCommand, new String[]{"meme_id=" + answer}, workingDir + answer + ".xls");
                } catch (Exception e) {
                    Logger.logErr("Exception Encountered Persisting " + e.toString());
                }
            } else
                username = ""; // no list for these credentials: ask for them again next time
        }
        return path;
    }

    ;

    public String chooseOpenXlsTemplate() {
        // Returns "" on Cancel or a wrong extension, because chooseOpenFile then clears the
        // FilePath.
        return chooseOpenFile("Open Spreadsheet Template File", "xls", "Spreadsheet Template File", workingDir, true).getFullPath();
    }

    /**
     * Get XLS template file. This method will also create a copy of the DOML template xml
     *
     * @param mode
     * @return
     */
    public String chooseXlsTemplate(byte mode) {
        // Modes other than open and save leave this empty, so "" is returned.
        FilePath msf = new FilePath();
        this.mode = mode;
        // choose the desired file
        if (mode == MODE_OPEN_XLS)
            msf = chooseOpenFile("Open Spreadsheet (.xls) Template File", "xls", "Spreadsheet Template File", workingDir, true);
        else if (mode == MODE_SAVE) {
            FilePath fp = splitPath(xlsTemplate);
            // we are prompting to save the default template -- set the directory to the working directory and filename to the default template
            fp.dirPath = workingDir + fp.dirPath;
            msf = chooseSaveFile("Save XLS Template File As", "Spreadsheet Template File", fp.fileName, workingDir, true);
            if (!(msf.fileName.equals(""))) // choose file: if not cancelled
                try {
                    // copy the default template to the chosen file
                    copyFile(new File(workingDir + xlsTemplate), new File(msf.getFullPath()));
                } catch (IOException e) {
                    showError("Error copying default template " + e.toString(), "Open XLS File");
                    msf.clear(); // ensures we cancel
                }
        }
        // ensure the pathname is within the proper working directory
        msf.setPath(resolveFilePath(msf));
        if (!(msf.fileName.equals(""))) // choose file: if not cancelled
        {
            // Only continue if mode selection/creation not cancelled:
            currentFile = msf.getFullPath().substring(0, msf.getFullPath().toUpperCase().indexOf(".XLS")) + ".doml";
            // set the Report Definition File (DOML file) accompanying this XLS and prompt for overwrite
            try {
                // Declining the overwrite skips the copy but keeps currentFile, so the existing
                // DOML is used as is.
                copyFileIfConfirmed(workingDir + ResourceLoader.getFilePathForResource(rdfTemplate), currentFile);
            } catch (IOException e) {
                showError("Error Creating Default Report Definition File " + e.toString(), "Open XLS File");
                currentFile = ""; //cancel
            }
            if (debug)
                Logger.logInfo("openXLSFile:  Filename after: " + currentFile);
        } else
            currentFile = "";
        return currentFile;
    }

    ;

    public String chooseDomlFile() {
        FilePath msf = chooseOpenFile("Open ExtenXLS Report Definition File", "doml", "ExtenXLS Report Definition File", workingDir, true);
        return msf.getFullPath();
    }

    public String chooseMappingFile() {
        // Makes resolveFilePath treat a file from outside the working directory as a DOML and
        // rewrite its templatepath in the copy.
        mode = MODE_OPEN_DOML;
        FilePath msf = chooseOpenFile("Open Data Object Mapping Language File", "doml", "DataObject Mapping Language File", workingDir, true);
        if (debug)
            Logger.logInfo("Filename before: " + msf.getFullPath());
        // ensure the pathname is within the proper working directory
        currentFile = resolveFilePath(msf);
        if (debug)
            Logger.logInfo("Filename after: " + currentFile);
        return currentFile;
    }

    ;

    public void setWorkingDir(String wd) {
        workingDir = wd;
    }

    /**
     * sets the current DOML file, ensuring validity
     *
     * @param domlFile
     * @return
     */
    public boolean setDomlFile(String domlFile) {
        // strip off working dir
        domlFile = workingDir + stripPrefix(domlFile, workingDir);
        // domlFile now always begins with workingDir. With "/w/", both "/w/a.doml" and "a.doml"
        // become "/w/a.doml".
        File file = new File(domlFile);
        if (!(file.exists())) {
            // On failure currentFile keeps its previous value.
            showError("DOML File " + domlFile + " does not exist.", "Initializing");
            return false;
        }
        currentFile = domlFile;
        return true;
    }

    ;

    /**
     * Initializes root node (DOML).
     *
     * @return true if successful init, false if otherwise
     */
    public boolean initRootNode(boolean copy) {
        // isNew ends true only when copy is false and the file exists. In every other case
        // templatepath is rewritten and persisted below.
        boolean isNew = false;
        // Cleared first so the return value reflects this call alone. Any failure leaves it null.
        rootNode = null;
        if (currentFile.equals("")) currentFile = rdfTemplate; // Don't allow a blank init
        // The name must contain ".doml" somewhere, in any case. Otherwise this returns false with
        // rootNode already null.
        if (currentFile.toUpperCase().indexOf(".DOML") < 0) return false; // invalid filename
        File file = new File(currentFile);

        if (!copy) {
            isNew = file.exists();
            if (!isNew) {  // likely problem resolving doml + resources
                showError("DOML File " + currentFile + " does not exist.", "Initializing");
            } else { // the doml exists

                // create temp file and copy in template XML to protect the Template
                try {
                    // Work goes to a temp copy so the named file is not written. From here on
                    // getCurrentFile returns the temp path. If the copy fails, the error is logged
                    // and the original file is used.
                    File temp = File.createTempFile("extenxlstemp", ".doml");
                    copyFile(file, temp);
                    // now we use the temp file
                    currentFile = temp.getPath();
                } catch (Exception e) {
                    Logger.logErr("ExtenXLSFileHandler: " + e);
                }

            }
        }

        // now use the current file
        RdfXmlDocument root = new RdfXmlDocument();
        XMLDataObjectFactory factory = new XMLDataObjectFactory();
        factory.setXMLFile(currentFile);
        root.setFactory(factory);
        try {
            root.setKey(currentFile);
            root.load();  // loads the root document

            if (!isNew) { // when creating a new file, update  templatepath nodes
                // Example: "/w/sub/Report.DOML" with workingDir "/w/" stores "sub/Report.xls". The
                // cut is at the last ".DOML".
                root.setVal("templatepath", stripPrefix((currentFile.substring(0, currentFile.toUpperCase().lastIndexOf(".DOML")) + ".xls"), workingDir));
                root.store();
                factory.persist();
            }
            rootNode = root;  // now set the root node
        } catch (Exception e) {
            showError("Error in initRootNode: " + e.toString(), "Initializing");
        }
        return (rootNode != null);
    }

    /**
     * If the given file lies outside the working directory, asks the user for a filename within it
     * and copies the file there.
     * Returns resolved pathname
     *
     * @param msf FilePath
     * @return String - resolved path
     */
    private String resolveFilePath(FilePath msf) {
        String filePath = "";
        if (msf.fileName.equals(""))
            return filePath; // cancelled
        // Both sides are normalised to forward slashes before the containment test. This also
        // rewrites the workingDir field itself.
        msf.dirPath = StringTool.replaceText(msf.dirPath, "\\", "/");
        workingDir = StringTool.replaceText(workingDir, "\\", "/");
        if (debug)
            Logger.logInfo("Filename before: " + msf.fileName);
        if (debug)
            Logger.logInfo("Currdir: " + msf.dirPath);
        if (debug)
            Logger.logInfo("WorkingDir: " + workingDir);
        // Containment anywhere in dirPath counts, not only a leading prefix.
        if (msf.dirPath.indexOf(workingDir) > -1) // we're already in right one
            filePath = msf.dirPath + msf.fileName;
        else {
            // In MODE_SAVE the title and file type stay empty.
            String fileType = "", title = "";
            if (mode == MODE_OPEN_XLS) {
                title = "Choose Existing Template File";
                fileType = "Spreadsheet Template File";
            } else if (mode == MODE_OPEN_DOML) {
                title = "Choose Existing Report Definition File";
                fileType = "ExtenXLS Report Definition File";
            }
            showError("Please choose a filename for <<" + msf.fileName + ">> within the server working directory",
                    title);
            // prompt for the name and location of new file; halt processing if Cancel
            filePath = chooseSaveFile("Save Template File As", fileType, msf.fileName, workingDir, true).getFullPath();
            if (!filePath.equals(""))
                try {
                    // choose file --if cancelled then filename == ""
                    // copy file.
                    copyFile(new File(msf.getFullPath()), new File(filePath));

                    // If we're in a doml, update directory of templatepath
                    if (mode == TemplateFileHandler.MODE_OPEN_DOML) {
                        RdfXmlDocument root = new RdfXmlDocument();
                        XMLDataObjectFactory factory = new XMLDataObjectFactory();
                        factory.setXMLFile(filePath);
                        root.setFactory(factory);
                        try {
                            root.setKey(filePath);
                            root.load();
                            // update root node to set correct relative template path and copy template to working dir if necessary
                            String filename = stripPrefix(root.getStringVal(0, "templatepath"), msf.dirPath);
                            if (copyFileIfConfirmed(msf.dirPath + filename, workingDir +
                                    filename)) {
                                root.setVal("templatepath", filename);
                                root.store();
                            } else
                                filePath = "";

                        } catch (Exception e) {
                            showError("Copy DOML File: Error Copying Template: " + e.toString(), "Initializing");
                            filePath = "";
                        }
                    }
                } catch (Exception e) {
                    // notify error and exit
                    showError("Copy File", "Error copying file: " + e);
                    filePath = "";
                }
        }
        return filePath;
    }

    /**
     * Brings up a File Chooser dialog that validates the selected file by name and extension
     *
     * @param dialogTitle
     * @param desiredExtension
     * @param fileType
     * @param initialDir
     * @param verifyExtension
     * @return
     */
    private FilePath chooseOpenFile(String dialogTitle, String desiredExtension, String fileType,
                                    String initialDir, boolean verifyExtension) {
        // Returns an empty FilePath on Cancel or on an extension mismatch.
        FilePath msf = new FilePath();
        JFileChooser open = new JFileChooser(dialogTitle);
        open.setCurrentDirectory(new File(initialDir));
        XtenFileFilter filter = new XtenFileFilter();
        filter.addExtension(desiredExtension);
        filter.setDescription(fileType);
        open.setFileFilter(filter);
        open.setDialogTitle(dialogTitle);

        if (debug)
            Logger.logInfo("ChooseFile: Initial Dir: " + initialDir);
        if (open.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
            msf = splitPath((open.getSelectedFile()).getAbsolutePath());
        else  // File Chooser automatically cancelled
            open.setVisible(false);
        if (verifyExtension && !(msf.fileName.equals(""))) {
            // Only check if user didn't hit cancel
            // Validate file name
            int startPos = Math.max(msf.fileName.lastIndexOf("."), 0);
            // Validate file type
            if (!(msf.fileName.substring(startPos).equalsIgnoreCase("." + desiredExtension))) {
                showError("Filename " + msf.fileName + " must be type of " + fileType + "\nwith an extension of '." +
                        desiredExtension + "'", "Choose File");
                msf.clear();
            }
        }
        if (debug)
            Logger.logInfo("ChooseFile: " + msf.getFullPath());
        return msf;
    }

    /**
     * Brings up a File Chooser dialog that validates the selected file and prompts for overwrite confirmation
     *
     * @param dialogTitle
     * @param fileType
     * @param initFileName
     * @param initialDir
     * @param verifyFOverwrite
     * @return
     */
    private FilePath chooseSaveFile(String dialogTitle, String fileType, String initFileName, String initialDir,
                                    boolean verifyFOverwrite) {
        boolean verified = false;
        FilePath msf = new FilePath();

        // retrieve the desired extension from the file name (throwing out anything afterwards)
        String desiredExtension = initFileName.substring(initFileName.lastIndexOf(".") + 1).toUpperCase();
        JFileChooser save = new JFileChooser(dialogTitle);
        XtenFileFilter filter = new XtenFileFilter();
        filter.addExtension(desiredExtension);
        filter.setDescription(fileType);
        save.setFileFilter(filter);
        save.setFileSelectionMode(JFileChooser.FILES_ONLY);
        save.setCurrentDirectory(new File(initialDir));
        save.setSelectedFile(new File(initFileName));
        save.setDialogTitle(dialogTitle);
        // Loops until there is a valid choice, a confirmed overwrite or a Cancel. A bad choice
        // clears msf and reopens the dialog.
        while (!verified) {
            if (save.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) { // if not canceled
                msf = splitPath((save.getSelectedFile()).getAbsolutePath());
                // An empty initialDir accepts any directory. Otherwise the chosen directory must
                // contain initialDir.
                if (initialDir.equals("") || (msf.dirPath.indexOf(initialDir) > -1)) {
                    if (!(msf.fileName.substring(Math.max(msf.fileName.lastIndexOf("."), 0)).equalsIgnoreCase("." + desiredExtension))) {
                        showError("Filename " + msf.fileName + " must be type of " + fileType + "\nwith an extension of '." +
                                desiredExtension +
                                "'", "Choose File");
                        msf.clear();
                    } else {
                        // Short-circuits: without verification, or when the file is absent, no
                        // prompt appears.
                        if (!verifyFOverwrite || !((new File(msf.getFullPath())).exists()) ||
                                JOptionPane.showConfirmDialog(null, "File " + msf.fileName + " exists.  Overwrite?",
                                        "Save As", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.OK_OPTION)
                            verified = true;
                        else  // clear dialog
                            msf.clear();
                    }
                } else { // show user where to go
                    showError("Please choose a directory which is located underneath the directory\n" + initialDir,
                            dialogTitle);
                    // Points the reopened dialog back at initialDir.
                    save.setCurrentDirectory(new File(initialDir));
                }
            } else { // cancelled
                msf.clear();
                verified = true;
            }
        }
        save.setVisible(false);
        if (debug)
            Logger.logInfo("Chosen File: " + msf.getFullPath());
        return msf;
    }

    ;

    public String getRelativeFileName() {
        return stripPrefix(currentFile, workingDir);
    }

    ;

    public String getCurrentFile() {
        return currentFile;
    }


    public String getTemplatePath() {
        // Requires a root node loaded by a successful initRootNode.
        String template = rootNode.getStringVal(0, "templatepath");
        if (!(new File(template).exists())) {
            // path does not exist already, just going to try and add working directory
            template = workingDir + template;
        }
        return template;
    }

    /*---------------------------------------------------------------------------
        Methods to handle File Management Functionality
    ---------------------------------------------------------------------------*/

    /**
     * Returns the part of name that follows the first case-insensitive occurrence of strip,
     * or name itself if strip does not occur
     *
     * @param name
     * @param strip
     * @return
     */
    public static String stripPrefix(String name, String strip) {
        // The match may be anywhere, and text before it is dropped as well: ("C:/Work/a.doml",
        // "c:/work/") gives "a.doml". An empty strip returns name unchanged.
        String resultText = name;
        int startPos = name.toUpperCase().indexOf(strip.toUpperCase());
        if (startPos > -1)
            resultText = name.substring(startPos + strip.length());
        return resultText;
    }

    /**
     * @return workingDirectory
     */
    public static String getWorkingDirectory() {
        ResourceLoader resourceLoader = new ResourceLoader(
                "extenxlsmapperwizard");
        String workingDirectory = "";
        if (resourceLoader.getResourceString("workingdir") != null) {
            workingDirectory = resourceLoader.getResourceString("workingdir");
        }
        return workingDirectory;
    }

    ;

    /**
     * The target is truncated and overwritten. The method returns true or throws.
     */
    public static boolean copyFile(File sourceFile, File targetFile) throws IOException {
        FileChannel source = null;
        FileChannel target = null;
        source = new FileInputStream(sourceFile).getChannel();
        target = new FileOutputStream(targetFile).getChannel();
        source.transferTo(0, source.size(), target);
        source.close();
        target.close();
        return true;
    }

    ;

    /**
     * Returns true after copying, creating missing parent directories. Returns false when the user
     * declines the overwrite.
     */
    public static boolean copyFileIfConfirmed(String sourceFile, String tgtFileName) throws IOException {
        File tgtFile = new File(tgtFileName);
        // Check for existing file; if present, prompt for overwrite
        if (tgtFile.exists() &&
                JOptionPane.showConfirmDialog(null, "File " + tgtFileName + " exists.  Overwrite?",
                        "Save As", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) != JOptionPane.OK_OPTION)
            tgtFileName = "";
        if (!(tgtFileName.equals(""))) {
            // create directory if it doesn't exist
            (new File(tgtFile.getParent())).mkdirs();
            copyFile(new File(sourceFile), tgtFile);
            return true;
        }
        return false;
    }

    /**
     * @param filepath
     * @return memory-mapped buffer of a temporary copy of the file
     * @throws IOException
     */
    public static ByteBuffer loadFileAsByteBuffer(String filepath)
            throws IOException {
        // The original file is copied first, so only the temp file is mapped. Any failure surfaces
        // as an IOException carrying only the message text.
        try {
            File sourceFile = new File(filepath);

            FileChannel rwChannel;
            MappedByteBuffer mappedByteBuffer;
            // copy the file to a temp file, then map the copy into memory
            File tempFile = File.createTempFile("ExtenXLS_", ".tmp");
            rwChannel = new FileInputStream(sourceFile).getChannel();
            FileChannel wChannel = new FileOutputStream(tempFile).getChannel();
            rwChannel.transferTo(0, sourceFile.length(), wChannel);
            rwChannel.close();
            wChannel.close();

            rwChannel = new FileInputStream(tempFile).getChannel();

            // FileChannel.map takes at most Integer.MAX_VALUE bytes.
            int size = (int) rwChannel.size();
            mappedByteBuffer = rwChannel.map(
                    FileChannel.MapMode.READ_ONLY, 0, size);
            // the mapping stays valid once its channel is closed and its file deleted
            rwChannel.close();
            tempFile.delete();
            // little-endian (Intel) byte ordering
            mappedByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            return mappedByteBuffer;
        } catch (Exception ex) {
            throw new IOException(ex.toString());
        }

    }

    /**
     * Splits up a path name into its filename and the rest of the path
     *
     * @param text java.lang.String
     */
    private FilePath splitPath(String text) {
        // "C:\w\a.xls" gives dirPath "C:/w/" and fileName "a.xls". dirPath keeps its trailing
        // slash so getFullPath can concatenate directly.
        FilePath msf = new FilePath();
        text = StringTool.replaceText(text, "\\", "/");
        int index = text.lastIndexOf("/");
        if (index > -1) {
            msf.dirPath = text.substring(0, index + 1);
            msf.fileName = text.substring(index + 1);
        } else  // just a filename
            msf.fileName = text;
        return msf;
    }

    /**
     * Beeps and shows an error message dialog; also logs the message as a warning
     *
     * @param errMsg
     */
    public void showError(String errMsg, String title) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(parent, errMsg, title, JOptionPane.ERROR_MESSAGE);
        Logger.logWarn(title + ": " + errMsg);
    }

    /**
     * Sends the parameters to the url and returns the response lines
     *
     * @param url
     * @param parms
     * @return
     */
    private Object[] fetchUrlLines(String url, String[] parms) {
        // Never null. It is empty for a blank url or on any failure, and lines read before a
        // failure are kept. The caller takes an empty result as bad credentials.
        ArrayList out = new ArrayList();
        if (url == null || url.equals(""))
            return out.toArray();
        String s;
        try {
            URL u = new URL(url);
            BufferedReader br = new BufferedReader(com.brilalor.net.UrlRequester.openReader(u, parms));
            while ((s = br.readLine()) != null)
                out.add(s);
        } catch (Exception e) {
        }
        return out.toArray();
    }

    ;

    /**
     * Reads a workbook from the url with the given parameters appended and writes it to saveFilePath
     *
     * @param url
     * @param parms
     * @param saveFilePath
     */
    private void downloadUrlToFile(String url, String[] parms, String saveFilePath) {
        if (url == null || url.equals(""))
            return;
        try {
            // construct request
            for (int i = 0; i < parms.length; i++) {
                // Every parameter is appended with "&", so url must already carry a query part:
                // "...?x=1" becomes "...?x=1&meme_id=42". Values are not encoded.
                url += "&" + parms[i];
            }
            URLConnection urlConn = new URL(url).openConnection();
            // Use URLConnection for downloading
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The response body is parsed as a workbook and written to saveFilePath.
            ExtenXLS.writeBookToFile(saveFilePath, ExtenXLS.getXLS(urlConn.getInputStream()));
        } catch (Exception e) {
            Logger.logErr("excuteURLCmdFileOutput Error: " + e.toString());
            JOptionPane.showMessageDialog(null, "Error Retrieving Template from Server: " + e.toString());
        }

    }

    /**
     * @param templates
     * @return selected index, -1 if cancelled, -2 on error
     */
    private int chooseStoredTemplate(String[] templates) {
        // Closing the window leaves a non-Integer value, which reaches the catch and returns -2.
        JOptionPane option = new JOptionPane();
        JComboBox templatechooser = new JComboBox(templates);
        option.setMessage(new Object[]{"Select a Stored Template", templatechooser});
        option.setOptionType(JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = option.createDialog(null, "Open Existing Template");
        dialog.setModal(true);
        dialog.setVisible(true);
        Object response = option.getValue();
        try {
            int rv = ((Integer) response).intValue();
            if (rv != JOptionPane.OK_OPTION)
                return -1;
            return templatechooser.getSelectedIndex();
        } catch (Exception e) {
            Logger.logErr("popupTemplateList: Error Obtaining Template Name: " + e.toString());
            return -2;
        }
    }


    /**
     * File location and name of the desired XLS file
     */
    class FilePath {

        public String fileName = "";
        public String dirPath = "";

        FilePath() {
        }

        FilePath(String path) {
            FilePath f = splitPath(path);
            fileName = f.fileName;
            dirPath = f.dirPath;
        }

        FilePath(String fileName, String dirPath) {
            this.fileName = fileName;
            this.dirPath = dirPath;
        }

        /**
         * Callers detect a cancel by testing for the empty fileName this leaves.
         */
        public void clear() {
            fileName = "";
            dirPath = "";
        }

        /**
         * @return dirPath & filename
         */
        public String getFullPath() {
            return dirPath + fileName;
        }

        /**
         * Takes path and sets dir & filenames
         */
        public void setPath(String path) {
            FilePath temp = splitPath(path);
            fileName = temp.fileName;
            dirPath = temp.dirPath;
        }

        FilePath(FilePath fp) {
            fileName = fp.fileName;
            dirPath = fp.dirPath;

        }
    }
}
