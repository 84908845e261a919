/*
 * Builds the mapper's tree of RDF data objects from a DOML mapping file and checks it end to end.
 * The open helper attaches an XMLDataObjectFactory reading the file, and a JTree, to a
 * RdfXmlDocument, then calls load to build the nodes. Edits go through RdfTreeModel and the nodes'
 * store and remove, are written out with the factory's persist, and a reload is compared with the
 * dump string. Other tests check parent, index and path bookkeeping, which child type each level
 * creates, selection events, and how collectRanges gathers cell ranges from a workbook.
 */
package com.brilalor.ExtenBean.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brilalor.ExtenBean.XMLDataObjectFactory;
import com.brilalor.ExtenXLS.CellRange;
import com.brilalor.ExtenXLS.WorkBookHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RdfMappingTest {

	/**
	 * Each test gets a fresh folder, so the mapping file and workbook one test writes never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The tree this gives is a workbook root with two children: a connection holding one query
	 * holding one cellrange, and a datasource. The child counts and dump strings below rest on
	 * this shape.
	 */
	static final String DOML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<workbook templatepath=\"book.xls\">\n"
		+ "  <connection connection_name=\"c1\" driver=\"org.mariadb.Driver\" dbURL=\"jdbc:mysql://db.example/sample_db\" username=\"u\" password=\"p\" enable_pooling=\"false\">\n"
		+ "    <query query_name=\"q1\" SQL=\"SELECT * FROM customers\" keycol=\"id\" parameters=\"\">\n"
		+ "      <cellrange range=\"Sheet1!A1:B2\" data_type=\"class.java.lang.Object\" numrows=\"0\" shiftexisting=\"true\" continue_formats=\"true\" parambinding=\"name|none|bean:q1\"/>\n"
		+ "    </query>\n"
		+ "  </connection>\n"
		+ "  <datasource stream=\"s1\" name=\"ds\"/>\n"
		+ "</workbook>\n";

	File writeDoml() throws Exception {
		// TemporaryFolder.newFile fails if the name already exists, so each test calls writeDoml
		// at most once.
		File f = tmp.newFile("mapping.doml");
		Files.write(f.toPath(), DOML.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** opened the way the mapper's RdfTreePanel opens a file */
	static RdfXmlDocument open(String path, JTree tree) {
		RdfXmlDocument root = new RdfXmlDocument();
		root.setDocumentName(path);
		XMLDataObjectFactory factory = new XMLDataObjectFactory();
		factory.setXMLFile(path);
		root.setFactory(factory);
		root.setTree(tree);
		// load runs last, after the factory and tree are attached; the tests then find that same
		// tree on the nodes and the root's factory on new children.
		root.load();
		return root;
	}

	/**
	 * Prints tableName[label] and then the children, recursively, in parentheses separated by
	 * commas. A leaf prints no parentheses, so the reloaded tree gives
	 * workbook[book.xls](connection[c1](query[q1](cellrange[Sheet1!C3])),datasource[s1]).
	 */
	static String dump(RdfDataObject n) {
		StringBuilder b = new StringBuilder(n.getTableName() + "[" + n.buildLabel() + "]");
		for (int i = 0; i < n.getChildCount(); i++)
			b.append(i == 0 ? "(" : ",").append(dump((RdfDataObject) n.getChildAt(i))).append(i == n.getChildCount() - 1 ? ")" : "");
		return b.toString();
	}

	@Test
	public void r1LoadShowChangeStoreReload() throws Exception {
		File f = writeDoml();
		JTree tree = new JTree();
		// The model gets the tree first; setRoot comes before tree.setModel so the tree sees a
		// filled model.
		RdfTreeModel model = new RdfTreeModel(tree);
		RdfXmlDocument root = open(f.getPath(), tree);
		model.setRoot(root);
		tree.setModel(model);

		assertSame(root, model.getRootNode());
		assertEquals(2, model.getChildCount(root));
		RdfDataObject con = (RdfDataObject) model.getChild(root, 0);
		RdfDataObject query = (RdfDataObject) model.getChild(con, 0);
		assertEquals("query_name", query.getKeyColName());
		assertSame(tree, query.getTree());
		// values a node lacks come from its parents
		assertEquals("jdbc:mysql://db.example/sample_db", query.getStringVal(0, "dbURL"));
		// The cellrange lacks templatepath and takes it from the workbook node two levels up.
		assertEquals("book.xls", ((RdfDataObject) query.getChildAt(0)).getStringVal(0, "templatepath"));

		// add a cell range under the query
		RdfDataObject added = query.createChild();
		added.setVal("range", "Sheet1!C3");
		model.addNode(query, added);
		added.store();
		// change the query
		query.setVal("SQL", "SELECT * FROM orders");
		query.store();
		// remove the first cell range as the mapper does: out of the tree, then out of the store
		RdfDataObject range = (RdfDataObject) query.getChildAt(0);
		model.selectNode(range);
		model.removeSelected();
		range.remove();
		assertEquals(1, model.getChildCount(query));
		((XMLDataObjectFactory) root.getFactory()).persist();

		RdfXmlDocument again = open(f.getPath(), new JTree());
		// Equal dumps mean the file now holds exactly the edited in-memory tree.
		assertEquals(dump(root), dump(again));
		assertEquals("workbook[book.xls](connection[c1](query[q1](cellrange[Sheet1!C3])),datasource[s1])", dump(again));
		RdfDataObject q2 = (RdfDataObject) again.getChildAt(0).getChildAt(0);
		assertEquals("SELECT * FROM orders", q2.getStringVal(0, "SQL"));
		// This is the added range, so the placeholder binding that createChild gave it is what was
		// stored, not the removed range's binding.
		assertEquals("{fieldname}|none|bean:{bean_name}", ((RdfDataObject) q2.getChildAt(0)).getStringVal(0, "parambinding"));
		assertEquals("c1", ((RdfDataObject) q2.getParent()).getConnectionName());
	}

	@Test
	public void treeRulesAndSelection() throws Exception {
		JTree tree = new JTree();
		RdfTreeModel model = new RdfTreeModel(tree);
		RdfXmlDocument root = open(writeDoml().getPath(), tree);
		model.setRoot(root);
		tree.setModel(model);
		RdfDataObject con = (RdfDataObject) root.getChildAt(0);
		RdfDataObject query = (RdfDataObject) con.getChildAt(0);
		RdfDataObject range = (RdfDataObject) query.getChildAt(0);
		RdfDataObject ds = (RdfDataObject) root.getChildAt(1);

		// parent, index and path
		assertSame(con, query.getParent());
		assertEquals(1, root.getIndex(ds));
		// The path has four parts: root, connection, query and range.
		assertEquals(4, range.getTreePath().getPathCount());
		assertSame(root, range.getPath()[0]);
		assertTrue(range.isLeaf());
		// insert takes the node from its old parent
		root.insert(range, 1);
		assertSame(root, range.getParent());
		assertEquals(0, query.getChildCount());
		assertEquals(1, root.getIndex(range));
		assertEquals(2, root.getIndex(ds));

		// node types: what can be created where
		assertEquals("connection_name", root.getChildType());
		assertEquals("query_name", con.getChildType());
		assertEquals("cellrange", query.getChildType());
		assertNull(range.getChildType());
		// A query made under the connection gets the "New Query" label and shares the root's
		// factory, so storing it would write to the same file.
		RdfDataObject newQuery = con.createChild();
		assertEquals("query", newQuery.getTableName());
		assertEquals("New Query", newQuery.buildLabel());
		assertSame(root.getFactory(), newQuery.getFactory());
		try {
			range.createChild();
			fail("a range has no children");
		} catch (Exception expected) {
		}

		// a selection in the JTree reaches the model's listeners
		final Vector seen = new Vector();
		// The listener only records nodeChanged; one selectNode call must produce exactly one
		// event carrying the selected node.
		model.addListener(new TreeNodeListener() {
			public void nodeChanged(RdfDataObject node) {
				seen.add(node);
			}

			public void valueChanged(TreeSelectionEvent e) {
			}
		});
		model.selectNode(query);
		assertEquals(1, seen.size());
		assertSame(query, seen.get(0));
	}

	@Test
	public void collectRangesOverTheSubtree() throws Exception {
		File xls = tmp.newFile("book.xls");
		// The workbook has only Sheet1, so Sheet1!A1:B2 resolves and a range on NoSheet cannot.
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("Sheet1");
		try (FileOutputStream out = new FileOutputStream(xls)) {
			wb.write(out);
		}
		// No tree is given here; addChild is used instead of the model's addNode.
		RdfXmlDocument root = open(writeDoml().getPath(), null);
		RdfDataObject query = (RdfDataObject) root.getChildAt(0).getChildAt(0);
		RdfDataObject bad = query.createChild();
		bad.setVal("range", "NoSheet!A1");
		query.addChild(bad);

		Vector dos = new Vector(), ranges = new Vector();
		Hashtable map = new Hashtable();
		// Walking from the root reaches the query's ranges. dos receives the node, ranges the
		// CellRange, and map the range string keyed to its node, in matching order.
		root.collectRanges(dos, ranges, map, new WorkBookHandle(xls.getPath()));
		// the range on a missing sheet is left out
		assertEquals(1, ranges.size());
		assertEquals("Sheet1!A1:B2", ((CellRange) ranges.get(0)).toString());
		assertSame(query.getChildAt(0), dos.get(0));
		assertSame(query.getChildAt(0), map.get("Sheet1!A1:B2"));
		// dos and map may be null
		ranges.clear();
		// Starting at the query with null dos and map still fills ranges, skipping the missing
		// sheet again.
		query.collectRanges(null, ranges, null, new WorkBookHandle(xls.getPath()));
		assertEquals(1, ranges.size());
	}
}
