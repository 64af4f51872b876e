package com.bralador.pqbos.topatom.extra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.bralador.pqandroid.R;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.topatom.CalendarAtom;
import com.bralador.pqbos.topatom.control.CalendarofAtom;
import com.bralador.pqcore.topapp.CVariantX;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The holidays of the Korean calendar: fetched from a loopback server that answers as the
 * holiday service does, cached, and drawn once however often the calendar redraws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ko")
public class HolidayManagerTest {

	private HttpServer m_objServer;
	/** The months asked for, "yyyyMM". */
	private final List<String> m_alAsked = new ArrayList<>();
	private String m_strThisMonth, m_strNextMonth;
	private CalendarAtom m_objAtom;
	private CalendarofAtom m_wndCalendar;

	@Before
	public void startServerAndForm() throws Exception {
		Calendar month = Calendar.getInstance();
		m_strThisMonth = new SimpleDateFormat("yyyyMM").format(month.getTime());
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, 1);
		m_strNextMonth = new SimpleDateFormat("yyyyMM").format(month.getTime());

		m_objServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_objServer.createContext("/holiday", exchange -> {
			String strQuery = exchange.getRequestURI().getQuery();
			String strMonth = strQuery.replaceAll(".*solYear=(\\d{4}).*solMonth=(\\d{2}).*", "$1$2");
			synchronized (m_alAsked) {
				m_alAsked.add(strMonth);
			}
			String strItems = "";
			String strCode = "00";
			if (strMonth.equals(m_strThisMonth))
				strItems = item("Founding", strMonth + "05") + item("대체공휴일", strMonth + "06") + item("Harvest", strMonth + "20") + item("Harvest", strMonth + "21");
			else if (strMonth.equals(m_strNextMonth))
				strCode = "30";
			byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><header><resultCode>" + strCode
					+ "</resultCode><resultMsg>-</resultMsg></header><body><items>" + strItems
					+ "</items><numOfRows>10</numOfRows><pageNo>1</pageNo></body></response>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/xml;charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		m_objServer.start();
		HolidayManager.s_strServiceURL = "http://127.0.0.1:" + m_objServer.getAddress().getPort() + "/holiday";

		m_objAtom = (CalendarAtom) Robolectric.buildActivity(MapModelActivity.class).setup().visible().get().getDocument().getAtomByVarName("CALENDAR");
		m_wndCalendar = (CalendarofAtom) m_objAtom.getAtomView();
		settle();
	}

	@After
	public void stopServer() {
		m_objServer.stop(0);
	}

	private static String item(String strName, String strDate) {
		return "<item><dateKind>01</dateKind><dateName>" + strName + "</dateName><isHoliday>Y</isHoliday><locdate>" + strDate
				+ "</locdate><seq>1</seq></item>";
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The texts of the bars drawn over the grid. */
	private List<String> bars() {
		List<String> alTexts = new ArrayList<>();
		for (int i = 0; i < m_wndCalendar.getChildCount(); i++) {
			View child = m_wndCalendar.getChildAt(i);
			if (child instanceof CalendarTextView)
				alTexts.add(((CalendarTextView) child).getText().toString());
		}
		return alTexts;
	}

	private int count(String strText) {
		int n = 0;
		for (String strBar : bars())
			n += strBar.equals(strText) ? 1 : 0;
		return n;
	}

	private void turn(int nId) {
		m_wndCalendar.findViewById(nId).performClick();
		settle();
	}

	@Test
	public void holidaysOfTheMonthAreDrawnFlaggedAndCached() {
		String strDay = m_strThisMonth.substring(0, 4) + "-" + m_strThisMonth.substring(4) + "-";
		assertEquals(1, count("Founding"));
		assertEquals(1, count("대체공휴일"));
		// the two days of one name are one range
		assertEquals(Color.RED, (int) m_wndCalendar.getRunModeFlagMap().get(strDay + "20").get(1));
		assertEquals(Color.RED, (int) m_wndCalendar.getRunModeFlagMap().get(strDay + "21").get(1));
		assertEquals(List.of(m_strThisMonth), m_alAsked);

		// a redraw for a colour change draws the holidays once, as before
		m_objAtom.action(590, new CVariantX[]{new CVariantX("CALENDAR"), new CVariantX("Visit"), new CVariantX(strDay + "12"),
				new CVariantX(strDay + "12"), new CVariantX("Visit"), new CVariantX(0xFF3366CC), new CVariantX(0xFFFFFFFF)}, new CVariantX());
		int nBars = bars().size();
		m_objAtom.action(592, new CVariantX[]{new CVariantX("CALENDAR"), new CVariantX("Visit"), new CVariantX(0xFF000000)}, new CVariantX());
		assertEquals(nBars, bars().size());
		assertEquals(1, count("Founding"));

		// this month comes from the cache; an error answer is not cached and is asked for again
		turn(R.id.next);
		turn(R.id.previous);
		turn(R.id.next);
		assertEquals(List.of(m_strThisMonth, m_strNextMonth, m_strNextMonth), m_alAsked);
		turn(R.id.previous);
		assertEquals(1, count("Founding"));
	}
}
