/*
 * Keeps an image's bytes for a script value; setLongBinary stores the array reference as given, so
 * caller and holder share one array.
 */
package com.bralador.pqbos.script.server;

import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.topapp.CObjectX;

/**
 * Script value holding an image's bytes (null when empty).
 */
public class CImageServer extends CObjectX {
	private LightJDoc m_objDoc;
	/**
	 * Null until setLongBinary is called; passing null empties it again.
	 */
	private byte[] m_arLongBinary = null;

	public CImageServer(LightJDoc objDoc) {
		m_objDoc = objDoc;
	}

	public void setLongBinary(byte[] arData) {
		m_arLongBinary = arData;
	}

	public byte[] getLongBinary() {
		return m_arLongBinary;
	}
}
