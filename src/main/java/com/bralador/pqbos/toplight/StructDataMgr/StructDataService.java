package com.bralador.pqbos.toplight.StructDataMgr;

import android.content.res.Resources;

import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Browse;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.IStructDataNode;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.MapEntry;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.StructDataObject;
import com.bralador.pqbos.topsmartatom.CarosuelImageAtom;
import com.bralador.pqbos.topsmartatom.CarouselImageAttrib;
import com.bralador.pqbos.topsmartatom.control.CarouselImageofAtom;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.pqcore.topapp.carrayx.CObArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the services that run a struct-data object of the form: it resolves what the object
 * sends ("#name" is the value of an atom, a script variable or a global info) and stores what is
 * received (into an atom, a scroll row or a global info).
 * <p>
 * Relay wire format: the body is the send parameters, then, when the object has a cookie, the
 * separator and the cookie text; the relay's answer is the web service's body, then, when the web
 * service set cookies, the separator and those cookies. JsonService sends COOKIE_SEPARATOR,
 * TextService and XmlService a separator of their own of the same shape.
 */
public abstract class StructDataService {
	/** Separates the cookie text from the body in a relay request and its answer. */
	protected static final String COOKIE_SEPARATOR = "-----a-c-m-e-c-o-r-p-----";
	/** Any of the services' separators: five dashes, letters joined by '-', five dashes. */
	private static final Pattern COOKIE_SEPARATORS = Pattern.compile("-----[a-z](-[a-z])*-----");

	/** The session cookie of direct calls ("a=1; Path=/;b=2;"), shared by all services. */
	protected static String ms_strCookie = "";

	protected LightJDoc m_objDoc;
	protected Resources m_resR;
	/** Tag names made up for an answer ("Koritem" + n) to the tag names they stand for. */
	protected HashMap<String, String> data = new HashMap<String, String>();

	public StructDataService(LightJDoc objDoc) {
		m_objDoc = objDoc;
		m_resR = objDoc.getContext().getResources();
	}

	/**
	 * Runs the struct-data object strName of the form's script with the service of its format
	 * (0 JSON, 1 XML, other text); what the service answers, or null when there is no such object.
	 * The call blocks on the network and shows toasts, so it runs on the main thread.
	 */
	public static Object executeStructData(LightJDoc objDoc, String strName) {
		StructDataObject objStructData = objDoc.getScriptServer().findStructData(strName);
		if (objStructData == null)
			return null;

		StructDataService objService;
		if (objStructData.getSendStructType() == 0)
			objService = new JsonService(objDoc);
		else if (objStructData.getSendStructType() == 1)
			objService = new XmlService(objDoc);
		else
			objService = new TextService(objDoc);
		return objService.executeService(objStructData);
	}

	public abstract Object executeService(StructDataObject objStructData);

	public abstract Object bindingResponseService(StructDataObject objStructData, String strResult);

	/** The request body in the service's format. */
	public abstract String getSendParameterObject(StructDataObject objStructData, String strEncoding);

	/** The send nodes as form text "key=value&..."; values URL-encoded unless strEncoding is "". */
	public String getSendParameterText(StructDataObject objStructData, String strEncoding) {
		StringBuilder sbText = new StringBuilder();
		for (IStructDataNode objNode : objStructData.getSendStructDataList())
			appendFormValue(sbText, objNode.getKey(), resolveValue(objNode.getVariable()), strEncoding);
		return sbText.toString();
	}

	/** The request parameters as a query "key=value&...", URL-encoded in the object's encoding. */
	public String getRequestParameters(StructDataObject objStructData) {
		String strEncoding = objStructData.getExtEnv(m_resR).getEncoding();
		StringBuilder sbText = new StringBuilder();
		for (MapEntry objEntry : objStructData.getRequestParameterList())
			appendFormValue(sbText, objEntry.getKey(), resolveValue(objEntry.getValue()), strEncoding);
		return sbText.toString();
	}

	public String getRequestURL(StructDataObject objStructData) {
		return objStructData.getRequestURL();
	}

	/** The cookie text to send; "" when there is none. */
	public String getRequestCookie(StructDataObject objStructData) {
		return resolveValue(objStructData.getCookie());
	}

	/** The request headers as {name, value}. */
	public ArrayList<String[]> getRequestHeaders(StructDataObject objStructData) {
		ArrayList<String[]> alHeader = new ArrayList<String[]>();
		for (MapEntry objEntry : objStructData.getRequestHeaderList())
			alHeader.add(new String[]{objEntry.getKey(), resolveValue(objEntry.getValue())});
		return alHeader;
	}

	/**
	 * The answer without the cookies that the relay put after the separator; they go into the
	 * object's cookie variable when its cookie is "#name". null stays null.
	 */
	public String trimReceiveCookie(StructDataObject objStructData, String strResult) {
		// the last separator, whichever service's
		int nIndex = -1, nEnd = -1;
		Matcher objSeparator = COOKIE_SEPARATORS.matcher(strResult == null ? "" : strResult);
		while (objSeparator.find()) {
			nIndex = objSeparator.start();
			nEnd = objSeparator.end();
		}
		if (nIndex < 0)
			return strResult;

		String strCookie = objStructData.getCookie();
		if (strCookie.startsWith("#"))
			setValueOfVariable(strCookie.substring(1), new CVariantX(strResult.substring(nEnd)), -1);
		return strResult.substring(0, nIndex);
	}

