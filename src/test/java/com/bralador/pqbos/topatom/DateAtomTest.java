package com.bralador.pqbos.topatom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.topatom.control.DateofAtom;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The date field of the start form (range 2024-01-01 ~ 2024-12-31): the picker and script access. */
@RunWith(RobolectricTestRunner.class)
public class DateAtomTest {

	private DateAtom m_objAtom;
	private DateofAtom m_wndDate;

	@Before
	public void startForm() {
		LightJDoc doc = Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument();
		m_objAtom = (DateAtom) doc.getAtomByVarName("VISIT_DATE");
		m_wndDate = (DateofAtom) m_objAtom.getAtomView();
	}

	/** Taps the field and picks the date (month 1-based) in the picker. */
	private void pick(int nYear, int nMonth, int nDay) {
		m_wndDate.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.updateDate(nYear, nMonth - 1, nDay);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedDateShowsInTheFieldsFormat() {
		pick(2024, 5, 15);
		assertEquals("2024-05-15", m_wndDate.getText().toString());
		assertEquals("20240515", m_objAtom.getValue());
		// the last day of the range is inside it
		pick(2024, 12, 15);
		assertEquals("2024-12-15", m_wndDate.getText().toString());
	}

	@Test
	public void dateOutsideTheRangeIsRefusedWithItsMessage() {
		String strToday = m_wndDate.getText().toString();
		pick(2025, 1, 10);
		assertEquals(strToday, m_wndDate.getText().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("날짜 범위 오류", shadowOf(dialog).getTitle().toString());
		assertEquals("20240101 ~ 20241231 사이의 날짜를 선택해 주세요.",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void scriptValueColourTakesAFontOfTheTable() {
		Attrib attrib = m_objAtom.getAttrib();
		int nOldKey = attrib.getFontKey();
		int nOldColour = attrib.getFont(nOldKey).getColor().getARGB();
		CVariantX[] args = {new CVariantX(0), new CVariantX(1133)};
		assertEquals(0, m_objAtom.setProperty(288, args, new CVariantX(0xFF0000)));
		assertEquals(0xFFFF0000, m_wndDate.getCurrentTextColor());
		// a red copy of the font is added to the table; the font that others share keeps its colour
		int nKey = attrib.getFontKey();
		assertNotEquals(nOldKey, nKey);
		assertEquals(nOldColour, attrib.getFont(nOldKey).getColor().getARGB());
		// the same colour again finds that font
		m_objAtom.setProperty(288, args, new CVariantX(0xFF0000));
		assertEquals(nKey, attrib.getFontKey());
	}

	@Test
	public void scriptGetsAndSetsTheValueFormatAndRange() {
		CVariantX ret = new CVariantX();
		assertEquals(0, m_objAtom.setProperty(203, null, new CVariantX("2024-03-05")));
		assertEquals(0, m_objAtom.getProperty(203, null, ret));
		assertEquals("20240305", ret.toStringX());
		// a new format clears the field back to today, shown in it
		assertEquals(0, m_objAtom.setProperty(385, null, new CVariantX("DD.MM.YYYY")));
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), m_wndDate.getText().toString());
		m_objAtom.setProperty(203, null, new CVariantX("20240305"));
		assertEquals("05.03.2024", m_wndDate.getText().toString());
		// the range reads back in the form it is set in
		assertEquals(0, m_objAtom.setProperty(391, null, new CVariantX("20240301~20240630")));
		assertEquals(0, m_objAtom.getProperty(391, null, ret));
		assertEquals("20240301~20240630", ret.toStringX());
		pick(2024, 7, 1);
		assertEquals("05.03.2024", m_wndDate.getText().toString());
	}
}
