/*
 * Stamps each entry with the local time and its tag, logs it, then appends it to the file;
 * synchronized keeps this class's concurrent entries from interleaving.
 */
package com.bralador.pqbos.library;

import android.content.Context;
import android.util.Log;

import com.bralador.pqandroid.application.ContextApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The query log: each entry goes to logcat and is appended to query.log in the app's files dir.
 */
public class LogWriterLib {

	public static synchronized void writeQueryLog(String strTag, String strText) {
		String strLine = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " [" + strTag + "] " + strText + "\n";
		Log.i(strTag, String.valueOf(strText));

		// With no application context only the logcat line is written.
		Context objContext = ContextApplication.getInstance().getApplicationContext();
		if (objContext == null)
			return;
		// Append mode keeps earlier entries; the writer is closed even if write fails, and an
		// IOException is logged rather than thrown.
		try (Writer objWriter = new FileWriter(new File(objContext.getFilesDir(), "query.log"), true)) {
			objWriter.write(strLine);
		}
		catch(IOException e) {
			Log.e("LogWriterLib", "Can't write query.log : " + e.getMessage());
		}
	}
}
