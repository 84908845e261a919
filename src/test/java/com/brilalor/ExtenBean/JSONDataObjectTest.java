/*
 * Checks how JSONDataObject reads a JSONArray. Two-argument reads go by row index, one-argument
 * reads use row 0, and getDataObject turns one row's records into a child object. Missing keys,
 * JSON null and out-of-range rows give null or an empty string, while strict child reads and
 * non-record entries throw.
 */
package com.brilalor.ExtenBean;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

/** JSONDataObject over an org.json JSONArray; rows are arrays of records. */
public class JSONDataObjectTest {

	/**
	 * Row 0 holds two records, ann and bob (bob has no qty). Row 1 holds one record, cy, whose qty
	 * is JSON null.
	 */
	static final String ROWS = "[[{\"id\":\"1\",\"name\":\"ann\",\"qty\":\"3\"},{\"id\":\"2\",\"name\":\"bob\"}],"
			+ "[{\"id\":\"3\",\"name\":\"cy\",\"qty\":null}]]";

	@Test
	public void readsRowsColumnsAndChildren() throws Exception {
		JSONDataObject d = new JSONDataObject(new JSONArray(ROWS));
		d.load();
		assertEquals(2, d.getNumRows());
		assertTrue(d.getIsMultiple());
		assertEquals(new HashSet<String>(Arrays.asList("id", "name", "qty")), new HashSet<Object>(d.getColNames()));
		assertEquals("ann", d.getStringVal("name"));
		assertEquals("cy", d.getStringVal(1, "name"));
		// qty is stored as the string "3" yet reads back as a Float.
		assertEquals(Float.valueOf(3), d.getVal("qty"));
		SimpleDataObject child = d.getDataObject(0);
		assertEquals(2, child.getNumRows());
		assertEquals("bob", child.getStringVal(1, "name"));
	}

	@Test
	public void missingAndNullValues() throws Exception {
		JSONDataObject d = new JSONDataObject(new JSONArray(ROWS));
		assertNull(d.getStringVal(0, "zzz"));			// no record of the row holds it
		assertEquals("", d.getVal(1, "qty"));			// JSON null reads as ""
		// Only rows 0 and 1 exist, so row 5 gives null.
		assertNull(d.getDataObject(5));
		SimpleDataObject child = d.getDataObject(0);
		try {
			child.getStringVal(0, "zzz");			// a strict read of a missing key
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void dataRowsAndEntriesThatAreNoRecords() {
		assertNull(new JSONDataObject(new JSONArray(ROWS)).getVal(0, "zzz"));
		JSONDataObject arrays = new JSONDataObject(new JSONArray("[[[\"a\",\"b\"]],[[\"c\",\"d\"]]]"));
		assertArrayEquals(new Object[] { "c", "d" }, arrays.getDataRow(1));
		try {
			new JSONDataObject(new JSONArray("[[\"x\",{\"id\":\"1\"}]]")).getStringVal(0, "id");	// the entry "x" is no record
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
