package com.brilalor.ExtenBean;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** XMLDataObjectFactory loads XML from a file, a URL or a string, stores changes and persists them. */
public class XMLDataObjectFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String SHOP = "<shop owner=\"ann\">\n  <item id=\"1\" name=\"pen\" price=\"2\"/>\n  <item id=\"2\" name=\"ink\" price=\"7\">\n"
			+ "    <note>signed copy</note>\n  </item>\n</shop>";

	/**
	 * Fills a fresh object from whatever source the factory was last given.
	 */
	static XMLDataObject load(XMLDataObjectFactory f) {
		XMLDataObject d = new XMLDataObject();
		f.initDataObject(d);
		return d;
	}

	@Test
	public void loadChangeStorePersistReload() throws Exception {
		File file = tmp.newFile("shop.xml");
		Files.writeString(file.toPath(), SHOP);
		XMLDataObjectFactory f = new XMLDataObjectFactory();
		f.setXMLFile(file.getPath());
		XMLDataObject shop = load(f);
		assertEquals("shop", shop.getTableName());
		assertEquals(2, shop.getChildObjects().size());
		// Children keep document order, so index 1 is the item with id 2.
		DataObject ink = (DataObject) shop.getChildObjects().get(1);
		assertEquals("ink", ink.getStringVal(0, "name"));
		assertEquals("ann", ink.getStringVal(0, "owner"));		// a value the node lacks comes from its parent
		ink.setVal("price", "9");
		((DataObject) ink.getChildObjects().get(0)).setVal("note", "unsigned copy");
		// store writes the changed values into the factory's document. persist then writes that
		// document back to the file it was read from.
		ink.store();
		assertTrue(f.persist());

		XMLDataObjectFactory again = new XMLDataObjectFactory();
		// Reloading through a file URL checks that the URL form reads the same file the path form
		// wrote.
		again.setXMLFile(file.toURI().toURL());
		XMLDataObject shop2 = load(again);
		DataObject ink2 = (DataObject) shop2.getChildObjects().get(1);
		assertEquals("9", ink2.getStringVal(0, "price"));
		assertEquals("ink", ink2.getStringVal(0, "name"));
		assertNull(ink2.getColinfoByName("item"));		// indentation makes no column
		assertEquals("unsigned copy", ((DataObject) ink2.getChildObjects().get(0)).getStringVal(0, "note"));	// written back as the text
		assertEquals("2", ((DataObject) shop2.getChildObjects().get(0)).getStringVal(0, "price"));
	}

	@Test
	public void loadsFromAStringAndEachNewSource() throws Exception {
		XMLDataObjectFactory f = new XMLDataObjectFactory();
		f.setXMLFile(SHOP);
		assertEquals("pen", load(f).getChildByName("item").getStringVal(0, "name"));
		f.setXMLFile("<shop owner=\"bob\"/>");		// the same factory reads the new source, not the old one
		assertEquals("bob", load(f).getStringVal(0, "owner"));
		File out = new File(tmp.getRoot(), "copy.xml");
		// persist with a path writes to that file and leaves the source alone.
		assertTrue(f.persist(out.getPath()));
		assertTrue(Files.readString(out.toPath()).contains("owner=\"bob\""));
	}

	@Test
	public void childrenAreStoredInTheirOwnElements() throws Exception {
		File file = tmp.newFile("shop.xml"), other = tmp.newFile("other.xml");
		Files.writeString(file.toPath(), SHOP);
		Files.writeString(other.toPath(), "<shop owner=\"bob\"/>");
		XMLDataObjectFactory f = new XMLDataObjectFactory();
		f.setXMLFile(file.getPath(), true);
		XMLDataObject shop = load(f);
		DataObject ink = (DataObject) shop.getChildObjects().get(1);
		XMLDataObject gift = new XMLDataObject();
		gift.setTableName("gift");
		gift.setColinfo(new colinfo[] {new colinfo("name", 0)});
		gift.setVal("name", "box");
		ink.addChildObject(gift);
		ink.setVal("price", "9");
		ink.store();		// the new child gets an element under ink's
		assertTrue(f.persist());
		String xml = Files.readString(file.toPath());
		assertTrue(xml, xml.matches("(?s).*<shop owner=\"ann\">.*<item id=\"2\" name=\"ink\" price=\"9\">\\s*<note>signed copy</note>\\s*<gift name=\"box\" />\\s*</item>.*"));
		assertTrue(f.storeDataObject(shop));		// each child is written into its own element
		// Storing the whole tree again leaves the file unchanged, so no child element is written
		// twice.
		assertEquals(xml, Files.readString(file.toPath()));
		f.setXMLFile(other.getPath(), true);		// the two-argument form reads the file it is given
		assertEquals("bob", load(f).getStringVal(0, "owner"));
	}

	/** a data object class that cannot be made without arguments */
	public static class Unmakeable extends XMLDataObject {
		/**
		 * The only constructor takes an argument, so the factory cannot make this class for a
		 * child node.
		 */
		public Unmakeable(int i) {
		}
	}

	/**
	 * The timeout turns a hang on an unmakeable child into a failure.
	 */
	@Test(timeout = 10000)
	public void childrenThatCannotBeMadeAreSkipped() {
		XMLDataObjectFactory f = new XMLDataObjectFactory();
		f.setXMLFile(SHOP);
		Unmakeable shop = new Unmakeable(1);
		// The root's own values still load; both item children are skipped.
		f.initDataObject(shop);
		assertEquals("ann", shop.getStringVal(0, "owner"));
		assertEquals(0, shop.getChildObjects().size());
	}

	@Test
	public void unreadableSources() throws Exception {
		try {
			// The item element is never closed, so the source fails as soon as it is set.
			new XMLDataObjectFactory().setXMLFile("<shop><item></shop>");
			fail();
		} catch (RuntimeException expected) {
		}
		try {
			// A factory that was never given a source fails when asked to fill an object.
			new XMLDataObjectFactory().initDataObject(new XMLDataObject());
			fail();
		} catch (RuntimeException expected) {
		}
	}

	// DataObjectImpl: a changed key moves the row to the new key and marks it changed; a row under the
	// new-row marker moves to its key; a child without SQL or key column is no match by name
	@Test
	public void keyChangesAndChildNames() {
		XMLDataObject d = new XMLDataObject();
		colinfo id = new colinfo("id", 0);
		id.setIsKey(true);
		d.setColinfo(new colinfo[] { id, new colinfo("name", 1) });
		d.setKeyCol(id);
		d.getData().put("a", new Object[] { "a", "ann" });
		// Maps row index 0 to key "a", so setVal(0, ...) finds the row.
		d.addOrderByItem(0, "a");
		d.setVal(0, "id", "b");
		assertEquals("[b]", d.getData().keySet().toString());
		assertEquals("b", d.getChangedRows()[0]);
		assertEquals("ann", d.getVal(0, "name"));
		// The Integer -1 key is the new-row marker. setDataRowChanged("c") moves that row under
		// its id, "c".
		d.getData().put(Integer.valueOf(-1), new Object[] { "c", "cy" });
		d.setDataRowChanged("c");
		assertEquals("cy", ((Object[]) d.getData().get("c"))[1]);
		// This child has no table name, SQL or key column, so it matches no name.
		d.addChildObject(new XMLDataObject());
		assertEquals(0, d.getChildrenByName("x").size());
		assertNull(d.getChildByName("x"));
	}
}
