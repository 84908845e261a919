package com.brilalor.ExtenBean;

import com.brilalor.ExtenBean.model.RdfXmlDocument;
import com.brilalor.toolkit.ExtenClassLoader;
import com.brilalor.toolkit.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

	/**
	 * Need a good, quick and dirty data store?
	 * 
	 * <pre>
	  1.Import this factory
	  2.Call setXMLFile("path or url") or setXMLStream(InputStream)
	  3.Call createDom() 
	  
	  optionally you can further load your DataObject from this store
	  through the initDataObject(dataobjectinstance) (like you do for all of EB)
	  
	  store the data back via calling storeDataObject(DataObject);
	  get at bytes of dataobject through getBytes()
	  and write to a file via persist()
	  </pre>
	  
	**/
	public class XMLDataObjectFactory implements PersistenceEngine {

			boolean DEBUG = false;
			org.jdom.Document dom;
			Object xmlSource=null;
			org.jdom.DocType type =null;
			/**
			 * Maps the ids this factory hands out from nextId to their elements. Store, update and
			 * remove find elements only through these ids, so an id means something only to the
			 * factory that assigned it.
			 */
			Hashtable<Integer, Element> linkback = new Hashtable<Integer, Element>();
			private int nextId = 0;

			private ExtenClassLoader classLoader = null;

			/**
			 * Builds DocType to add to .XML data
			 * 
			 * @param elementName
			 * @param publicId
			 */
			public void setDocType(String elementName,String publicId) {
				type = new DocType(elementName ,publicId);
			}

			public void setConnection(Connection c) {}

			/**
			 * Sets the URL to be used for DataObject Storage/Retrival
			 * 
			 * @param url
			 *            location of your file.
			 */

			public void setXMLFile(URL url) {
				xmlSource = url;
				// A URL always discards the loaded document.
				dom = null; // a new source: createDom reads it instead of keeping the old document
				createDom();
			}
			// a URL or XML text is a new source to read; a file path given once a document is
			// loaded is where that document is stored (the mapper's Save as, Revert)
			private static boolean isNewSource(String urlorfilepath) {
				return urlorfilepath.indexOf("://") > 0 || urlorfilepath.trim().startsWith("<");
			}
			public void setXMLFile(String urlorfilepath) {
				xmlSource = urlorfilepath;
				if (isNewSource(urlorfilepath)) dom = null;
				createDom();

			}
			// unlike the form above, this one always names a source to read (the report factory's init),
			// never a file to store a loaded document to
			public void setXMLFile(String urlorfilepath,boolean createNow) {
				xmlSource = urlorfilepath;
				// Always discards the document. With createNow false, parsing waits for
				// initDataObject.
				dom = null;
				if (createNow == true)
					createDom();

			}

			public void setXMLStream(java.io.InputStream in) {
				// Stream forms leave xmlSource unchanged, so persist() still targets the earlier
				// source. A parse error is only logged, and dom keeps its previous value.
				createDom(in);
			}
			public void setXMLStream(org.xml.sax.InputSource in) {
				createDom(in);
			}
			public org.jdom.Document getDocument(){
				return this.dom;
			}
			public String getXMLFile(){
				// Throws NullPointerException when no source has been set.
				return xmlSource.toString();
			}
			@Override
			public String toString() {
				return getXMLFile();
			}

			/**
			 * turns off resolution of external entities for documents parsed by the builder
			 */
			private static void disableExternalEntities(SAXBuilder sb) {
				// Makes the builder skip resolving external entity references instead of reading
				// their content.
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}

			public void createDom(java.io.InputStream in) {
				SAXBuilder sb = new SAXBuilder();
				disableExternalEntities(sb);
				try {
					dom = sb.build(in);
				} catch (JDOMException e) {
					{
						Logger.logInfo("JDOM Exception: " + e);
					}
				} catch (IOException e) {
					{
						Logger.logInfo("IO Exception creating JDOM document: " + e);
					}
				}
			}
			
			public void createDom(org.xml.sax.InputSource in) {
				SAXBuilder  sb = new SAXBuilder();
				disableExternalEntities(sb);
				try {
					dom = sb.build(in);
				} catch (JDOMException e) {
					{
						Logger.logErr("JDOM Exception: " + e);
					}
				} catch (IOException e) {
					{
						Logger.logErr("IOException creating JDOM document: " + e);
					}
				}
			}
			

			/**
			 * Builds a JDOM document to be used by other parts of the APIs.
			 * 
			 */
			public void createDom() {
				// A new source takes effect only if dom was reset first, as the setXMLFile forms
				// do.
				if (dom != null) return; // already built
				SAXBuilder  sb = new SAXBuilder();
				disableExternalEntities(sb);
			if (xmlSource == null) { 
				// Only logs. A null source matches no branch below, reaches the unsupported-type
				// log, and dom stays null.
				Logger.logInfo("XMLDataObjectFactory could not createDom() -- you must set the XMLFile for the XMLDataObjectFactory.");
			}
				try {
					if (xmlSource instanceof URL) {
						dom = sb.build((URL) xmlSource);
					} else if (xmlSource instanceof String) {
						try {
							// the string COULD be a local file
		        			File f = new File(xmlSource.toString());
		        			// The order matters: an existing file, then a URL, then a path not yet
		        			// written (dom stays null), and only then XML text such as "<a/>".
		        			if (f.exists()) {
		        				FileInputStream fi = new FileInputStream(f);
		        				dom = sb.build(fi);
		        			} else if (xmlSource.toString().indexOf("://") > 0) { // or a URL
		        				dom = sb.build(new URL((String) xmlSource));
		        			} else if (!xmlSource.toString().trim().startsWith("<")) { // or a file not yet written: storeDataObject creates it
		        				Logger.logInfo("XMLDataObjectFactory: new file " + xmlSource);
		        			} else { // or an imbedded stream
		        				dom = sb.build(new java.io.StringBufferInputStream((String)xmlSource));
		        			}		        			
						}catch (Exception e2) { // or an imbedded Stream
							dom = sb.build(new java.io.StringBufferInputStream((String)xmlSource));
						}			        			
					} else if (xmlSource instanceof  java.io.InputStream) {
						dom = sb.build((java.io.InputStream)xmlSource); 
					} else {
						Logger.logErr("XMLDataObjectFactory.createDom() unsupported input type creating JDOM document: " + xmlSource);
					}
				} catch (JDOMException e) {
						Logger.logErr("XMLDataObjectFactory.createDom() JDOM Exception creating JDOM document: " + e);
					throw new  RuntimeException (e.toString());
				} catch (Exception e) {
						Logger.logErr("XMLDataObjectFactory.createDom() Exception creating JDOM document: " + e);
					 throw new  RuntimeException (e.toString());
				} 
			  
			}

			/**
			 * creates a "new" dataobject of the type requested.
			 * note: we pass the object we want rather than having several create methods
			 * within this class that may never be called.
			 * @param dobj an "empty" DataObject to be filled from data storage
			 * 		
			 */
			public DataObject createNewDataObject(DataObject dobj) {
				// Returns the argument unchanged.
				return dobj;
			}

			/**
			 * Does clean up: releases the document and the element lookup table.
			 */
			@Override
			public void finalize() {
				dom = null;
				linkback = null;
				xmlSource = null;

			}

			/**
			 *  method to handle the loading of data into the given dataobject
			 * 
			 * @param objectToFill
			 *            the data object that is filled with information
			 * @return the filled data object
			 */
			public DataObject initDataObject(DataObject objectToFill) {
				createDom();
				// A path that does not exist yet leaves dom null, which lands here.
				if (dom == null) {
					throw new RuntimeException("Connecting to: " + getXMLFile() + " failed.");
		        }
				org.jdom.Element root = dom.getRootElement();
				if (DEBUG)
					Logger
							.logInfo("XMLDataObjectFactory Root Element is: " + root.getName());

				DataObject dob = buildDataObject(objectToFill, root);
				dob.setIsNew(false);

				return dob;
			}

			/**
			 * creates dataobject and all children.
			 * 
			 * @param objectToFill
			 * @param root
			 * @return
			 */
			private DataObject buildDataObject(DataObject objectToFill, org.jdom.Element root) {
				String name = root.getName();
				Hashtable<String, String> ht = new Hashtable<String, String>();
				objectToFill.setTableName(name);
				if (objectToFill instanceof RdfXmlDocument)
					((RdfXmlDocument) objectToFill).setXmlElement(root);

				// collect attributes
				java.util.List attributes = root.getAttributes();
				String rootvalue = null;
				int rootvalOffset = 0;
				// The first content node decides the extra column. Only whitespace-only text adds
				// none. <range a="1"><cell/></range> gets two columns, "a" and "range", and
				// "range" has no value.
				if (root.getContent().size() > 0) {
					Object o = root.getContent().get(0);
					if (o instanceof org.jdom.Text)
						rootvalue = ((org.jdom.Text) o).getText();
					else
						if (!(o instanceof Element))
							rootvalue = String.valueOf(o);
					// rootvalue is null only when o is not Text, and the short-circuit never
					// reaches trim() in that case.
					if (!(o instanceof org.jdom.Text) || rootvalue.trim().length() > 0) // whitespace-only text (indentation) makes no column
						rootvalOffset = 1;
				}
				int colcount = attributes.size() + rootvalOffset;

				colinfo[] cinfos = new colinfo[colcount];
				Object[] vals = new Object[colcount];

				if (colcount > 0) {
					for (int x = 0; x < attributes.size(); x++) {
						org.jdom.Attribute a = (org.jdom.Attribute) attributes.get(x);
						cinfos[x] = new colinfo(a.getName(), x);
						vals[x] = a.getValue();
					}
					int beginning = 0;
					if (rootvalOffset > 0) {
						cinfos[attributes.size()] = new colinfo(name, attributes.size());
						// putVal uses this flag to write the column back as the element's leading
						// text.
						cinfos[attributes.size()].getInfo().put("text", Boolean.TRUE); // written back as the element's text
						beginning = attributes.size();
						if (root.getContent().get(0) instanceof org.jdom.Text)
							vals[beginning] = rootvalue;
					}

					// The key column is chosen by element name, so "datasource" keys on its
					// "stream" attribute. Other elements keep the first column.
					String keyOfKey = "";
					if (name.equals("connection_name"))
						keyOfKey = "connection_name";
					else if (name.equals("query_name"))
						keyOfKey = "query_name";
					else if (name.equals("datasource"))
						keyOfKey = "stream";
					else if (name.equals("namedrange"))
						keyOfKey = "name";
					else if (name.equals("cellrange"))
						keyOfKey = "range";
					else if (name.equals("range"))
						keyOfKey = "range";

					// Inside colcount > 0 only, so an element with no columns gets no key column
					// set here.
					objectToFill.setKeyCol(cinfos[0]); // need to default to something
					if (!keyOfKey.equals("")) {
						for (int x = 0; x < cinfos.length; x++) {
							if (cinfos[x].toString().equals(keyOfKey)) {
								objectToFill.setKeyCol(cinfos[x]);
								break;
							}
						}
					}
				}

				objectToFill.setColinfo(cinfos);
				for (int x = 0; x < cinfos.length; x++) {
					// All values go in row 0.
					objectToFill.setVal(0, cinfos[x].toString(), vals[x]);
				}

				// The id is assigned before the children are built, so a parent's id is always
				// lower than its children's ids.
				linkback.put(new Integer(nextId), root);
				objectToFill.setId(nextId++);
				buildChildObjects(objectToFill, root);
				return objectToFill;
			}

			private void buildChildObjects(DataObject p, org.jdom.Element r) {
				java.util.List childnodes = r.getChildren();
				java.util.Iterator i = childnodes.iterator();
				while (i.hasNext()) {
					Object classLoaderObject = null;
					try {
						org.jdom.Element root = (org.jdom.Element) i.next();
						// Each child is created from the parent's runtime class through its no-arg
						// constructor. A failure is logged and skips only that child.
						Class c = Class.forName(p.getClass().getName());
						DataObject childobj = (DataObject) c.newInstance();
						classLoader = null;
						DataObject childobj2 = buildDataObject(childobj, root);
						// Only children get the factory set here. initDataObject sets isNew on the
						// root but not its factory.
						childobj2.setFactory(this);
						childobj2.setIsNew(false);
						p.addChildObject(childobj2);
					} catch (Exception e) {
						Logger.logErr("XMLDataObjectFactory error populating data.", e);
					}

				}
			}

			// removes the DataObject and its children from the document
			public boolean removeDataObject(DataObject dobj) {
				// Children are removed first, depth-first, while their parent's element is still
				// in linkback.
				List l = dobj.getChildObjects();
				Iterator i = l.iterator();
				while (i.hasNext()) {
					DataObject bobj = (DataObject) i.next();
					removeDataObject(bobj);
				}
				Integer it = new Integer(dobj.getId());
				Element myne = linkback.get(it);
				if (dobj.getParentObject() != null) {
					linkback.get(new Integer(((DataObject) dobj.getParentObject()).getId())).removeContent(myne);
				} else {
					dom.getRootElement().removeContent(myne);
				}
				// True only if this object's id was still mapped.
				return (linkback.remove(it) != null ? true : false);
			}

			/**
			 * writes the DataObject into the document and saves the document to the XML file
			 * 
			 * @see com.brilalor.ExtenBean.PersistenceEngine#storeDataObject(com.brilalor.ExtenBean.DataObject)
			 */
			public boolean storeDataObject(DataObject dobj) {
				// With no document, the object becomes the root element "DataObjExport", not an
				// element named after its table. Its children go under it.
				if (dom == null) {
					// No source means nowhere to write, so nothing is built.
					if (xmlSource == null) return false;
					Element root = new Element("DataObjExport");
					dom = new Document(root);
					linkback.put(new Integer(nextId), root); // the object's children are added under it
					dobj.setId(nextId++);
					if (dobj instanceof RdfXmlDocument)
						((RdfXmlDocument) dobj).setXmlElement(root);
					fillAttributes(dobj, root);

				} else {
					Element myne = linkback.get(new Integer(dobj.getId()));
					// An id this factory never mapped is added as a new element.
					if (myne == null) {
						appendNewElement(dobj);
					} else {
						fillAttributes(dobj, myne);
					}
				}
				if (xmlSource == null) return false;
				// The whole document is rewritten to the source path on every store.
				return writeDocument(dom, xmlSource.toString());
			}

		private boolean writeDocument(Document doc, String filePath) {
			try {
				// File output is pretty-printed, while getBytes writes the compact form.
				Format f = Format.getPrettyFormat();
				
				FileOutputStream fo = new FileOutputStream(new File(filePath));
				XMLOutputter xo = new XMLOutputter(f);
				xo.output(doc, fo);
				return true;
			} catch (Exception ex) {
				Logger.logErr("Problem writing XML DataObject to file.", ex);
				return false;
			}
		}

		public boolean persist() throws Exception {
			// A URL or null source cannot be saved and throws.
			if (xmlSource instanceof String)
				return writeDocument(dom, (String) xmlSource);
			else if (xmlSource instanceof File) {
				return writeDocument(dom, ((File) xmlSource).toString());
			} else
				throw new Exception("ERROR: XMLDataObjectFactory.persist() failed.  Could not save to: " + xmlSource);
		}

		private String fPersisted = null;
		/**
		 * method for dumping the xml document to a file
		 * saves the path for later persistance.
		 */
		public boolean persist(String filePath) throws Exception {
			// Remembers the path without changing xmlSource, so later stores still go to the
			// source.
			fPersisted = filePath;
			if (DEBUG) Logger.logInfo("Persisting to " + filePath);
			return writeDocument(dom, fPersisted);
		}
		public String getfPersisted() {
			return fPersisted;
		}

		/**
		 * xmlDataobject as byte array (mainly to be stored as a blob in the database)
		 * @return
		 */
		public byte[] getBytes() {
			byte[] ret = null;
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				XMLOutputter xo = new XMLOutputter();
				xo.output(dom, bo);
				ret = bo.toByteArray();
			} catch (Exception ex) {
				Logger.logErr("Failure of XMLDataObjectFactory writing XML DataObject to byte array.", ex);
			}
			// Null if writing fails.
			return ret;
		}

		// the column that reading made from the element's leading text goes back as that text, the
		// others as attributes; no value, nothing written
		private static void putVal(Element myne, colinfo ci, Object val) {
			// A null value never removes an attribute already on the element.
			if (val == null)
				return;
			// Only a flagged column named like the element is text. It replaces the leading text
			// node or is inserted ahead of all other content.
			if (ci.getInfo().get("text") != null && ci.toString().equals(myne.getName())) {
				if (myne.getContent().size() > 0 && myne.getContent().get(0) instanceof org.jdom.Text)
					((org.jdom.Text) myne.getContent().get(0)).setText(String.valueOf(val));
				else
					myne.addContent(0, new org.jdom.Text(String.valueOf(val)));
			} else
				myne.setAttribute(new Attribute(ci.toString(), String.valueOf(val)));
		}

		private void fillAttributes(DataObject dobj, Element myne) {
			colinfo[] cinfos = dobj.getColinfo();
			for (int x = 0; x < cinfos.length; x++) {
				String nm = cinfos[x].toString();
				putVal(myne, cinfos[x], dobj.getVal(0, nm));
			}
			if (dobj.hasChildren()) {
				List cobjs = dobj.getChildObjects();
				for (int x = 0; x < cobjs.size(); x++) {
					// each child goes into its own element, a new one under myne if it has none yet
					DataObject cobj = (DataObject) cobjs.get(x);
					Element celm = linkback.get(new Integer(cobj.getId()));
					if (celm == null)
						appendNewElement(cobj);
					else
						fillAttributes(cobj, celm);
				}
			}
		}

		private void appendNewElement(DataObject newdobj) {
			Element myne = new Element(newdobj.getTableName());
			colinfo[] cinfos = newdobj.getColinfo();
			for (int x = 0; x < cinfos.length; x++) {
				String nm = cinfos[x].toString();
				putVal(myne, cinfos[x], newdobj.getVal(0, nm));
			}
			if (newdobj instanceof RdfXmlDocument)
				((RdfXmlDocument) newdobj).setXmlElement(myne);

			DataObject pobj = (DataObject) newdobj.getParentObject();
			Element parent = null;
			if (pobj != null) {
				if (pobj instanceof RdfXmlDocument) {
					parent = ((RdfXmlDocument) pobj).getXmlElement();
				}
				// An RdfXmlDocument's own element wins over the one in linkback.
				if (parent == null) // the element stored for the parent object
					parent = linkback.get(new Integer(pobj.getId()));
				if (parent != null) {
					parent.addContent(myne);
					// Keeps each appended element on its own line.
					parent.addContent("\n");
				} else
					Logger.logErr("XMLDataObjectFacotry updating DataObject failed.  Parent has no XML Element: " + pobj.toString());
			} else
				dom.getRootElement().addContent(myne); // an object without a parent object goes under the root element

			// The id is set before the children are appended, so children whose parent object is
			// newdobj find this element through it.
			linkback.put(new Integer(nextId), myne);
			newdobj.setId(nextId++);
			if (newdobj.hasChildren()) {
				List cobjs = newdobj.getChildObjects();
				for (int x = 0; x < cobjs.size(); x++) {
					appendNewElement((DataObject) cobjs.get(x)); // under myne, the element of their parent
				}
			}
		}

		/**
		 * writes the DataObject's values back into its linked XML element
		 */
		@SuppressWarnings("unchecked")
		public boolean updateDataObject(DataObject dobj) {
			String parentval = "";
			Object o = null;
			// With id -1, the key column's value is the lookup key. Only an Integer can match,
			// since linkback keys are Integers.
			if (dobj.getId() == -1)
				o = dobj.getVal(dobj.getKeyColName());
			else
				o = new Integer(dobj.getId());
			Element elm = linkback.get(o);
			// An element that is not found means nothing is written.
			if (elm == null) return false;
			colinfo[] cinfos = dobj.getColinfo();
			
			// set attribute values
			for (int x = 0; x < cinfos.length; x++) {
				String att = cinfos[x].toString();
				putVal(elm, cinfos[x], dobj.getVal(0, att));
			}
			
			if (dobj.hasChildren()) {
				List children = dobj.getChildObjects();
				for (int c = 0; c < children.size(); c++) {
					DataObject subdobj = (DataObject) children.get(c);
					Element subelm = linkback.get(new Integer(subdobj.getId()));
					if (subelm == null) {
						appendNewElement(subdobj); // a new element under elm
					} else {
						updateDataObject(subdobj);
					}
				
				}
			} else {
				Element subelm = linkback.get(new Integer(dobj.getId()));
				fillAttributes(dobj, elm);
			}
			// True once the element is found, even if a child could not be placed.
			return true;
		}

		public static void listChildren(Element current, int depth) {
			// Each indent level is logged as its own " " line, before the name.
			indent(depth);
			Logger.logInfo( current.getName());
			Iterator kids = current.getChildren().iterator();
			while (kids.hasNext()) {
				Element child = (Element) kids.next();
				listChildren(child, depth + 1);
			}
		}
		private static void indent(int depth) {
			for (int i = 0; i < depth; i++) {
				Logger.logInfo(" ");
			}
		}

	}
