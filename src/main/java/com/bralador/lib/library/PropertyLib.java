package com.bralador.lib.library;

import com.bralador.lib.exception.PropertyLibException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A java.util.Properties file. Non-ASCII text stands in the file as UTF-8 bytes: updateEnc
 * writes it so, and getString decodes values whose bytes are UTF-8 (a hand-written UTF-8 file
 * reads the same way).
 */
public class PropertyLib {

	private Properties m_objProperties = new Properties();

	public PropertyLib(File objFile) throws PropertyLibException {
		try (InputStream objIn = new FileInputStream(objFile)) {
			m_objProperties.load(objIn);
		}
		catch(IOException | IllegalArgumentException e) {
			throw new PropertyLibException("Can't read " + objFile, e);
		}
	}

	/** The value of strKey, or "" when the key is absent. */
	public String getString(String strKey) {
		String strValue = m_objProperties.getProperty(strKey, "");
		Charset objLatin = StandardCharsets.ISO_8859_1;
		if (!objLatin.newEncoder().canEncode(strValue))
			return strValue;
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(strValue.getBytes(objLatin))).toString();
		}
		catch(CharacterCodingException e) {
			return strValue;
		}
	}

	public void update(String strKey, String strValue) {
		m_objProperties.setProperty(strKey, strValue == null ? "" : strValue);
	}

	/** Stores the UTF-8 bytes of strValue as text of strCharset (a one-byte charset such as iso-8859-1). */
	public void updateEnc(String strKey, String strValue, String strCharset) {
		String strText = strValue == null ? "" : strValue;
		update(strKey, new String(strText.getBytes(StandardCharsets.UTF_8), Charset.forName(strCharset)));
	}

	public void store(File objFile) throws IOException {
		try (OutputStream objOut = new FileOutputStream(objFile)) {
			m_objProperties.store(objOut, null);
		}
	}
}
