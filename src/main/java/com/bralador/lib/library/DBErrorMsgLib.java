/*
 * Turns a database error string into a short user message and shows it. getKind sorts the
 * lowercased error by phrase. toastErrorMsg then rebuilds the message from the colon-separated
 * pieces of the error, strips code markers and a service prefix, and on the UI thread shows a
 * Snackbar on Android 12 and above or a Toast otherwise. The query is logged alongside.
 */
package com.bralador.lib.library;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.bralador.pqandroid.application.ContextApplication;

/**
 * Shows database error messages to the user
 */
public class DBErrorMsgLib 
{	
	public static void toastErrorMsg(String strErrorMsg, String strMsg2Show, String strQuery)
	{
		// Any exception while reformatting, such as too few colon pieces, leaves strMsg2Show as it
		// was passed in.
		try {
			final String strMsg = strErrorMsg.toLowerCase();
			int nKind = getKind(strMsg);

			// For example, "no such table: foo (code 1)" splits into "no such table" and " foo
			// (code 1)", and case 1 joins them with " : ".
			String arrPiece[] = strErrorMsg.split(":");

			switch (nKind) {
				// This case needs at least five colon pieces, or the message stays as passed.
				case -1:
					strMsg2Show =
							"[" + strMsg2Show + "]\n\n" +
									arrPiece[0] +
									" : " + arrPiece[4].replaceAll("#################################################################","");
					break;
				case 1:
					strMsg2Show = "[" + strMsg2Show + "]\n\n" +
							arrPiece[0] +
							" : " + arrPiece[1];
					break;
				case 2:
					strMsg2Show =
							"[" + strMsg2Show + "]\n\n" +
									arrPiece[0] +
									" : " + arrPiece[1];
					break;
				case 3:
					// Here the second piece comes first, then the first, and the query is
					// appended.
					strMsg2Show =
							"[" + strMsg2Show + "]\n" +
									arrPiece[1] +
									" : " + arrPiece[0] +
							"\n\nQuery : " + strQuery;
					break;
				case 4:
					// Keeps only the text before the separator, with its newlines removed.
					strMsg2Show = "[" + strMsg2Show + "]\n\n"
							+ strErrorMsg.split("#################################################################")[0].replace("\n","") + "\n" +
							"Due to duplicate Primary Key";
					break;
				case 5:
					strMsg2Show = "[" + strMsg2Show + "]\n\n"
							+ strErrorMsg.split("#################################################################")[0].replace("\n","") + "\n" +
							"Required Insert Data Field is missing.";
					break;
				default:
					break;
			}
		} catch (Exception e) { }

		// Only one of the two code markers is replaced, because of the else-if.
		if (strMsg2Show.contains("(code 1)")) {
			strMsg2Show = strMsg2Show.replace("(code 1)"," ");
		}
		else if (strMsg2Show.contains("(code 1555)")){
			strMsg2Show = strMsg2Show.replace("(code 1555)", " ");
		}

		if (strMsg2Show.contains("LocalDBService - ")){
			strMsg2Show = strMsg2Show.replace("LocalDBService - ","");
		}

		// An empty result shows and logs nothing.
		if (strMsg2Show.isEmpty()) { return; }

		final String strMsg2ShowFin = strMsg2Show;

		((Activity) ContextApplication.getInstance().getActivityContext()).runOnUiThread(() -> {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				try {
					// If the Snackbar cannot be made, a long Toast is shown instead.
					Snackbar.make(((Activity) ContextApplication.getInstance().getActivityContext()).getWindow().getDecorView().findViewById(android.R.id.content), strMsg2ShowFin, Snackbar.LENGTH_SHORT).show();
				}
				catch (Exception e) {
					Toast.makeText(ContextApplication.getInstance().getApplicationContext(), strMsg2ShowFin, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ContextApplication.getInstance().getApplicationContext(), strMsg2ShowFin, Toast.LENGTH_LONG).show();
			}


			Log.e(DBErrorMsgLib.class.getSimpleName(),"StrQuery : " + strQuery);
		});


	}

	/**
	 * Expects lowercased text. The first matching phrase wins, and no match gives 0, which leaves
	 * the message unformatted.
	 */
	public static int getKind(String strMsg) {
		int iRet = 0;
		if (strMsg.contains("no such table")) {
			iRet = 1;
		}
		else if (strMsg.contains("no such column")) {
			iRet = 2;
		}
		else if (strMsg.contains("syntax error")) {
			iRet = 3;
		}
		else if (strMsg.contains("unique constraint failed")) {
			iRet = 4;
		}
		else if (strMsg.contains("not null constraint failed")) {
			iRet = 5;
		}
		else if (strMsg.contains("unknown error ")){
			iRet = -1;
		}

		return iRet;
	}
}
