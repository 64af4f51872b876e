package com.bralador.pqbos.script.server;

import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.topapp.CObjectX;

import org.json.JSONObject;

/**
 * Script value holding the JSON object that a struct-data service received.
 */
public class JsonServer extends CObjectX {
	private LightJDoc m_objDoc;
	private JSONObject m_objJson;

	public JsonServer(LightJDoc objDoc, JSONObject objJson) {
		m_objDoc = objDoc;
		m_objJson = objJson;
	}
}
