package com.bralador.pqbos.script.server;

import android.content.Context;

import com.bralador.pqcore.topapp.CObjectX;

/**
 * Script server of the background services; s_Context is the context that service intents start
 * from (set when a document's script is initialised).
 */
public class CServiceServer extends CObjectX {
	public static Context s_Context = null;
}