	/** The value of the variable strName; strRaw (as written) when there is none. */
	public String getRequestParameterValue(String strName, String strRaw) {
		Atom objAtom = m_objDoc.getAtomByVarName(strName);
		if (objAtom != null)
			return objAtom.getValue();
		String strValue = m_objDoc.getScriptVarValue(strName);
		if (strValue == null)
			strValue = CScriptApp.containsGlobalInfo(strName) ? CScriptApp.lookupGlobalInfo(strName) : strRaw;
		return strValue;
	}

	/** The value of the variable strName in row nRow of its scroll. */
	public String getRequestParameterValue(String strName, String strRaw, int nRow) {
		Atom objAtom = m_objDoc.getAtomByVarName(strName);
		if (objAtom != null && objAtom.getScrollAtom() != null)
			return objAtom.getScrollAtom().getValue(nRow, strName);
		return getRequestParameterValue(strName, strRaw);
	}

	/**
	 * The rows of the scroll that the node's variable, or the first of its descendants' with one,
	 * sits in; -1 when none does (the node does not repeat).
	 */
	public int getRequestArrayCount(IStructDataNode objNode) {
		String strVariable = objNode.getVariable();
		if (!StringLib.isEmpty(strVariable)) {
			Atom objAtom = m_objDoc.getAtomByVarName(strVariable.startsWith("#") ? strVariable.substring(1) : strVariable);
			if (objAtom != null && objAtom.getScrollAtom() != null)
				return objAtom.getScrollAtom().getDataRowCount();
		}
		CObArray arChild = objNode.getValueList();
		for (int i = 0; arChild != null && i < arChild.size(); i++) {
			int nCount = getRequestArrayCount((IStructDataNode) arChild.get(i));
			if (nCount != -1)
				return nCount;
		}
		return -1;
	}

	/**
	 * Stores a received value: into the atom strVariable (a scroll's atom takes rows only, nRow
	 * from 0), otherwise into the global info strVariable.
	 */
	public void setValueOfVariable(String strVariable, CVariantX varValue, int nRow) {
		String strValue = varValue.toStringX();
		Atom objAtom = m_objDoc.getAtomByVarName(strVariable);
		if (objAtom == null)
			CScriptApp.addGlobalInfo(strVariable, strValue);
		else if (objAtom.getScrollAtom() == null)
			objAtom.setValue(strValue);
		else if (nRow >= 0)
			objAtom.getScrollAtom().setValue(nRow, strVariable, strValue);
	}

	/** The receive node at the dotted path; made-up tag names stand for the ones they replaced. */
	public IStructDataNode getFindReceiveStructDataNode(String strPath, StructDataObject objStructData) {
		if (!data.isEmpty()) {
			String[] arKey = strPath.split("\\.");
			for (int i = 0; i < arKey.length; i++) {
				if (data.containsKey(arKey[i]))
					arKey[i] = data.get(arKey[i]);
			}
			strPath = String.join(".", arKey);
		}
		return objStructData.findReceiveStructDataNode(strPath);
	}

	/**
	 * Runs once an XML answer is bound and the scrolls and browses are refreshed: the browse atoms
	 * that run their SQL at the start (a carousel with direct execute) run it again, from empty, so
	 * that their queries read the values the answer set. Without a login's databases (no SQL
	 * model) there is nothing to run.
	 */
	protected void BrowseAtomStartExecute() {
		if (m_objDoc.getSQLModel() == null)
			return;
		for (Browse objBrowse : m_objDoc.getBrowseAtomList()) {
			if (objBrowse instanceof CarosuelImageAtom && objBrowse.getAtomView() != null
					&& ((CarouselImageAttrib) objBrowse.getAttrib()).isDirectExec()) {
				((CarouselImageofAtom) objBrowse.getAtomView()).clearImages();
				((CarosuelImageAtom) objBrowse).DirectExecute();
			}
		}
	}

	/** "#name" is the variable's value, anything else is the literal; null is "". */
	private String resolveValue(String strValue) {
		if (strValue != null && strValue.startsWith("#"))
			strValue = getRequestParameterValue(strValue.substring(1), strValue);
		return strValue == null ? "" : strValue;
	}

	private static void appendFormValue(StringBuilder sbText, String strKey, String strValue, String strEncoding) {
		if (sbText.length() > 0)
			sbText.append('&');
		if (!StringLib.isEmpty(strEncoding)) {
			try {
				strValue = URLEncoder.encode(strValue, strEncoding);
			} catch (UnsupportedEncodingException e) {
				// sent as it is
			}
		}
		sbText.append(strKey).append('=').append(strValue);
	}
}
