/*
 * Builds a LightJDoc for a model file's path, then fills it by serialising from a CArchiveX over
 * the file's stream, which is always closed afterwards.
 */
package com.bralador.pqandroid.file;

import android.content.Context;

import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a model file (.QPM, the CArchiveX text encoding) into a document.
 */
public class FileReader {

	public LightJDoc readFile(Context objContext, File objFile, EnvironmentInfo objEnvironmentInfo)
			throws PQSerializeException, FileNotFoundException {
		LightJDoc objDoc = new LightJDoc(objContext, objEnvironmentInfo, objFile.getPath());
		FileInputStream objInput = new FileInputStream(objFile);
		try {
			objDoc.serialize(new CArchiveX(objInput));
		} finally {
			try {
				// A failed close is only printed, so it never replaces a serialise error or loses
				// the filled document.
				objInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return objDoc;
	}
}
