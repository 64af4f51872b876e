/*
 * Checks under Robolectric the text that DBErrorMsgLib.toastErrorMsg shows for several kinds of
 * database error. show sets up an activity, calls the library, and lets the main looper run so the
 * display is made. It then takes the first TextView text in the activity's content, or else the
 * latest Toast text. findMessage searches the view tree depth first.
 */
package com.bralador.lib.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DBErrorMsgLibTest {

	/** The text of the first TextView under objView (the Snackbar's, in the activity's content). */
	private static String findMessage(View objView) {
		// A TextView ends the search; for a group, the children are tried in order and the first
		// text found wins.
		if (objView instanceof TextView)
			return ((TextView) objView).getText().toString();
		if (objView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) objView).getChildCount(); i++) {
				String strText = findMessage(((ViewGroup) objView).getChildAt(i));
				if (strText != null)
					return strText;
			}
		}
		return null;
	}

	/** Shows the message on a fresh activity in front and answers what it shows (Snackbar or Toast). */
	private static String show(String strError, String strQuery) {
		ActivityController<Activity> objController = Robolectric.buildActivity(Activity.class).setup();
		// Toasts from an earlier call are cleared, so the fallback only reads one shown by this
		// call.
		ShadowToast.reset();
		DBErrorMsgLib.toastErrorMsg(strError, "Query failed", strQuery);
		// Shown messages are posted to the main looper, so it must run before the views or Toasts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		String strShown = findMessage(objController.get().findViewById(android.R.id.content));
		if (strShown == null && ShadowToast.getTextOfLatestToast() != null)
			strShown = ShadowToast.getTextOfLatestToast();
		// The activity is torn down, so each call of show works on a fresh one.
		objController.pause().stop().destroy();
		return strShown;
	}

	@Test
	public void noSuchTableIsShownShortOnTheActivityInFront() {
		assertEquals("[Query failed]\n\nno such table :  T_ORDER  ", show("no such table: T_ORDER (code 1)", "SELECT * FROM T_ORDER"));
	}

	@Test
	public void eachErrorKindHasItsMessage() {
		assertEquals("[Query failed]\n\nno such column :  QTY  ", show("no such column: QTY (code 1)", "SELECT QTY FROM T"));
		// For a syntax error the expected text ends with the query after "Query : ".
		assertEquals("[Query failed]\n near \"FORM\" : syntax error  \n\nQuery : SELECT * FORM T",
				show("syntax error (code 1): near \"FORM\"", "SELECT * FORM T"));
		// The expected text drops "(code 1555)" and everything after the hash run, then adds the
		// duplicate-key note.
		assertEquals("[Query failed]\n\nUNIQUE constraint failed: T.ID  \nDue to duplicate Primary Key",
				show("UNIQUE constraint failed: T.ID (code 1555)\n#################################################################\nINSERT", ""));
		assertEquals("[Query failed]\n\nNOT NULL constraint failed: T.NAME (code 1299)\nRequired Insert Data Field is missing.",
				show("NOT NULL constraint failed: T.NAME (code 1299)#################################################################", ""));
		// Of "a : b : c : disk I/O", only the last colon-separated part stays after "unknown
		// error".
		assertEquals("[Query failed]\n\nunknown error  :  disk I/O",
				show("LocalDBService - unknown error : a : b : c : disk I/O#################################################################", ""));
		// An error text of no known kind gives only the title.
		assertEquals("Query failed", show("connection refused", ""));
	}
}
