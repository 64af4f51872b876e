package com.bralador.pqbos.toplight.StructDataMgr.structdata;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;
import com.bralador.pqcore.topapp.carrayx.CObArray;

import java.util.ArrayList;

/**
 * A node of a struct-data object as the model declares it.
 * Archive (load only): String key, String variable, int data type, int value type, the attributes
 * and the conditions (each an int count, then per entry String name and String value), then the
 * child nodes (int count, then each as an object).
 */
public class StructDataNode implements IStructDataNode, ISerializeX {
	private String m_strKey = "";
	private String m_strVariable = "";
	private int m_nDataType = 0;
	private int m_nValueType = 0;
	private ArrayList<MapEntry> m_alAttribute = new ArrayList<MapEntry>();
	private ArrayList<MapEntry> m_alCondition = new ArrayList<MapEntry>();
	private CObArray m_arValue = new CObArray();

	@Override
	public String getKey() {
		return m_strKey;
	}

	@Override
	public String getVariable() {
		return m_strVariable;
	}

	@Override
	public int getDataType() {
		return m_nDataType;
	}

	@Override
	public int getValueType() {
		return m_nValueType;
	}

	@Override
	public CObArray getValueList() {
		return m_arValue;
	}

	@Override
	public ArrayList<MapEntry> getAttribute() {
		return m_alAttribute;
	}

	@Override
	public ArrayList<MapEntry> getConditionList() {
		return m_alCondition;
	}

	/** Reads an int count, then per entry the name and the value. */
	static ArrayList<MapEntry> readEntries(CArchiveX ar) throws PQSerializeException {
		ArrayList<MapEntry> alEntry = new ArrayList<MapEntry>();
		int nCount = ar.toInt();
		while (nCount-- > 0)
			alEntry.add(new MapEntry(ar.toStringX(), ar.toStringX()));
		return alEntry;
	}

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		if (!ar.isStored()) {
			m_strKey = ar.toStringX();
			m_strVariable = ar.toStringX();
			m_nDataType = ar.toInt();
			m_nValueType = ar.toInt();
			m_alAttribute = readEntries(ar);
			m_alCondition = readEntries(ar);
			m_arValue.serialize(ar);
		}
	}
}
