package com.bralador.pqbos.service;

import android.util.Log;

import com.bralador.pqcore.param.DataServiceParameter;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

/**
 * Reads the data server's answer: the Java-serialised DataServiceParameter of the request, filled in.
 */
public class DataServiceResponseHandler {

	/** The answer, or null when the stream holds none (DataService then logs in again and retries once). */
	public DataServiceParameter handleResponse(InputStream inputStream) {
		DataServiceParameter objParam = null;

		try {
			ObjectInputStream ois = InstantService.openInputStream(inputStream);
			Object obj = ois.readObject();

			if(obj instanceof DataServiceParameter) {
				objParam = (DataServiceParameter) obj;
			}
		} catch (StreamCorruptedException e2) {
			Log.e("DataServiceResponseHandler", e2.getCause() != null ? e2.getCause().toString() : "Stream Corrupted Exception");
		} catch(Exception e) {
			Log.e("DataServiceResponseHandler", e.getCause() != null ? e.getCause().toString() : "Exception occured");
		}

		return objParam;
	}
}
