package com.bralador.pqbos.script;

import com.bralador.pqbos.script.server.CScriptServer;
import com.bralador.pqbos.toplight.LightJDoc;

import java.util.HashMap;

/**
 * The script application: global info (name/value pairs that scripts and atoms share, e.g.
 * PUSH_ID) and the script servers opened by key (e.g. for services).
 */
public class CScriptApp {
	private static final HashMap<String, String> s_hmGlobalInfo = new HashMap<String, String>();
	private static final HashMap<String, CScriptServer> s_hmScriptServer = new HashMap<String, CScriptServer>();

	public static synchronized void addGlobalInfo(String strKey, String strValue) {
		s_hmGlobalInfo.put(strKey, strValue);
	}

	public static synchronized boolean containsGlobalInfo(String strKey) {
		return s_hmGlobalInfo.containsKey(strKey);
	}

	/** The value, or null when the key is unknown. */
	public static synchronized String lookupGlobalInfo(String strKey) {
		return s_hmGlobalInfo.get(strKey);
	}

	/** The server opened under strKey, or null. */
	public static synchronized CScriptServer getScriptServer(String strKey) {
		return s_hmScriptServer.get(strKey);
	}

	/**
	 * Opens a server named strName that runs the document's script, and keeps it under strKey (a
	 * server already there is replaced). nOption is 0 from every caller.
	 */
	public static synchronized CScriptServer OpenServiceScriptServer(LightJDoc objDoc, String strKey, String strName, int nOption) {
		CScriptServer objServer = new CScriptServer(objDoc, strName, objDoc.getScriptServer());
		s_hmScriptServer.put(strKey, objServer);
		return objServer;
	}
}
