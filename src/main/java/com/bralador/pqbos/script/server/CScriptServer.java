package com.bralador.pqbos.script.server;

import android.os.Handler;
import android.os.Looper;

import com.bralador.pqbos.script.exe.CExeCore;
import com.bralador.pqbos.script.symbol.CFuncSymbol;
import com.bralador.pqbos.script.symbol.CSymbol;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.StructDataObject;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CObjectX;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.pqcore.topapp.ISerializeX;

import java.util.ArrayList;

/**
 * The script of a document: its execution core and the symbols that the model declares. An event
 * handler is the function named "IM" + event code of one script (-1 the form's script, n the
 * script of the atoms with script index n). A call answers -1 when there is no such function.
 * Archive (load only): the CExeCore's values, int symbol count, then each symbol as an object.
 */
public class CScriptServer extends CObjectX implements ISerializeX {
	private LightJDoc m_objDoc;
	private String m_strName;
	private CExeCore m_objExeCore = new CExeCore();
	private ArrayList<CSymbol> m_alSymbol = new ArrayList<CSymbol>();
	private Handler m_objHandler = null;

	public CScriptServer(LightJDoc objDoc, String strName) {
		m_objDoc = objDoc;
		m_strName = strName;
	}

	/**
	 * A server that runs the same script as objSource (its core and symbols), e.g. for a service.
	 */
	public CScriptServer(LightJDoc objDoc, String strName, CScriptServer objSource) {
		this(objDoc, strName);
		m_objExeCore = objSource.m_objExeCore;
		m_alSymbol = objSource.m_alSymbol;
	}

	/**
	 * Binds every symbol to its executable; false when one of them has none.
	 */
	public boolean initialize() {
		boolean bSucceed = true;
		for (CSymbol pSymbol : m_alSymbol)
			bSucceed &= pSymbol.initialize(m_objExeCore);
		return bSucceed;
	}

	/**
	 * The function symbol named strName in the script nScriptIndex, or null.
	 */
	public CFuncSymbol findSymbol(int nScriptIndex, String strName) {
		for (CSymbol pSymbol : m_alSymbol) {
			if (pSymbol instanceof CFuncSymbol && pSymbol.getScriptIndex() == nScriptIndex
					&& ((CFuncSymbol) pSymbol).getFunctionName().equals(strName))
				return (CFuncSymbol) pSymbol;
		}
		return null;
	}

	/** true when the form's script declares the function. */
	public boolean findFunction(String strName) {
		return findSymbol(-1, strName) != null;
	}

	/** The struct-data object named strName that the script declares, or null. */
	public StructDataObject findStructData(String strName) {
		for (CSymbol pSymbol : m_alSymbol) {
			if (pSymbol instanceof StructDataObject && ((StructDataObject) pSymbol).getName().equals(strName))
				return (StructDataObject) pSymbol;
		}
		return null;
	}

	/**
	 * Runs the form's function strName now; -1 when there is none.
	 */
	public int callMsgHandler(String strName, CVariantX[] pvaArgs, CVariantX pvRetValue) {
		return callFunction(findSymbol(-1, strName), pvaArgs, pvRetValue);
	}

	/** Runs the handler "IM" + nEvent of the script nScrIndex, see executeFunction. */
	public int executeScriptAction(int nScrIndex, int nEvent, String[] strArgs, boolean bWait) {
		return executeFunction(nScrIndex, "IM" + nEvent, strArgs, bWait);
	}

	/**
	 * Runs the function strName of the script nScrIndex with the arguments as strings. With bWait
	 * the call runs now and its result is answered; otherwise it is posted to the main thread and 0
	 * is answered. -1 when there is no such function.
	 */
	public int executeFunction(int nScrIndex, String strName, String[] strArgs, boolean bWait) {
		final CFuncSymbol pSymbol = findSymbol(nScrIndex, strName);
		if (pSymbol == null || pSymbol.getFuncExe() == null)
			return -1;

		final CVariantX[] pvaArgs = toArgs(strArgs);
		if (bWait)
			return callFunction(pSymbol, pvaArgs, new CVariantX());

		getHandler().post(new Runnable() {
			@Override
			public void run() {
				callFunction(pSymbol, pvaArgs, new CVariantX());
			}
		});
		return 0;
	}

	/**
	 * Drops the calls that still wait to run on the main thread.
	 */
	public void ScriptKillTimerAll() {
		if (m_objHandler != null)
			m_objHandler.removeCallbacksAndMessages(null);
	}

	private int callFunction(CFuncSymbol pSymbol, CVariantX[] pvaArgs, CVariantX pvRetValue) {
		if (pSymbol == null || pSymbol.getFuncExe() == null)
			return -1;
		return pSymbol.getFuncExe().execute(pvaArgs, pvRetValue);
	}

	private static CVariantX[] toArgs(String[] strArgs) {
		if (strArgs == null)
			return null;
		CVariantX[] pvaArgs = new CVariantX[strArgs.length];
		for (int i = 0; i < strArgs.length; i++)
			pvaArgs[i] = new CVariantX(strArgs[i]);
		return pvaArgs;
	}

	private synchronized Handler getHandler() {
		if (m_objHandler == null)
			m_objHandler = new Handler(Looper.getMainLooper());
		return m_objHandler;
	}

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		if (!ar.isStored()) {
			m_objExeCore.serialize(ar);
			m_alSymbol.clear();
			int nCount = ar.toInt();
			while (nCount-- > 0) {
				Object objSymbol = ar.readObject();
				if (objSymbol instanceof CSymbol)
					m_alSymbol.add((CSymbol) objSymbol);
			}
		}
	}
}
