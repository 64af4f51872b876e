/*
 * Builds a visible MapModelActivity before each test and works on the FIND_CODE atom, whose view
 * holds the EditText as child 0 and the suggestion RecyclerView as child 1. Tests type text, idle
 * the main looper so the posted filtering and layout run, then read the list rows, the atom's
 * height in units of 44, and the bound atoms' values. The last test starts an application server
 * and logs in so that FIND_ITEM can fetch its rows.
 */
package com.bralador.pqbos.topatom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralador.pqandroid.LauncherApplication;
import com.bralador.pqandroid.login.LoginManager;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.sql.SQLModel;
import com.bralador.pqbos.topatom.control.AutoCompleteofAtom;
import com.bralador.pqbos.topatom.extra.AutoCompleteAdapter;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.AppServer;

/**
 * The suggestion boxes of the start form: FIND_CODE, whose memory text lists codes with their
 * e-mail (hidden in the list), bound to CODE and EMAIL; FIND_ITEM, which has no memory text and
 * lists the rows of its query.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoCompleteAtomTest {

	private LightJDoc m_objDoc;
	private AutoCompleteAtom m_objAtom;
	private AutoCompleteofAtom m_wndView;

	@Before
	public void startForm() {
		m_objDoc = Robolectric.buildActivity(MapModelActivity.class).setup().visible().get().getDocument();
		m_objAtom = (AutoCompleteAtom) m_objDoc.getAtomByVarName("FIND_CODE");
		// The atom view is a ViewGroup whose first child is the AutoCompleteofAtom.
		m_wndView = (AutoCompleteofAtom) ((android.view.ViewGroup) m_objAtom.getAtomView()).getChildAt(0);
	}

	private RecyclerView list() {
		return (RecyclerView) m_wndView.getChildAt(1);
	}

	@Test
	public void typingOffersTheMatchingEntriesAndThePickFillsTheBoundAtoms() {
		EditText edit = (EditText) m_wndView.getChildAt(0);
		edit.requestFocus();
		edit.setText("k");
		shadowOf(Looper.getMainLooper()).idle();
		// Of the three codes, "k" matches KIM001 and KANG03 but not LEE002, and only because case
		// is ignored.
		assertEquals(2, list().getChildCount());
		assertEquals("KANG03", ((TextView) ((android.view.ViewGroup) list().getChildAt(1)).getChildAt(0)).getText().toString());
		// The expected height is one 44-unit line for the edit plus one per suggestion: 1 + 2 = 3
		// lines.
		assertEquals(44 * 3, m_objAtom.getRect().getHeight());

		list().getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("KIM001", edit.getText().toString());
		assertEquals("PQ-KIM001", m_objDoc.getAtomByVarName("CODE").getValue());
		assertEquals("kim@example.com", m_objDoc.getAtomByVarName("EMAIL").getValue());
		assertEquals(0, list().getChildCount());
		assertEquals(44, m_objAtom.getRect().getHeight());

		// case counts when the attribute says so
		((AutoCompleteAttrib) m_objAtom.getAttrib()).setbIgnoreCase(false);
		edit.setText("l");
		shadowOf(Looper.getMainLooper()).idle();
		// Once case counts, lowercase "l" no longer matches LEE002, so the list stays empty.
		assertEquals(0, list().getChildCount());
	}

	@Test
	public void memoryTextSplitsIntoEntriesAfterTheHiddenPositions() {
		AutoCompleteAttrib attrib = new AutoCompleteAttrib();
		CStringArray entries = new CStringArray();
		// The part before the vertical tab lists the hidden positions and is cut off. The rest
		// splits at CR LF or at a lone CR, and any "=" inside an entry is kept.
		attrib.setstrMemory("1,3\\va=b=c\r\nd=e=f\rg");
		attrib.getMemoryHelpArray(entries);
		assertEquals(Arrays.asList("a=b=c", "d=e=f", "g"), entries);
		attrib.setstrMemory("x\ry");
		// The same array is reused but holds only the new entries, so each call replaces what the
		// previous call left.
		attrib.getMemoryHelpArray(entries);
		assertEquals(Arrays.asList("x", "y"), entries);
		attrib.setstrMemory("");
		attrib.getMemoryHelpArray(entries);
		assertEquals(0, entries.size());

		// the atom's own memory: the e-mail (position 2) is hidden in the list
		assertEquals(Arrays.asList("KIM001", "LEE002", "KANG03"), m_objAtom.MemoryHelp());
	}

	@Test
	public void fiveOrMoreSuggestionsGrowTheAtomToFiveLinesAtTheLast() {
		ArrayList<String> items = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f"));
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(items, m_objAtom);
		AutoCompleteAdapter.ViewHolder holder = adapter.onCreateViewHolder(list(), 0);
		// Binding position 4 of the six leaves the atom at one line. Binding the last position, 5,
		// grows it to five lines, although six entries were given.
		adapter.onBindViewHolder(holder, 4);
		assertEquals(44, m_objAtom.getRect().getHeight());
		adapter.onBindViewHolder(holder, 5);
		assertEquals(44 * 5, m_objAtom.getRect().getHeight());
	}

	@Test
	public void withoutMemoryTextTypingOffersTheRowsOfItsQuery() throws Exception {
		EnvironmentInfo env = m_objDoc.getEnvironmentInfo();
		env.setServerAddress("http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/pq/");
		try {
			DataService.initDataService(env, env.getServerUrl() + "DataService.do?", 0, 0, false);
			// The form's queries go through DataService, which was pointed at this server just
			// above.
			assertTrue(new LoginManager(env).executeAutologinAgain());
			// as the activity does when its login at the start succeeds
			m_objDoc.initInquiryAction(new SQLModel(LauncherApplication.getInstance().getStateManager(), env));
			// FIND_ITEM lists the items' names and codes (its SQL 1)
			AutoCompleteofAtom view = (AutoCompleteofAtom) ((android.view.ViewGroup) m_objDoc.getAtomByVarName("FIND_ITEM").getAtomView()).getChildAt(0);
			EditText edit = (EditText) view.getChildAt(0);
			edit.requestFocus();
			edit.setText("s");
			shadowOf(Looper.getMainLooper()).idle();
			RecyclerView list = (RecyclerView) view.getChildAt(1);
			// Of the query's rows, only "Screw A004" matches "s".
			assertEquals(1, list.getChildCount());
			assertEquals("Screw A004", ((TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
			list.getChildAt(0).performClick();
			assertEquals("Screw A004", edit.getText().toString());

			// the query ran at the first focus only; the next focus lists the same rows
			m_wndView.getChildAt(0).requestFocus();
			// Focus moves to FIND_CODE's edit and returns here before "w" is typed.
			edit.requestFocus();
			edit.setText("w");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, list.getChildCount());
			assertEquals("Washer A003", ((TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
		} finally {
			// This runs in finally, so a failed assertion still stops the server this test
			// started.
			AppServer.stop();
		}
	}
}
