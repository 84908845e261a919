package com.brilalor.ExtenXLS.ui.mapper;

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
 * MapperWizard
 * 
 * <BR>The Mapper Wizard component provides UI for ExtenXLSMapper to Open and
 * Save XLS Templates and DOML (Data Object Mapping Language) files.
 * <BR>
 * 
 * <BR>Overview: 
 * <BR>An Excel template is handled in two parts:
 * 
 *   <BR>    - XLS template file (.XLS)
 *   <BR>    - DOML Object Mapping file (.doml) which is a companion file to the .xls, and has the same name
 *  
 * <BR>
 */
public class MapperWizard
{
    // State Variables.
    private String caseValue = "";
    /**
     * Empty until a template or mapping file is opened or set; initRootNode falls back to
     * defaultDomlTemplate when it is still empty.
     */
    private String domlFile = ""; // Current DOML Object mapping document.
    /**
     * Prefixed directly to relative paths with no separator added, so a value from the properties
     * file needs a trailing slash to form valid paths.
     */
    private String workingDir = ""; // Overall location for extenxls XLS/DOML files.
    private String defaultDomlTemplate = "./resources/template.doml"; // Default/Blank DOML Object mapping document.
    private String defaultXlsTemplate = "./resources/template.xls"; // Default/Blank  Excel Template.
    
    /**
     * Kept in mode so relocateToWorkingDir can choose its dialog text and decide whether the
     * companion template must also be copied.
     */
    public final static byte MODE_SAVE_TEMPLATE = 0;
    public final static byte MODE_OPEN_TEMPLATE = 1;
    public final static byte MODE_DOML = 2;
    
    private byte mode;

    ResourceLoader resources = null; // Resources for loading web-service command, etc.
    RdfXmlDocument rootNode = new RdfXmlDocument();
    boolean verbose = false;
    Container parent = null; // Used for SWING component arrangement.
    private String pullCommand = ""; // Command used to Pull an XLS Template from a  remote repository.
    private String listCommand = ""; // Command used to obtain a listing of remote repository objects.
    
    // User Sign-in information.
    private String username = "";
    private String password = "";

    // Parent container for the dialogs.
    public void setParent(Container set)
    {
        parent = set;
    }

    public MapperWizard()
    {
        // Resource values override the built-in defaults only when present; a missing key leaves
        // the field's initial value.
        resources = new ResourceLoader("extenxlsmapperwizard"); //$NON-NLS-1$
        if (resources.getResourceString("rdf_template") != null) //$NON-NLS-1$
        {
            defaultDomlTemplate = resources.getResourceString("rdf_template"); //$NON-NLS-1$
        }
        if (resources.getResourceString("xls_template") != null) //$NON-NLS-1$
        {
            defaultXlsTemplate = resources.getResourceString("xls_template"); //$NON-NLS-1$
        }
    	if (resources.getResourceString("workingdir") != null)
    	{
    		workingDir = resources.getResourceString("workingdir"); //$NON-NLS-1$
    	}
    }

    public RdfXmlDocument getRootNode()
    {
        return rootNode;
    }


