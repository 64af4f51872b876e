/*
 * Loads Sample.QPM from the app's assets through FileReader and checks table master 0 of its DB
 * master: how it expands SQL templates, the filters it builds from its field values, and the
 * inquiry its SQL manager writes. load runs before each test, so each test has a freshly read
 * document and table and field values set in one test do not carry into the next.
 */
package com.bralador.pqbos.topatom.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralador.pqandroid.file.FileReader;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.toplight.LightJDoc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TableMasterTest {
	private LightJDoc m_objDoc;
	private TableMaster m_objTable;

	@Before
	public void load() throws Exception {
		m_objDoc = new FileReader().readFile(RuntimeEnvironment.getApplication(),
				new File("src/main/assets/Sample.QPM"), new EnvironmentInfo());
		m_objTable = m_objDoc.getDBMaster().getTableMaster(0);
	}

	@Test
	public void templatesExpandAgainstTheModelsDbMaster() {
		// #VALUE(0) and #VALUE(65537) become the bracketed ITEM_NAME and PRICE, #TABLE(0) the
		// owner-prefixed table name, and #SCROLL_COND{...} is replaced by its body.
		String strTemplate = "SELECT #VALUE(0), #VALUE(65537) FROM #TABLE(0) WHERE 1=1 #SCROLL_COND{AND NAME = [ITEM_KEY]}";
		assertEquals("SELECT [ITEM_NAME], [PRICE] FROM _OWNER_(0)ITEM WHERE 1=1 AND NAME = [ITEM_KEY]",
				m_objTable.parsingSQLStmt(strTemplate, false));
		// With the flag true the scroll condition is left out, keeping the space before it.
		assertEquals("SELECT [ITEM_NAME], [PRICE] FROM _OWNER_(0)ITEM WHERE 1=1 ",
				m_objTable.parsingSQLStmt(strTemplate, true));
		// Each getDBAtom entry joins four parts with $, as in ITEM_NAME$NAME$char$Y.
		assertTrue(m_objTable.getDBAtom().contains("ITEM_NAME$NAME$char$Y"));
		assertTrue(m_objTable.getDBAtom().contains("PRICE$PRICE$int$Y"));

		// the table list names the tables as the SQL does
		assertEquals("_OWNER_(0)ITEM", m_objTable.getTableToSQLStmt(strTemplate).get(0));
		// a scroll condition without its end gives nothing
		assertEquals("", m_objTable.parsingSQLStmt("SELECT 1 FROM #TABLE(0) WHERE #SCROLL_COND{A = 1", false));
	}

	@Test
	public void filterTakesTheValueOfItsFilterAtom() {
		m_objTable.getFieldMaster(0).setFieldValue("old");
		// ITEM_KEY is no atom of the form: the value set before stays
		assertEquals("dbo.ITEM.NAME = 'old'", m_objTable.getFilter(0, "="));
		m_objTable.getFieldMaster(1).setFieldValue("O'Neil");
		// A single quote in the value is doubled, and == still writes a single =; unlike field 0,
		// field 1 gets no table prefix.
		assertEquals("PRICE = 'O''Neil'", m_objTable.getFilter(1, "=="));
		// Field 2 gives an empty filter.
		assertEquals("", m_objTable.getFilter(2, "="));
	}

	@Test
	public void sqlManagerBuildsTheInquiryWithItsWhere() {
		com.bralador.pqbos.toplight.DocQueryMgr.DocQueryMgr objQuery = m_objDoc.getDBMaster().getAtSQLManager(0, 0);
		// The where text is joined with AND after the manager's own condition, and part 3 set to
		// true places ORDER BY NAME at the end.
		objQuery.setWhere("PRICE > 10");
		objQuery.setModifyPartSQL(3, true, "ORDER BY NAME");
		assertEquals("SELECT [ITEM_NAME], [PRICE] FROM _OWNER_(0)ITEM WHERE NAME = [ITEM_KEY] AND PRICE > 10 ORDER BY NAME",
				objQuery.toQuery(m_objDoc.getDBMaster(), -1, false, true));
	}
}
