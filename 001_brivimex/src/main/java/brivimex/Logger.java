package brivimex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

/**
 * 
 * This is the class that reads all input from the comport
 */
public class Logger implements SerialPortEventListener 
{
	String portName;
	SerialPort thePort;
	ArrayList<String> myArr=new ArrayList<String>();
	BufferedReader ifile;

	/**
	 * 
	 * @param theName
	 * @param theConn
	 * @throws IOException if reading from the port fails
	 */
	public Logger(String theName, SerialPort theConn) throws IOException
	{
		// Reads one line right away, which blocks the constructor until the port delivers a line
		// or ends.
		portName= theName;
		thePort= theConn;
		System.out.println("Buffered reader....->");
		ifile=new BufferedReader(new InputStreamReader(thePort.getInputStream()));
		myArr.add(ifile.readLine());
	}

	/**
	 * Reads and prints the input 
	 */
	public void serialEvent(SerialPortEvent ev)
	{
		System.out.println("...Here We go...");
			String line;
			try 
			{
				// Reads every line received so far on each port event; a read blocks until a line
				// terminator arrives.
				do {
				line= ifile.readLine();
				// A null line is still stored, so the list may hold null entries after end of
				// stream.
				myArr.add(line);
				if (line == null)
					System.out.println("EOF on serial port.");
				System.out.println(portName + ":" + line);
				} while (ifile.ready());
	    } catch (IOException ex) {
	    	System.err.println("IO Error " + ex);
	    }
	}
}
