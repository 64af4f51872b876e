package com.bralador.pqbos.toplight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bralador.pqandroid.LauncherApplication;
import com.bralador.pqandroid.login.LoginManager;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.environment.EnvironmentInfo;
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
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import stubs.AppServer;

/**
 * The start form's inquiry 0 (the orders of the items below AMOUNT: by item into the browse SALES,
 * and into the extension scroll ORDERS), run by AMOUNT's Next, and its input-row save (an order) on
 * the application-server stand-in.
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

	private void typeAmountAndNext(String strAmount) {
		EditofAtom amount = (EditofAtom) m_objDoc.getAtomByVarName("AMOUNT").getAtomView();
		amount.setText(strAmount);
		amount.onEditorAction(EditorInfo.IME_ACTION_NEXT);
	}

	@Test
	public void amountsNextFillsSalesAndOrdersAndAPostedInputRowIsSavedAndShown() throws Exception {
		// the stand-in's orders: A002 7, A004 3, A002 1 and A001 5 (Nut 80, Screw 40, Bolt 120)
		typeAmountAndNext("100");
		// Kind, Item, Qty: the orders of items below 100 by item, each item's subtotal after it
		BrowseofAtom sales = ((Browse) m_objDoc.getAtomByVarName("SALES")).getBrowseofAtom();
		assertEquals(6, sales.getRowSize());
		assertArrayEquals(new String[]{"Nut", "A002", "7"}, sales.getRowValue(0));
		assertArrayEquals(new String[]{"Subtotal", "", "8"}, sales.getRowValue(2));
		assertArrayEquals(new String[]{"Screw", "A004", "3"}, sales.getRowValue(3));
		assertArrayEquals(new String[]{"Total", "", "11"}, sales.getRowValue(5));
		assertEquals("", m_objDoc.getAtomByVarName("EMAIL").getValue());
		ExtensionScrollAtom scroll = (ExtensionScrollAtom) m_objDoc.getAtomByVarName("ORDERS");
		assertEquals(3, scroll.getDataRowCount());
		assertEquals("A004", scroll.getValue(2, "ITEM"));
		assertEquals("3", scroll.getValue(2, "QTY"));

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("A004", ((EditofAtom) scroll.getAtomView(m_objDoc.getAtomByVarName("ITEM"), 2)).getText().toString());

		// a tap on the input row's bar shows its cells in a dialog; the post button saves them
		RecyclerView list = scroll.getControl().getRecyclerView();
		((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		LinearLayout dialog = scroll.getControl().get_RecyclerAdapter().getInputRowLayout();
		RelativeLayout cells = (RelativeLayout) dialog.getChildAt(1);
		((EditofAtom) cells.findViewWithTag("ITEM")).setText("A005");
		((EditofAtom) cells.findViewWithTag("QTY")).setText("2");
		((Button) ((RelativeLayout) dialog.getChildAt(2)).getChildAt(0)).performClick();
		ResultSet rs = m_objConn.createStatement().executeQuery("SELECT QTY FROM dbo.ITEM_ORDER WHERE CODE = 'A005'");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		// the inquiry after the save shows the new order (a Rivet, below 100)
		assertEquals(4, scroll.getDataRowCount());
		assertEquals("A005", scroll.getValue(2, "ITEM"));
		// the list grows by the new row: four rows and the input row
		assertEquals(4 * 50 + 90, scroll.getRect().getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("A005", ((EditofAtom) scroll.getAtomView(m_objDoc.getAtomByVarName("ITEM"), 2)).getText().toString());
		assertEquals("A004", ((EditofAtom) scroll.getAtomView(m_objDoc.getAtomByVarName("ITEM"), 3)).getText().toString());
		assertArrayEquals(new String[]{"Rivet", "A005", "2"}, sales.getRowValue(3));
		assertArrayEquals(new String[]{"Total", "", "13"}, sales.getRowValue(7));
	}

	/** ExecDB answers whether inquiry 0 ran; the inquiry names its table by #TABLE(0) and the item's name through a field of the table master that no atom of the form is bound to. */
	@Test
	public void execDBAnswersWhetherTheInquiryRanAndAFailureChangesNothing() throws Exception {
		m_objDoc.getAtomByVarName("AMOUNT").setValue("50");
		CVariantX ret = new CVariantX();
		// the script's ExecDB of any atom runs inquiry 0
		assertEquals(0, m_objDoc.getAtomByVarName("EMAIL").action(346, new CVariantX[0], ret));
		assertTrue(ret.toBoolean());
		BrowseofAtom sales = ((Browse) m_objDoc.getAtomByVarName("SALES")).getBrowseofAtom();
		assertArrayEquals(new String[]{"Screw", "A004", "3"}, sales.getRowValue(0));

		AppServer.stop();
		m_objDoc.getAtomByVarName("AMOUNT").setValue("100");
		assertEquals(0, m_objDoc.getAtomByVarName("EMAIL").action(346, new CVariantX[0], ret));
		assertFalse(ret.toBoolean());
		assertArrayEquals(new String[]{"Screw", "A004", "3"}, sales.getRowValue(0));
	}
}
