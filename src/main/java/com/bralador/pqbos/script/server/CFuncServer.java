package com.bralador.pqbos.script.server;

import android.content.Context;

import com.bralador.pqcore.topapp.CObjectX;

/**
 * Script server of the built-in functions; s_Context is the activity of the form whose script was
 * initialised last (a MapModelActivity).
 */
public class CFuncServer extends CObjectX {
	public static Context s_Context = null;
}
