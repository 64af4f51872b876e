/*
 * Runs DataService's calls with the local flag set to true, so they go to a LocalDBService over a
 * SQLite file named Start.db in the app's files directory rather than to a server. Before each
 * test, the local service is installed and one batch creates ITEM with five rows and ITEM_ORDER
 * with an autoincrementing key. The tests then check queries and blobs, the transaction events and
 * batch atomicity, and cursor paging on that database.
 */
package com.bralador.pqbos.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bralador.apserver.cursor.data.JCursorDBTable;
import com.bralador.pqbos.function.cursor.CursorHandler;
import com.bralador.pqcore.exception.PQLocalDBException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** DataService's events with bLocal, run by LocalDBService on a SQLite database on the device. */
@RunWith(RobolectricTestRunner.class)
public class LocalDBServiceTest {

	@Before
	public void openDatabase() throws Exception {
		// setLocalService must come first, because every later call that passes true as its last
		// argument goes to this service.
		DataService.setLocalService(new LocalDBService(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Start.db")));
		// A002's NAME is stored with trailing spaces, so that the trimming of table rows can be
		// checked later.
		DataService.executeTranSQL(new String[] {
				"CREATE TABLE ITEM (CODE TEXT PRIMARY KEY, NAME TEXT, PRICE INTEGER, PHOTO BLOB)",
				"INSERT INTO ITEM (CODE, NAME, PRICE) VALUES ('A001', 'Bolt', 120), ('A002', 'Nut  ', 80), ('A003', 'Washer', 15), ('A004', 'Screw', 40), ('A005', 'Rivet', 5)",
				"CREATE TABLE ITEM_ORDER (ORDER_NO INTEGER PRIMARY KEY AUTOINCREMENT, CODE TEXT, QTY INTEGER)"}, "56", 0, "", true);
	}

	@Test
	public void queriesAndBlobsAnswer() throws Exception {
		assertEquals("Bolt", DataService.executeOpenScalarX("SELECT NAME FROM ITEM WHERE CODE = 'A001'", "56", 0, "", true));
		// executeOpenRowX returns the stored values as they are: the padded name, and the price as
		// the Long 80.
		assertArrayEquals(new Object[] {"A002", "Nut  ", 80L}, DataService.executeOpenRowX("SELECT CODE, NAME, PRICE FROM ITEM WHERE CODE = 'A002'", "56", 0, "", true));
		// table rows come back trimmed at the end, as the server's do
		assertEquals("Nut", DataService.executeOpenX("SELECT NAME FROM ITEM ORDER BY CODE", "69", 0, "", true).rowData[1][0]);

		// The blob holds a zero byte, which must survive the write and the read unchanged.
		DataService.executeBlob(new byte[] {7, 0, 8}, "PHOTO", "ITEM", "CODE = 'A003'", "56", 0, "", true);
		assertArrayEquals(new byte[] {7, 0, 8}, (byte[]) DataService.executeOpenBlob("SELECT PHOTO FROM ITEM WHERE CODE = 'A003'", "56", 0, "", true));
	}

	@Test
	public void transactionsCommitRollBackAndBatchesAreAllOrNone() throws Exception {
		String strCount = "SELECT COUNT(*) FROM ITEM_ORDER";

		DataService.executeTransactionBegin("", "56", 0, "", true);
		DataService.executeSQL("INSERT INTO ITEM_ORDER (CODE, QTY) VALUES ('A001', 1)", "56", 0, "", true);
		// A rolled-back insert leaves the count at 0.
		DataService.executeTransactionRollback("", "56", true, 0);
		DataService.executeTransactionFinally("", "56", 0, "", true);
		assertEquals("0", DataService.executeOpenScalarX(strCount, "56", 0, "", true));

		DataService.executeTransactionBegin("", "56", 0, "", true);
		// executeKeySQL returns the autoincrement key as a string, and after the commit the A002
		// row is found under it.
		String strKey = DataService.executeKeySQL("INSERT INTO ITEM_ORDER (CODE, QTY) VALUES ('A002', 2)", "56", 0, "", "", false, true);
		DataService.executeTransactionCommit("", "56", true, 0);
		DataService.executeTransactionFinally("", "56", 0, "", true);
		assertEquals("A002", DataService.executeOpenScalarX("SELECT CODE FROM ITEM_ORDER WHERE ORDER_NO = " + strKey, "56", 0, "", true));

		// a begun transaction that is neither committed nor rolled back is dropped by Finally
		DataService.executeTransactionBegin("", "56", 0, "", true);
		DataService.executeSQL("INSERT INTO ITEM_ORDER (CODE, QTY) VALUES ('A004', 4)", "56", 0, "", true);
		DataService.executeTransactionFinally("", "56", 0, "", true);
		// A count of 1 means only the committed A002 row is there: neither the rolled-back A001
		// nor the unfinished A004 stayed.
		assertEquals("1", DataService.executeOpenScalarX(strCount, "56", 0, "", true));

		// The second statement names a missing table, so the batch cannot complete.
		String[] arBatch = {"INSERT INTO ITEM_ORDER (CODE, QTY) VALUES ('A003', 3)", "INSERT INTO NO_TABLE VALUES (1)"};
		try {
			DataService.executeTranSQL(arBatch, "56", 0, "", true);
			fail();
		} catch (PQLocalDBException e) {
			// what DBErrorMsgLib.toastErrorMsg(reason, message, query) makes the shown text of
			assertTrue(e.getReason(), e.getReason().startsWith("no such table: NO_TABLE"));
			// The message is the reason prefixed with "LocalDBService - ".
			assertEquals("LocalDBService - " + e.getReason(), e.getMessage());
		}
		// The count stays at 1, so the A003 insert of the failed batch was not kept:
		// executeTranSQL applies all of its statements or none.
		assertEquals("1", DataService.executeOpenScalarX(strCount, "56", 0, "", true));
	}

	@Test
	public void cursorGivesPagesUntilNoneRemain() throws Exception {
		CursorHandler objHandler = new CursorHandler();
		// The first call passes the query, then 0 and a page size of 2; later calls pass an empty
		// query, then 1, with the same handler and cursor name C1, to get the next page.
		JCursorDBTable objPage = DataService.executeCusor("SELECT CODE FROM ITEM ORDER BY CODE", objHandler, "C1", 0, 2, 0, "", "56", true);
		StringBuilder sbCodes = new StringBuilder();
		while (true) {
			for (Object[] arRow : objPage.TABLE.rowData)
				sbCodes.append(arRow[0]).append(' ');
			// The loop stops on the page whose CURSOR_REMAIN is false, only after that page's rows
			// have been appended, so the last short page is kept; five codes, each followed by a
			// space, result.
			if (!objPage.CURSOR_REMAIN)
				break;
			objPage = DataService.executeCusor("", objHandler, "C1", 1, 0, 0, "", "56", true);
		}
		assertEquals("A001 A002 A003 A004 A005 ", sbCodes.toString());
	}
}
