package brivimex;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;

/**
 * Finds the ports of this machine; HMenu keeps the serial ones for its combo box.
 */
public class PortChooser {

	/**
	 * @return the CommPortIdentifier of every port the serial library finds
	 */
	public Enumeration getSerialPorts()
	{
		// Holds every port type the library finds, so the caller must check each port's type.
		return CommPortIdentifier.getPortIdentifiers();
	}
}
