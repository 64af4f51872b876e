package com.bralador.pqbos.toplight.StructDataMgr.structdata;

/**
 * A name and a value of a struct-data object: an XML attribute, a row condition, a request
 * parameter or header. The value is a literal or "#name" (a variable).
 */
public class MapEntry {
	private String m_strKey;
	private String m_strValue;

	public MapEntry(String strKey, String strValue) {
		m_strKey = strKey;
		m_strValue = strValue;
	}

	public String getKey() {
		return m_strKey;
	}

	public String getValue() {
		return m_strValue;
	}
}
