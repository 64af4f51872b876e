package com.bralador.pqbos.enterprise.helper;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.pqbos.enterprise.library.XmlLib;
import com.bralador.pqbos.enterprise.param.ServiceParameter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The WebQuery part of a model request (&lt;WebQuery Event=".."&gt;&lt;Query&gt;SQL&lt;/Query&gt;..)
 * and of its answer (&lt;WebQuery Cols="n"&gt;&lt;Row&gt;&lt;Col&gt;text&lt;/Col&gt;..&lt;/Row&gt;..),
 * and the blob that an OPENBLOB answer streams, kept in memory.
 */
public class QueryHelper {

	protected ByteArrayOutputStream m_memoryStream;

	public void MakeRequest(ServiceParameter param, Node queryNode) {
		((Element) queryNode).setAttribute("Event", param.getEventName().name());
		for (String strQuery : param.getQuery())
			XmlLib.createChild(queryNode, "Query").setTextContent(strQuery);
	}

	/** The answer's rows (as text) into the parameter's result table; null when it has none. */
	public void ResponseResult(ServiceParameter param, Node rootpart) {
		Element query = XmlLib.getChild(rootpart, "WebQuery");
		if (query == null) {
			param.setResultTable(null);
			return;
		}
		JBinDataTable table = new JBinDataTable();
		table.colCount = Integer.parseInt(query.getAttribute("Cols"));
		NodeList rows = query.getElementsByTagName("Row");
		table.rowCount = rows.getLength();
		table.rowData = new Object[table.rowCount][table.colCount];
		for (int nRow = 0; nRow < table.rowCount; nRow++) {
			Element row = (Element) rows.item(nRow);
			for (int nCol = 0; nCol < table.colCount; nCol++)
				table.rowData[nRow][nCol] = row.getElementsByTagName("Col").item(nCol).getTextContent();
		}
		param.setResultTable(table);
	}

	/** Reads the blob stream to its end and closes it. */
	public void ResponseResultMemoryStream(InputStream pStream) throws IOException {
		m_memoryStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[16 * 1024];
		int length;
		while ((length = pStream.read(buffer)) != -1)
			m_memoryStream.write(buffer, 0, length);
		pStream.close();
	}
}
