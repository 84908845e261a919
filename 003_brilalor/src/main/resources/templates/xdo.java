/*
 * Template of a generated data object, read by VariableConverter.processDataObject from the
 * working directory as templates/xdo.java: the line with the marker is replaced by a private
 * field with a get and a set method for each column that is not the key.
 */
public class XDO {
	// <xdotemplate>
}
