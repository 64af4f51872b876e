package com.bralador.pqbos.toplight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralador.pqandroid.LauncherApplication;
import com.bralador.pqandroid.login.LoginManager;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.model.dialog.MessageDialog;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.sql.SQLModel;
import com.bralador.pqbos.topatom.Browse;
import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.topatom.control.BrowseofAtom;
import com.bralador.pqbos.topatom.control.EditofAtom;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import stubs.AppServer;

/**
 * The start form's inquiries (0: the orders into the extension scroll ORDERS; 1: the items below
 * AMOUNT into EMAIL and the browse SALES) and its input-row save (an order) on the
 * application-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionManagerTest {
	private LightJDoc m_objDoc;
	private Connection m_objConn;

	@Before
	public void startFormOnTheStandIn() throws Exception {
		m_objDoc = Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument();
		EnvironmentInfo objEnv = m_objDoc.getEnvironmentInfo();
		objEnv.setServerAddress("http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/pq/");
		DataService.initDataService(objEnv, objEnv.getServerUrl() + "DataService.do?", 0, 0, false);
		assertTrue(new LoginManager(objEnv).executeAutologinAgain());
		// as the activity does when its login at the start succeeds
		m_objDoc.initInquiryAction(new SQLModel(LauncherApplication.getInstance().getStateManager(), objEnv));
		m_objConn = DriverManager.getConnection("jdbc:h2:mem:TOP_COMM;MODE=MSSQLServer");
	}

	@After
	public void stopServer() throws Exception {
		m_objConn.close();
		AppServer.stop();
	}

	@Test
	public void inquiryFillsTheScrollAndAPostedInputRowIsSavedAndShown() throws Exception {
		m_objConn.createStatement().execute("INSERT INTO dbo.ITEM_ORDER (CODE, QTY) VALUES ('A002', 7)");
		ExtensionScrollAtom scroll = (ExtensionScrollAtom) m_objDoc.getAtomByVarName("ORDERS");
		scroll.setValue(1, "ITEM", "earlier");
		// the script's ExecDB runs inquiry 0: its rows replace the scroll's
		m_objDoc.getAtomByVarName("EMAIL").raw_ExecDB(new CVariantX[0], new CVariantX());
		assertEquals(1, scroll.getDataRowCount());
		assertEquals("A002", scroll.getValue(0, "ITEM"));
		assertEquals("7", scroll.getValue(0, "QTY"));

		// a tap on the input row's bar shows its layout in a dialog; the post button saves it
		LinearLayout dialog = (LinearLayout) scroll.getControl().get_RecyclerAdapter().createAtomLayout(true);
		MessageDialog.showAtomInputRowDialog(m_objDoc.getActivityCtx(), dialog);
		RelativeLayout cells = (RelativeLayout) dialog.getChildAt(1);
		((EditofAtom) cells.findViewWithTag("ITEM")).setText("A005");
		((EditofAtom) cells.findViewWithTag("QTY")).setText("2");
		((Button) ((RelativeLayout) dialog.getChildAt(2)).getChildAt(0)).performClick();
		ResultSet rs = m_objConn.createStatement().executeQuery("SELECT QTY FROM dbo.ITEM_ORDER WHERE CODE = 'A005'");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		// the inquiry after the save shows the new order
		assertEquals(2, scroll.getDataRowCount());
		assertEquals("A005", scroll.getValue(1, "ITEM"));
	}

	/** Inquiry 1 names its table by #TABLE(0) and NAME through a field of the table master that no atom of the form is bound to. */
	@Test
	public void plainAtomTakesTheFirstRowBrowseTheRowsAndAFailureChangesNothing() {
		m_objDoc.getAtomByVarName("AMOUNT").setValue("50");
		assertTrue(m_objDoc.getActionManager().executeInquiryAction(1, ""));
		assertEquals("Screw", m_objDoc.getAtomByVarName("EMAIL").getValue());
		BrowseofAtom browse = ((Browse) m_objDoc.getAtomByVarName("SALES")).getBrowseofAtom();
		assertArrayEquals(new String[]{"A003", "Washer", "15"}, browse.getRowValue(1));

		AppServer.stop();
		m_objDoc.getAtomByVarName("AMOUNT").setValue("20");
		assertFalse(m_objDoc.getActionManager().executeInquiryAction(1, ""));
		assertEquals("Screw", m_objDoc.getAtomByVarName("EMAIL").getValue());
	}
}
