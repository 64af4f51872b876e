package com.bralador.pqbos.toplight.StructDataMgr.structdata;

import com.bralador.pqcore.topapp.carrayx.CObArray;

import java.util.ArrayList;

/**
 * A node of the send or receive tree of a struct-data object: a JSON key or an XML element.
 */
public interface IStructDataNode {
	/** The JSON key or XML element name; in the receive tree one segment of the dotted path. */
	String getKey();

	/** "#name" for a variable (send: its value, receive: where the value goes), otherwise a literal. */
	String getVariable();

	/** 0 and 8 text (quoted in JSON), 12 CDATA in XML; other types are written as they are. */
	int getDataType();

	/** 1 reference (send: a variable, atom or scroll; XML receive: repeated sibling rows), 2 first element of an array only, 3 array. */
	int getValueType();

	/** The child nodes (IStructDataNode). */
	CObArray getValueList();

	/** The XML attributes: name and literal (send) or "#name" (receive). */
	ArrayList<MapEntry> getAttribute();

	/** The row filter: attribute or child element name and the value it must have (a literal or "#name"). */
	ArrayList<MapEntry> getConditionList();
}