	public String downloadFromServer()
	{
		// Open up menu to pick templates, then download selected template to working dir.
		String ret = "";
		// Commands are read lazily on first use and cached; pullCommand is loaded only alongside
		// listCommand, so it stays empty if the resource lacks it.
		if (listCommand.equals(""))
		{
			if (resources == null)
			{
				resources = new ResourceLoader("extenxlsmapperwizard");
			}
			if (resources.getResourceString("listCmd") != null)
			{
				listCommand = resources.getResourceString("listCmd");
			}
			if (resources.getResourceString("pullCmd") != null)
			{
				pullCommand = resources.getResourceString("pullCmd");
			}
		}
		// Without a list command there is nothing to show the user, so the download is abandoned
		// before any login prompt.
		if (listCommand.equals(""))
		{
			Logger.logErr("Error finding List Command in extenxlsmapperwizard");
			return "";
		}
		
		// Get User Information
        while (username.equals(""))
        {
    		JTextField uname = new JTextField();
    		JPasswordField passwd = new JPasswordField();
    		int option = JOptionPane.showConfirmDialog(null, new Object[]{"Please enter your templates.example Username and Password","UserName" , uname, "Password:", passwd}, "Open Spreadsheet from templates.example", JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
    		
        	// Cancel aborts the download; an OK with an empty username shows the prompt again.
        	if (option != JOptionPane.OK_OPTION)
        	{
        		return "";
        	}
        	username = uname.getText();
        	password = new String(passwd.getPassword());
        }

		// Login and Pull Menu.
		Object[] menu_list = fetchLines(listCommand, new String[]{"username=" + username, "password=" + password});
		
		// A failed connection yields an empty array from fetchLines, so the method returns ""
		// without showing a menu.
		if (menu_list != null && menu_list.length > 0)
		{
			String[] combo_data = new String[menu_list.length];

			// Obtain list of Available Templates: each line is "id,name".
			for (int i = 0; i < menu_list.length; i++)
			{
				// Each entry is replaced in place by its split fields, so from here on menu_list
				// holds String arrays, not Strings; a line without a comma fails on index 1.
				menu_list[i] = StringTool.splitString( (String) menu_list[i], ",");
				combo_data[i] = ( (String[]) menu_list[i])[1];
			}

			int ind = pickTemplateIndex(combo_data);
			// pickTemplateIndex returns -1 on cancel and -2 on error; both fall outside the range
			// and end the download.
			if (ind < 0 || ind >= menu_list.length)
			{
				return "";
			}

			// Fetch Template Content (pull command) and write to local machine.
			int templateId = new Integer( ((String[]) menu_list[ind])[0]).intValue();
			Logger.logInfo("User chose " + ind + "-" + ((String[]) menu_list[ind])[1] + "-" + templateId);
			try
			{
				// The return value is set before the download, so it names the file even when
				// downloadToFile logs a failure and writes nothing.
				ret = templateId + ".xls";
				downloadToFile(pullCommand, new String[]{"meme_id=" + templateId}, workingDir + templateId + ".xls");
			}
			catch (Exception e)
			{
				Logger.logErr("Exception Encountered Persisting " + e.toString());
			}
		}
		else
		{
			username = "";	// no listing for this login: ask for it again next time
		}
		return ret;
	}
    
    
    /**
     * Lets the user choose an existing xls template file.
     */
    public String openTemplateFile()
    {
    	// A cancelled or rejected choice yields an empty PathPair, so this returns "".
    	return chooseExistingFile("Open Spreadsheet Template File", "xls", "Spreadsheet Template File", workingDir, true).getFullPath();
    }
    
    /**
     * Opens or saves an xls file, then creates a .doml file for it.
     */
	public String openOrSaveTemplate(byte op)
	{
		PathPair temp = new PathPair();
		mode = op;
		if (op == MODE_OPEN_TEMPLATE)
		{
			//	If Cancelled, return.
			temp = chooseExistingFile("Open Spreadsheet (.xls) Template File", "xls", "Spreadsheet Template File", workingDir, true);
		}
		else if (op == MODE_SAVE_TEMPLATE)
		{
		    // Offers the default template's file name in the save dialog; the adjusted dirPath of
		    // fixed is not used further.
		    PathPair fixed = splitPath(defaultXlsTemplate);
	        fixed.dirPath = workingDir + fixed.dirPath;
			temp = chooseSaveFile("Save XLS Template File As", "Spreadsheet Template File", fixed.fileName, workingDir, true);
			if (!temp.fileName.equals(""))
			{
	            try
	            {
	                // The blank template is read from workingDir plus its configured path, so that
	                // path is taken as relative to the working directory.
	                copyFile(new File(workingDir+defaultXlsTemplate), new File(temp.getFullPath()));
	            }
	            catch (IOException e)
	            {
	                showWarning("Error copying default template " + e.toString(), "Open XLS File");
	                // Clearing the pair makes the DOML step below skip and return "".
	                temp.clear();
	            }
			}
		}
		
		// Convert to working dir if needed.
		temp.setPath(relocateToWorkingDir(temp));

		// Create the DOML file.
		if (!temp.fileName.equals(""))
		{
	        // The companion .doml replaces everything from the first ".xls" (case-insensitive),
	        // e.g. "/w/a.xls" gives "/w/a.doml".
	        domlFile = temp.getFullPath().substring(0, temp.getFullPath().toUpperCase().indexOf(".XLS")) + ".doml";
	        
	        try
	        {
	            // If the user declines overwriting an existing .doml, nothing is copied and
	            // domlFile still names the existing file.
	            copyFileWithOverwrite(workingDir+ResourceLoader.getFilePathForResource(defaultDomlTemplate), domlFile);
	        }
	        catch (IOException e)
	        {
	            showWarning("Error Creating Default Report Definition File " + e.toString(), "Open XLS File");
	            domlFile = "";
	        }
	        
	        if (verbose)
    		{
    			Logger.logInfo("openXLSFile:  Filename after: " + domlFile);
    		}
		}
		else
		{
		    domlFile = "";
		}
		return domlFile;
	}
    
	public String openDomlFile()
	{
		return chooseExistingFile("Open ExtenXLS Report Definition File", "doml", "ExtenXLS Report Definition File", workingDir, true).getFullPath();
	}
    
    public String openMappingFile()
    {
        mode = MODE_DOML;
        PathPair fname = chooseExistingFile("Open Data Object Mapping Language File", "doml", "DataObject Mapping Language File", workingDir, true);
        if (verbose)
		{
			Logger.logInfo("Filename before: " + fname.getFullPath());
		}

	    // A file outside the working directory is copied into it first; an empty result means the
	    // user cancelled or the copy failed.
	    domlFile = relocateToWorkingDir(fname);

        if (verbose)
		{
			Logger.logInfo("Filename after: " + domlFile);
		}
        return domlFile;
    }
    
    public void setWorkingDir(String newWorkDir)
    {
        workingDir = newWorkDir;
    }
    
    public boolean setDomlFile(String path)
    {
        // Removing then re-adding workingDir accepts both relative and absolute paths, e.g. "/w/"
        // and "/w/r.doml" or "r.doml" both give "/w/r.doml".
        String dest = workingDir+stripWorkingDir(path, workingDir);

        if (! (new File(dest)).exists())
        {
            showWarning("DOML File " + dest + " does not exist.", "Initializing");
            return false;
        }
        else
        {
	        domlFile = dest;
	        return true;
        }
    }
    
    /**
     * Retrieves ExtenXLS configuration information from the Doml file.
     */
    public boolean initRootNode(boolean temporary)
    {
    	boolean added = false;
    	// Cleared first so a load failure leaves it null and the method returns false.
    	rootNode = null;
    	
    	if (domlFile.equals(""))
    	{
    		domlFile = defaultDomlTemplate;
    	}
    	
    	// If the file does not end in a DOML extension, return.
    	if (domlFile.toUpperCase().indexOf(".DOML")<0)
    	{
    		return false;
    	}

        File f = new File(domlFile);

        // For a non-temporary load the existing file is copied to a temp file and all later loads
        // and stores use the copy, leaving the original untouched.
        if (!temporary)
        {
			added = f.exists();
            if (! added)
            {
                showWarning("DOML File " + domlFile + " does not exist.", "Initializing");
            }
            else
            {
                // Work on a temporary copy of the existing file.
                try
                {
                    File tempF = File.createTempFile("extenxlstemp", ".doml");
                    copyFile(f, tempF);
                    // From here domlFile names the temp copy, so getDomlFile and
                    // getRelativeDomlPath report the temp path.
                    domlFile = tempF.getPath();
                }
                catch (Exception e){Logger.logErr("ExtenXLSFileHandler: " + e);}
            }
        }

		RdfXmlDocument doc = new RdfXmlDocument();
	    XMLDataObjectFactory factory = new XMLDataObjectFactory();
	    factory.setXMLFile(domlFile);
	    doc.setFactory(factory);

	    try
	    {
	        doc.setDocumentPath(domlFile);
	        doc.load();

			// A new or temporary document gets templatepath set to the matching .xls name,
			// relative to the working directory, and is stored and written to its file straight away.
			if (! added)
			{
			    // Default properties.
			    String defTemplate = stripWorkingDir(domlFile.substring(0, domlFile.toUpperCase().lastIndexOf(".DOML")) + ".xls", workingDir);
		        doc.setVal("templatepath", defTemplate);
			    doc.store();
			    factory.persist();
			}

            rootNode = doc;
	    }
	    catch (Exception e)
	    {
	    	showWarning("Error in initRootNode: " + e.toString(), "Initializing");
	    }
    	return rootNode != null;
    }

    private String relocateToWorkingDir(PathPair in)
    {
        if (in.fileName.equals(""))
        {
            return "";
        }
        // Check if Filename is in working dir?
        in.dirPath = StringTool.replaceText(in.dirPath, "\\", "/");
        // Both sides use forward slashes so the substring test below is not defeated by mixed
        // separators; this also rewrites the workingDir field.
        workingDir = StringTool.replaceText(workingDir, "\\", "/");

		if (verbose)
		{
			Logger.logInfo("Filename before: " + in.fileName);
		}
        if (verbose)
        {
            Logger.logInfo("Currdir: " + in.dirPath);
        }
        if (verbose)
        {
            Logger.logInfo("WorkingDir: " + workingDir);
        }
        String fname = "";
        // A plain substring test, so a path that merely contains workingDir anywhere also counts
        // as inside it.
        if (in.dirPath.indexOf(workingDir) > -1)
        {
        	// Filename is already in working directory.
        	fname = in.dirPath + in.fileName; 
        }
        else
        {
        	// Prompt user for a filename within the working directory.
        	String ftype = "";
        	String title = "";
        	if (mode == MODE_OPEN_TEMPLATE)
        	{
        		ftype = "Spreadsheet Template File";
                title = "Choose Existing Template File";
        	}
        	else if (mode == MODE_DOML)
        	{
        		ftype = "ExtenXLS Report Definition File";
                title = "Choose Existing Report Definition File";
        	}
            showWarning("Please choose a filename for <<" + in.fileName + ">> within the server working directory", title);
            fname = chooseSaveFile("Save Template File As", ftype, in.fileName, workingDir, true).getFullPath();
            
            // Copy the requested file from its directory to the working directory.
            if (!fname.equals(""))
            {

                try
                {
                    copyFile(new File(in.getFullPath()), new File(fname));

                    if (mode == MODE_DOML)
                    {
                        // If opening a Mapping File, open the associate template, and 
                        //  make sure it's copied too.
                        RdfXmlDocument doc = new RdfXmlDocument();
                        XMLDataObjectFactory factory = new XMLDataObjectFactory();
                        factory.setXMLFile(fname);
                        doc.setFactory(factory);
                        
                        try
                        {
                            doc.setDocumentPath(fname);
                            doc.load();
                            // templatepath is made relative to the source directory so the
                            // template can be copied to the same relative place under the working
                            // directory.
                            String oldTemplatePath = stripWorkingDir(doc.getStringVal(0, "templatepath"), in.dirPath);
    	            		if (copyFileWithOverwrite(in.dirPath+oldTemplatePath, workingDir+oldTemplatePath))
    				        {
                        		doc.setVal("templatepath", oldTemplatePath);
                        		doc.store();
    				        }
    				        else
    				        {
    				            // If the user refuses to overwrite the template, the whole
    				            // relocation counts as failed even though the .doml was already
    				            // copied.
    				            fname = "";
    				        }
                        }
                        catch (Exception e)
                        {
                            showWarning("Copy DOML File: Error Copying Template: " + e.toString(), "Initializing");
                            fname = "";
                        }
                    }
                }
                catch (Exception e)
                {
                    showWarning("Copy File", "Error copying file: " + e);
                    fname = "";
                }
            }
        }
		return fname;
    }
    
    private PathPair chooseExistingFile(String actionString, String ext, String descrip, String currdir, boolean filter)
    {
    	PathPair ret = new PathPair();
        // Use Swing file choose to Open a File.
        JFileChooser choose = new JFileChooser(actionString);
        choose.setCurrentDirectory(new File(currdir));
        
        XtenFileFilter filter1 = new XtenFileFilter();
        filter1.addExtension(ext);
        filter1.setDescription(descrip);
        choose.setFileFilter(filter1);

        choose.setDialogTitle(actionString);
        
        if (verbose)
		{
			Logger.logInfo("ChooseFile: Initial Dir: " + currdir);
		}

        if (choose.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
        {
            ret = splitPath(choose.getSelectedFile().getAbsolutePath());
        }
        else
        {
            choose.setVisible(false);
        }

		if (filter)
		{
			// Check Extension.
			String extension = ret.fileName.substring(Math.max(ret.fileName.lastIndexOf("."), 0));
			if (!ret.fileName.equals("") && !extension.equalsIgnoreCase("." + ext))
			{
				showWarning("Filename " + ret.fileName + " must be type of " + descrip + "\n" + "with an extension of '." + ext + "'", "Choose File");
				ret.clear();
			}
		}
		if (verbose)
		{
			Logger.logInfo("ChooseFile: " + ret.getFullPath());
		}
        return ret;
    }

    private PathPair chooseSaveFile(String actionString, String descrip, String defaultStub, String currdir, boolean overWrite)
    {
    	PathPair ret = new PathPair();

        // The required extension comes from the default name, e.g. "template.xls" gives "XLS",
        // compared ignoring case.
        String ext = defaultStub.substring(defaultStub.lastIndexOf(".") + 1).toUpperCase();
        JFileChooser choose = new JFileChooser(actionString);
        
        XtenFileFilter filter1 = new XtenFileFilter();
        filter1.addExtension(ext);
        filter1.setDescription(descrip);
        choose.setFileFilter(filter1);

        choose.setFileSelectionMode(JFileChooser.FILES_ONLY);
    
        choose.setCurrentDirectory(new File(currdir));
        choose.setSelectedFile(new File(defaultStub));
        choose.setDialogTitle(actionString);

        boolean haveAnswer = false;
        // Loops until an acceptable file or a cancel; invalid directories, wrong extensions and
        // refused overwrites all reopen the dialog.
        while (!haveAnswer)
        {
            if (choose.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
            {
                ret = splitPath(choose.getSelectedFile().getAbsolutePath());
                // An empty currdir disables the location rule; otherwise the chosen directory must
                // contain currdir as a substring.
                if (!currdir.equals("") && ret.dirPath.indexOf(currdir) <= -1)
                {
                    showWarning("Please choose a directory which is located underneath the directory\n" + currdir, actionString);
                    choose.setCurrentDirectory(new File(currdir));
                }
                
    			// Check Extension.
    			else if (!ret.fileName.substring(Math.max(ret.fileName.lastIndexOf("."), 0)).equalsIgnoreCase("." + ext))
    			{
    				showWarning("Filename " + ret.fileName + " must be type of " + descrip + "\n" + "with an extension of '." + ext + "'", "Choose File");
    				ret.clear();
    			}
                else if (!overWrite || !(new File(ret.getFullPath())).exists() || JOptionPane.showConfirmDialog(null, "File " + ret.fileName + " exists.  Overwrite?", "Save As", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.OK_OPTION)
                {
                    haveAnswer = true;
                }
                else
                {
                    ret.clear();
                }
            }
            else
            {
                ret.clear();
                haveAnswer = true;
            }
        }
        choose.setVisible(false);
        if (verbose)
		{
			Logger.logInfo("Chosen File: " + ret.getFullPath());
		}
        return ret;
    }


    /** 
     * Returns the Path of the DomlFile, relative to Working Dir
     * @return the DOML File's path
     */
    public String getRelativeDomlPath()
    {
        return stripWorkingDir(domlFile, workingDir);
    }

    public String getDomlFile()
    {
    	return domlFile;
    }
    
    /**
     * Returns the path to the template file.
     * @return the template path
     */
    public String getTemplatePath()
    {
        // A stored relative path is resolved against workingDir only when it does not exist as
        // given; this throws if initRootNode left rootNode null.
        String ret = rootNode.getStringVal(0, "templatepath");
        if (! (new File(ret)).exists())
        {
            ret = workingDir + ret;
        }
        return ret;
    }

	/**
	* Removes the working directory portion of a fully qualified path, thereby making the path working directory independent.
	* @param path - file string path
	* @param cd - current working dir
	* @return Returns updated Path.
	 */
	public static String stripWorkingDir(String path, String cd)
	{
		String ret = path;
		// Case-insensitive, and everything up to the end of the first match is removed, even when
		// the match is not at the start.
		int l = path.toUpperCase().indexOf(cd.toUpperCase());
		if (l > -1)
		{
			ret = path.substring(l + cd.length());
		}
		return ret;
	}


    /**
     * Obtains the working directory from extenxlsmapperwizard.properties
     * @return 'working directory' (empty string if not defined in properties file)
     */
    public static String loadWorkingDir()
    {
        ResourceLoader r = new ResourceLoader("extenxlsmapperwizard"); //$NON-NLS-1$
        if (r.getResourceString("workingdir") != null)
        {
        	return r.getResourceString("workingdir"); //$NON-NLS-1$
        }
        return "";
    }
    
    /**
     * Utility file copier
     * @param in - file being copied
     * @param out - copied file
     * @return always true
     * @throws java.io.IOException
     */
    public static boolean copyFile(File in, File out) throws IOException
    {
        FileChannel inChannel = new FileInputStream(in).getChannel();
        FileChannel outChannel = new FileOutputStream(out).getChannel();
        // A single transferTo call; the return value is not checked, and the streams stay open if
        // an exception occurs before close.
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inChannel.close();
        outChannel.close();
        return true;
    }
    
    /**
     * Utility file copier w/ verification to overwrite
     * @param in - file being copied
     * @param out - copied file
     * @return Returns true if file was successfully overwritten.
     * @throws java.io.IOException
     */
    public static boolean copyFileWithOverwrite(String in, String out) throws IOException
    {
	    File xlsOut = new File(out);
        
        // Declining the overwrite prompt clears out, which skips the copy and returns false; no
        // file is written.
        if (xlsOut.exists() && JOptionPane.showConfirmDialog(null, "File " + out + " exists.  Overwrite?", "Save As", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) != JOptionPane.OK_OPTION )
    	{
    		out = "";
    	}
	    if (!out.equals(""))
	    {
	        (new File(xlsOut.getParent())).mkdirs();
	    	copyFile(new File(in), xlsOut);
	    	return true;
	    }
	    return false;
    }
    
    /**
     * Creados un memory-mapped ByteBuffer bien ordenado
     *  
     * @throws IOException
     */
    public static ByteBuffer mapLittleEndianFile(String in) throws IOException
    {
    	try
    	{
	    	File fh = new File(in);
	        // The source is copied to a temp file and the copy is mapped, so the returned buffer
	        // never maps the caller's file.
	        File tempF = File.createTempFile("ExtenXLS_", ".tmp");    // create a temp file
			FileChannel inChannel = new FileInputStream(fh).getChannel();	// put file in channel
			FileChannel outChannel = new FileOutputStream(tempF).getChannel(); // write channel for the tempfile
			inChannel.transferTo(0, fh.length(), outChannel);	// copy in file in its entirety to the tempfile
			inChannel.close();
			outChannel.close();
			// now, get the temp file and read it in mapped byte buffer LITTLE_ENDIAN ordered
			FileChannel tempChannel = new FileInputStream(tempF).getChannel();	// put file in channel
			// The cast limits this to files under 2 GB, which is the largest region a single map
			// call can cover.
			int sz = (int)tempChannel.size();
		    MappedByteBuffer bb = tempChannel.map(FileChannel.MapMode.READ_ONLY, 0, sz); 
		    tempChannel.close();	// the mapping stays valid without its channel and file
		    tempF.delete();
		    // Only the buffer's byte order changes; the file's bytes are not altered.
		    bb.order(ByteOrder.LITTLE_ENDIAN);     //always read it in as LITTLE_ENDIAN
		    return bb;
    	}
	    catch (Exception e)
	    {
	        throw new IOException(e.toString());
	    }
    }
    
    
    /**
     * Splits the fullpath of a filename into the relative directory path, and the filename itself.
     * @param fullPath - the complete file name: i.e. c:/temp/here/filename.xls
     * @return Returns the two sets of paths in a PathPair object.
     */
    private PathPair splitPath(String fullPath)
    {
    	PathPair ret = new PathPair();
    	
        fullPath = StringTool.replaceText(fullPath, "\\", "/");
        int fnIdx = fullPath.lastIndexOf("/");

        if (fnIdx > -1)
        {
            // dirPath keeps the trailing slash so getFullPath is a plain concatenation, e.g.
            // "c:\\t\\a.xls" gives "c:/t/" and "a.xls".
            ret.dirPath =     fullPath.substring(0, fnIdx + 1);
            ret.fileName =    fullPath.substring(fnIdx + 1);
        }
        else
        {
        	ret.fileName = fullPath;
        }
    	return ret;
    }
    
    class PathPair
    {
        public String fileName = "";
        public String dirPath = "";
        
        
    	PathPair()
    	{
    		
    	}    	
    	/**
    	 * Inner class, so splitPath is called on the enclosing MapperWizard.
    	 */
    	PathPair(String in)
    	{
    		PathPair pp = splitPath(in);
    		fileName = pp.fileName;
    		dirPath = pp.dirPath;
    	}
    	PathPair(String fn, String dp)
    	{
    		fileName = fn;
    		dirPath = dp;
    	}
    	// Clear Me.
    	public void clear()
    	{
    		fileName = "";
    		dirPath = "";
    	}
    	// Return Full Path.
    	public String getFullPath()
    	{
    		return dirPath + fileName;
    	}
    	// Replace both parts from a full path.
    	public void setPath(String in)
    	{
    		PathPair pp = splitPath(in);
    		fileName = pp.fileName;
    		dirPath = pp.dirPath;
    	}
    	PathPair(PathPair in)
    	{
    		fileName = in.fileName;
    		dirPath = in.dirPath;
    	}
    }

	public void showWarning(String message, String label)
	{
	    Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(parent, message, label, JOptionPane.ERROR_MESSAGE);
		Logger.logWarn(label + ": " + message);
	}
    
    private Object[] fetchLines(String command, String[] params)
    {
    	ArrayList ret = new ArrayList();
    	if (command != null && !command.equals(""))
    	{
    		try
    		{
			   URL url = new URL(command);
			   // Errors are swallowed, so a connection failure looks the same as an empty listing.
			   BufferedReader in = new BufferedReader( com.brilalor.net.UrlFetcher.openReader(url,params) );
			   String line;
				while ((line = in.readLine()) != null)
				{
					ret.add(line);
				}
    	    }
    		catch (Exception e)
    		{
    			// Connection Failure.
    		}
    	}
    	return ret.toArray();
    }
    
    private void downloadToFile(String command, String[] params, String filePath)
    {
    	// Download a file with the passed command and parameters, and write the 
    	//  obtained result to the passed file path.
    	if (command == null || command.equals(""))
    	{
    		return;
    	}
    	
    	try
    	{
	        for (int i = 0; i < params.length; i++)
	    	{
	    		// Parameters are added with "&" and no encoding, so the command URL must already
	    		// contain a query string.
	    		command += "&" + params[i]; 
	    	}
	        
	 		URL url = new URL(command);
	 		URLConnection connection = url.openConnection(); //$NON-NLS-1$
			connection.setDoInput(true);
			// The parameters travel in the URL; nothing is written to the output stream.
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// Set Content Type.
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); //$NON-NLS-1$
	
			// Write Obtained Data to passed File Path.
	        ExtenXLS.writeBookToFile(filePath, ExtenXLS.getXLS(connection.getInputStream()));
        }
        catch (Exception e)
        {
            Logger.logErr("excuteURLCmdFileOutput Error: " + e.toString());
	        JOptionPane.showMessageDialog(null, "Error Retrieving Template from Server: " + e.toString());
        }
    }
    
    private int pickTemplateIndex(String[] templateNames)
    {
    	int ret = -2;
            
		// Display template names in a combo box via JOptionPane.
		JOptionPane jop = new JOptionPane();
		JComboBox cb = new JComboBox(templateNames);
		jop.setMessage(new Object[]{"Select a Stored Template", cb});
		jop.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = jop.createDialog(null, "Open Existing Template");
		dialog.setModal(true);
		dialog.setVisible(true);
		
		Object val = jop.getValue();
		// Proceed with selected name.
	    try
	    {
	    	// The value is 0 for OK; closing the dialog leaves a non-Integer value, so the cast
	    	// fails and -2 is returned.
	    	if (((Integer) val).intValue() != JOptionPane.OK_OPTION)
			{
				ret = -1;
			}
            else
            {
                ret = cb.getSelectedIndex();
            }
        }
        catch (Exception e)
        {
            Logger.logErr("popupTemplateList: Error Obtaining Template Name: " + e.toString());
        }
    	
    	return ret;
    }
    
}
