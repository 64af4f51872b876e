package com.bralador.pqbos.toplight.StructDataMgr.structdata;

import android.content.res.Resources;

import com.bralador.pqbos.script.symbol.CSymbol;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CObjectX;
import com.bralador.pqcore.topapp.carrayx.CObArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A struct-data object that a form's script declares: a call of an outside web service, what it
 * sends (the send tree) and where the answer's values go (the receive tree). The service of its
 * format (StructDataService.executeStructData) runs it, directly or through the relay of the
 * application server.
 * <p>
 * Archive (load only), after the symbol's script index: String name; int format (0 JSON, 1 XML,
 * other text); the ext env (int request type, String OpenAPI, String content type, String
 * encoding, int send struct type, String HTML encoding); String relay page (on the application
 * server, e.g. "Mbiz.do"); String request URL; the request parameters and the headers (each an
 * int count, then per entry String name and String value); String cookie; the send nodes and the
 * receive nodes (each an int count, then each node as an object).
 */
public class StructDataObject extends CSymbol {

	/** The settings of one call. */
	public static class ExtEnv {
		private int m_nRequestType = 0;
		private String m_strOpenAPI = "";
		private String m_strContentType = "";
		private String m_strEncoding = "";
		private int m_nSendStructType = 0;
		private String m_strEncodingHtml = "";

		/** 0 POST, 1 GET (through the relay, or directly with OpenAPI "true"); -1 direct GET, -2 direct POST. */
		public int getRequestType() {
			return m_nRequestType;
		}

		/** "true": the call goes directly to the web service. */
		public String getOpenAPI() {
			return m_strOpenAPI;
		}

		public String getContentType() {
			return m_strContentType;
		}

		/** The charset of the parameters and the answer. */
		public String getEncoding() {
			return m_strEncoding;
		}

		/** 2: the body is form text, whatever the format. */
		public int getSendStructType() {
			return m_nSendStructType;
		}

		/** "true": the XML answer comes HTML-escaped. */
		public String getEncodingHtml() {
			return m_strEncodingHtml;
		}
	}

	private String m_strName = "";
	private int m_nSendStructType = 0;
	private ExtEnv m_objExtEnv = new ExtEnv();
	private String m_strMbizPage = "";
	private String m_strRequestURL = "";
	private ArrayList<MapEntry> m_alParameter = new ArrayList<MapEntry>();
	private ArrayList<MapEntry> m_alHeader = new ArrayList<MapEntry>();
	private String m_strCookie = "";
	private ArrayList<IStructDataNode> m_alSend = new ArrayList<IStructDataNode>();
	private ArrayList<IStructDataNode> m_alRecv = new ArrayList<IStructDataNode>();

	public String getName() {
		return m_strName;
	}

	/** The model gives every value of the ext env; the resources are not needed for them. */
	public ExtEnv getExtEnv(Resources objRes) {
		return m_objExtEnv;
	}

	/** The format: 0 JSON, 1 XML, other text. */
	public int getSendStructType() {
		return m_nSendStructType;
	}

	/** The relay page on the application server that the settings name. */
	public String getMbizRequestURL() {
		return (DataService.s_environmentInfo != null ? DataService.s_environmentInfo.getServerUrl() : "") + m_strMbizPage;
	}

	/**
	 * The relay's query up to the Base64 request parameters that the service appends: the web
	 * service to call (URL-encoded) and the method.
	 */
	public String getMbizRequestParam() {
		try {
			return "_url=" + URLEncoder.encode(m_strRequestURL, "UTF-8") + "&_method=" + (m_objExtEnv.getRequestType() == 1 ? "GET" : "POST") + "&_q=";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getRequestURL() {
		return m_strRequestURL;
	}

	public ArrayList<MapEntry> getRequestParameterList() {
		return m_alParameter;
	}

	public ArrayList<MapEntry> getRequestHeaderList() {
		return m_alHeader;
	}

	/** A literal cookie text or "#name". */
	public String getCookie() {
		return m_strCookie;
	}

	public ArrayList<IStructDataNode> getSendStructDataList() {
		return m_alSend;
	}

	public ArrayList<IStructDataNode> getRecvStructDataList() {
		return m_alRecv;
	}

	/** The receive node at the dotted path of keys ("list.item.name"), or null. */
	public IStructDataNode findReceiveStructDataNode(String strPath) {
		ArrayList<?> alNode = m_alRecv;
		IStructDataNode objFound = null;
		for (String strKey : strPath.split("\\.")) {
			objFound = null;
			for (int i = 0; alNode != null && i < alNode.size(); i++) {
				IStructDataNode objNode = (IStructDataNode) alNode.get(i);
				if (strKey.equals(objNode.getKey())) {
					objFound = objNode;
					break;
				}
			}
			if (objFound == null)
				return null;
			alNode = objFound.getValueList();
		}
		return objFound;
	}

	@Override
	public boolean initialize(CObjectX pObjectX) {
		return true;
	}

	/** 3 = struct data. */
	@Override
	public int getSymbolKind() {
		return 3;
	}

	private static ArrayList<IStructDataNode> readNodes(CArchiveX ar) throws PQSerializeException {
		CObArray arNode = new CObArray();
		arNode.serialize(ar);
		ArrayList<IStructDataNode> alNode = new ArrayList<IStructDataNode>();
		for (Object objNode : arNode)
			alNode.add((IStructDataNode) objNode);
		return alNode;
	}

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		super.serialize(ar);
		if (!ar.isStored()) {
			m_strName = ar.toStringX();
			m_nSendStructType = ar.toInt();
			m_objExtEnv.m_nRequestType = ar.toInt();
			m_objExtEnv.m_strOpenAPI = ar.toStringX();
			m_objExtEnv.m_strContentType = ar.toStringX();
			m_objExtEnv.m_strEncoding = ar.toStringX();
			m_objExtEnv.m_nSendStructType = ar.toInt();
			m_objExtEnv.m_strEncodingHtml = ar.toStringX();
			m_strMbizPage = ar.toStringX();
			m_strRequestURL = ar.toStringX();
			m_alParameter = StructDataNode.readEntries(ar);
			m_alHeader = StructDataNode.readEntries(ar);
			m_strCookie = ar.toStringX();
			m_alSend = readNodes(ar);
			m_alRecv = readNodes(ar);
		}
	}
}
