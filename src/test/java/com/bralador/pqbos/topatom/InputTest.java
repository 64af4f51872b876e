/*
 * Drives the inputs CODE, AMOUNT and EMAIL of the start form the way a user and a script would.
 * typeAndLeave focuses an input's edit, sets its text and then moves the focus to VISIT_DATE.
 * Leaving is what applies the attribute rules, so each check reads the edit's text and the atom's
 * stored value after it. The script tests go through numbered properties and actions with
 * CVariantX values, where a return of 0 means success. Dialogs raised by the checks are read
 * through the Robolectric shadows.
 */
package com.bralador.pqbos.topatom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.format.DateFormat;
import android.text.method.KeyListener;
import android.widget.TextView;

import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.model.ModelEventType;
import com.bralador.pqbos.topatom.control.EditofAtom;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Inputs of the start form: typing and leaving, the range and validation checks, script access. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

	private LightJDoc m_objDoc;

	@Before
	public void startForm() {
		m_objDoc = Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument();
	}

	/**
	 * Fails with a ClassCastException if the atom found is not an Input.
	 */
	private Input input(String strVar) {
		return (Input) m_objDoc.getAtomByVarName(strVar);
	}

	/** Types into the input and moves the focus on to the date field. */
	private EditofAtom typeAndLeave(String strVar, String strText) {
		EditofAtom edit = input(strVar).getControl();
		edit.requestFocus();
		edit.setText(strText);
		// Leaving, not typing, commits the text, and the checks below depend on that.
		m_objDoc.getAtomByVarName("VISIT_DATE").getAtomView().requestFocus();
		return edit;
	}

	@Test
	public void leavingKeepsTheTypedValueByTheAttributeRules() {
		// prefix "PQ-" and length 6: the prefix typed along is not stored twice
		EditofAtom code = typeAndLeave("CODE", "PQ-12");
		// The edit shows the text without the prefix while the value keeps it: PQ-12 is shown as
		// 12 and stored as PQ-12.
		assertEquals("12", code.getText().toString());
		assertEquals("PQ-12", input("CODE").getValue());
		// the length counts what is typed: 6 of "ABCDEFGH"
		assertEquals("ABCDEF", typeAndLeave("CODE", "ABCDEFGH").getText().toString());
		// a number is shown with commas and read without; decimals go for an integer field
		EditofAtom amount = typeAndLeave("AMOUNT", "123456.78");
		// 123456.78 loses its decimals and is shown with a thousands comma. The stored value has
		// neither.
		assertEquals("123,456", amount.getText().toString());
		assertEquals("123456", input("AMOUNT").getValue());
		// No dialog appears, so each value passed the checks.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void clearedInputShowsItsDefaultAndReportsIt() {
		// Reflection writes the default A1 straight into the attribute's private field.
		ReflectionHelpers.setField(input("CODE").getAttrib(), "m_strDefaultValue", "A1");
		// A value is set first, so that clearing the field is a real change.
		typeAndLeave("CODE", "12");
		EditofAtom code = typeAndLeave("CODE", "");
		assertEquals("A1", code.getText().toString());
		// the value last reported to the change script
		assertEquals("A1", input("CODE").m_strValue);
	}

	@Test
	public void numberOutOfRangeShowsTheRangeMessageAndIsCleared() {
		// By its message, AMOUNT's range is 1 to 1000000, and 2000000 lies above it.
		EditofAtom amount = typeAndLeave("AMOUNT", "2000000");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("입력 범위 오류", shadowOf(dialog).getTitle().toString());
		assertEquals("입력할 수 있는 범위를 벗어났습니다.\n최소: 1.0 , 최대: 1000000.0",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The refused value is cleared from the edit.
		assertEquals("", amount.getText().toString());
		// the bounds are inside the range
		typeAndLeave("AMOUNT", "1000000");
		// The upper bound itself is accepted and shown with commas.
		assertEquals("1,000,000", amount.getText().toString());
	}

	@Test
	public void valueThatBreaksTheValidationRuleIsRefused() {
		List<ModelEventType> events = new ArrayList<>();
		// Records each model event's type so the long click below can be matched.
		m_objDoc.setModelEventListener(event -> events.add(event.getType()));
		InputAttrib attrib = (InputAttrib) input("EMAIL").getAttrib();
		EditofAtom email = typeAndLeave("EMAIL", "kim@");
		assertTrue(attrib.isRequiredInput());
		assertEquals("메일형식이 맞지 않습니다.", email.getTooltipText().toString());
		// the tooltip's long click leaves the menu and link action to the user's long click
		assertEquals(List.of(), events);
		// A long click raises exactly one event, MENU_LINK_ACTION.
		email.performLongClick();
		assertEquals(List.of(ModelEventType.MENU_LINK_ACTION), events);

		email = typeAndLeave("EMAIL", "kim@example.com");
		assertEquals("kim@example.com", input("EMAIL").getValue());
		// IsValidationRuleCheck applies the same rule to a bare string. It is true only for the
		// full address.
		assertFalse(input("EMAIL").IsValidationRuleCheck("kim@"));
		assertTrue(input("EMAIL").IsValidationRuleCheck("kim@example.com"));
	}

	@Test
	public void yearDisplayTypeShowsTodayUntilADateIsSet() {
		Input email = input("EMAIL");
		// Property 318 gives EMAIL a date display format. Until a value is set, getAlterValue
		// gives today's date in that layout.
		assertEquals(0, email.setProperty(318, null, new CVariantX("YYYY-MM-DD")));
		assertEquals(DateFormat.format("yyyy-MM-dd", new Date()).toString(), email.getAlterValue());
		// Setting a value through 203 then replaces today's date.
		email.setProperty(203, null, new CVariantX("2024-03-05"));
		assertEquals("2024-03-05", email.getAlterValue());
	}

	@Test
	public void inputCheckRefusesARequiredInputHoldingOnlyItsPrefix() {
		Input code = input("CODE");
		CVariantX ret = new CVariantX();
		// 312 makes CODE required. Action 299 runs the input check and puts its verdict into ret.
		assertEquals(0, code.setProperty(312, null, new CVariantX(true)));
		assertEquals(0, code.action(299, null, ret));
		assertFalse(ret.toBoolean());
		assertEquals("필수 입력", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// With 12 after the prefix, the same check passes.
		code.setProperty(203, null, new CVariantX("PQ-12"));
		code.action(299, null, ret);
		assertTrue(ret.toBoolean());
	}

	@Test
	public void menuEntryOpensItsFormModalByItsFlag() {
		List<String[]> forms = new ArrayList<>();
		// Reflection reads each model event's m_strArgs array: the form name, the number and the
		// mode.
		m_objDoc.setModelEventListener(event -> forms.add(ReflectionHelpers.getField(event, "m_strArgs")));
		CStringArray menu = new CStringArray();
		// Entries are split on $ into label, form, number and an optional flag. Flag 1 opens the
		// form as MODAL; with no flag the mode is empty.
		menu.add("Orders$ORDER_FORM$7");
		menu.add("Report$REPORT_FORM$8$1");
		input("CODE").openSaMenuList(menu);
		// Each openSaMenuList shows a new list dialog and only the latest is clicked, so the list
		// is reopened before the second pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		input("CODE").openSaMenuList(menu);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertArrayEquals(new String[]{"ORDER_FORM", "7", ""}, forms.get(0));
		assertArrayEquals(new String[]{"REPORT_FORM", "8", "MODAL"}, forms.get(1));
	}

	@Test
	public void scriptGetsAndSetsTheValueAndTheLength() throws Exception {
		Input code = input("CODE");
		CVariantX ret = new CVariantX();
		// Property 203 sets the value and property 0 reads the same value back.
		assertEquals(0, code.setProperty(203, null, new CVariantX("PQ-7788")));
		assertEquals(0, code.getProperty(0, null, ret));
		assertEquals("PQ-7788", ret.toStringX());
		// a shorter length cuts the value at once
		assertEquals(0, code.setProperty(311, null, new CVariantX(3)));
		// The length counts only the part after the prefix: 7788 is cut to 778 and stored as
		// PQ-778.
		assertEquals("778", code.getControl().getText().toString());
		assertEquals(0, code.getProperty(203, null, ret));
		assertEquals("PQ-778", ret.toStringX());
		// Reading the length returns the length itself, 3, rather than 0.
		assertEquals(3, code.getProperty(311, null, ret));

		// read only set twice, then cleared: typing comes back
		KeyListener typing = code.getControl().getKeyListener();
		code.setProperty(325, null, new CVariantX(true));
		code.setProperty(325, null, new CVariantX(true));
		// Read only removes the key listener. Even after it is set twice in a row, clearing it
		// still restores the listener from before.
		assertNull(code.getControl().getKeyListener());
		code.setProperty(325, null, new CVariantX(false));
		assertSame(typing, code.getControl().getKeyListener());
	}
}
