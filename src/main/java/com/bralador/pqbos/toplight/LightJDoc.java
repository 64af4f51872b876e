package com.bralador.pqbos.toplight;

import android.content.Context;

import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.model.ModelEvent;
import com.bralador.pqbos.model.ModelEventListener;
import com.bralador.pqbos.model.ModelEventType;
import com.bralador.pqbos.script.server.CFuncServer;
import com.bralador.pqbos.script.server.CScriptServer;
import com.bralador.pqbos.script.server.CServiceServer;
import com.bralador.pqbos.sql.SQLModel;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Browse;
import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.topatom.Scrollable;
import com.bralador.pqbos.topatom.TabView;
import com.bralador.pqbos.topatom.control.EditofAtom;
import com.bralador.pqbos.topatom.dbmanager.DBMaster;
import com.bralador.pqbos.topatom.extra.MultiList;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.TypeX;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.gdi.GDIMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A form document read from a model (.QPM): the frame, the tab-view settings, the operations, the
 * GDI table, the DB master, the script and the atoms. Atoms reach the script, each other and the
 * form's activity through it.
 * <p>
 * Archive (load only), in this order:
 * FrameAttrib's values; int tab count, then per tab int colour, int image key, int image scale
 * type, String background file; int operation count, then per operation String target var and
 * String expression ("A+B-C": the target gets the sum, by the atoms' var names); GDIMgr's values;
 * DBMaster's values; CScriptServer's values; MultiList's values (the atoms, in tab order).
 */
public class LightJDoc {
	private Context m_objContext;
	private Context m_objActivityCtx = null;
	private EnvironmentInfo m_objEnvironmentInfo;
	private String m_strFilePath;

	private FrameAttrib m_objFrameAttrib = new FrameAttrib();
	private LightJView m_objFirstView = new LightJView(this, m_objFrameAttrib);
	private GDIMgr m_pGDIMgr = new GDIMgr();
	private DBMaster m_objDBMaster = new DBMaster();
	private CScriptServer m_objScriptServer = new CScriptServer(this, "");
	private MultiList m_olAtom = new MultiList();

	private ArrayList<Integer> m_alTabViewColor = new ArrayList<Integer>();
	private ArrayList<Integer> m_alTabViewImageKey = new ArrayList<Integer>();
	private ArrayList<Integer> m_alTabViewImageScaleType = new ArrayList<Integer>();
	private ArrayList<String> m_alTabViewBackground = new ArrayList<String>();
	private ArrayList<String[]> m_alOperation = new ArrayList<String[]>();

	private HashMap<String, Atom> m_hmAtom = new HashMap<String, Atom>();
	private ArrayList<Atom> m_alOrderAtom = new ArrayList<Atom>();
	private HashMap<String, ArrayList<String[]>> m_hmOperate = new HashMap<String, ArrayList<String[]>>();
	private ArrayList<TabView> m_alTabView = new ArrayList<TabView>();
	private ArrayList<ExtensionScrollAtom> m_alExtensionScrollAtom = new ArrayList<ExtensionScrollAtom>();
	private ArrayList<Browse> m_alBrowseAtom = new ArrayList<Browse>();

	private Atom m_objFocusAtom = null;
	private EditofAtom m_objFocusInputAtom = null;
	private SQLModel m_objSQLModel = null;
	private ActionManager m_objActionManager = new ActionManager(this);
	private DualAtom m_objDualAtom = new DualAtom(m_alOrderAtom);
	private ModelEventListener m_objModelEventListener = null;

	/**
	 * @param strFilePath the model file the document is read from
	 */
	public LightJDoc(Context objContext, EnvironmentInfo objEnvironmentInfo, String strFilePath) {
		m_objContext = objContext;
		m_objEnvironmentInfo = objEnvironmentInfo;
		m_strFilePath = strFilePath;
		m_objDBMaster.setDocument(this);
		m_olAtom.setDocument(this);
		m_olAtom.setDBMaster(m_objDBMaster);
		m_olAtom.setGDIManager(m_pGDIMgr);
	}

	public void serialize(CArchiveX ar) throws PQSerializeException {
		if (!ar.isStored()) {
			m_objFrameAttrib.serialize(ar);
			int nCount = ar.toInt();
			while (nCount-- > 0) {
				m_alTabViewColor.add(ar.toInt());
				m_alTabViewImageKey.add(ar.toInt());
				m_alTabViewImageScaleType.add(ar.toInt());
				m_alTabViewBackground.add(ar.toStringX());
			}
			nCount = ar.toInt();
			while (nCount-- > 0)
				m_alOperation.add(new String[]{ar.toStringX(), ar.toStringX()});
			m_pGDIMgr.serialize(ar);
			m_objDBMaster.serialize(ar);
			m_objScriptServer.serialize(ar);
			m_olAtom.serialize(ar);
		}
	}

	// ---- contexts, files, settings

	/** The context the model was read with. */
	public Context getContext() {
		return m_objContext;
	}

	/** The activity that shows the form; the reading context until one is set. */
	public Context getActivityCtx() {
		return m_objActivityCtx != null ? m_objActivityCtx : m_objContext;
	}

	public void setActivityCtx(Context objActivityCtx) {
		m_objActivityCtx = objActivityCtx;
	}

	public EnvironmentInfo getEnvironmentInfo() {
		return m_objEnvironmentInfo;
	}

	public String getProjectName() {
		return m_objEnvironmentInfo.getProjectName();
	}

	public String getFilePath() {
		return m_strFilePath;
	}

	public FrameAttrib getFrameAttrib() {
		return m_objFrameAttrib;
	}

	public LightJView getFirstView() {
		return m_objFirstView;
	}

	public GDIMgr getGDIManager() {
		return m_pGDIMgr;
	}

	public DBMaster getDBMaster() {
		return m_objDBMaster;
	}

	public MultiList getAtomList() {
		return m_olAtom;
	}

	public List<Integer> get_TabViewColor() {
		return m_alTabViewColor;
	}

	public List<Integer> get_TabViewImageKey() {
		return m_alTabViewImageKey;
	}

	public List<Integer> get_TabViewImageScaleType() {
		return m_alTabViewImageScaleType;
	}

	public List<String> get_TabViewBackground() {
		return m_alTabViewBackground;
	}

	// ---- atoms

	/**
	 * Registers a loaded atom: by var name, in tab order and in the lists of its kind.
	 */
	public void putAtomToMap(Atom objAtom) {
		if (objAtom.getVarName() != null)
			m_hmAtom.put(objAtom.getVarName(), objAtom);
		m_alOrderAtom.add(objAtom);
		if (objAtom instanceof TabView)
			m_alTabView.add((TabView) objAtom);
		if (objAtom instanceof ExtensionScrollAtom)
			m_alExtensionScrollAtom.add((ExtensionScrollAtom) objAtom);
		if (objAtom instanceof Browse)
			m_alBrowseAtom.add((Browse) objAtom);
	}

	/**
	 * Indexes the operations by the var names their expressions read, so that a changed atom finds
	 * the operations to run.
	 */
	public void makeConditionOperateArray() {
		m_hmOperate.clear();
		for (String[] strOperation : m_alOperation) {
			for (String strVar : strOperation[1].split("[+-]")) {
				strVar = strVar.trim();
				if (!m_hmOperate.containsKey(strVar))
					m_hmOperate.put(strVar, new ArrayList<String[]>());
				m_hmOperate.get(strVar).add(strOperation);
			}
		}
	}

	/** The atom with the var name, or null. */
	public Atom getAtomByVarName(String strVarName) {
		return m_hmAtom.get(strVarName);
	}

	public List<TabView> getTabViewList() {
		return m_alTabView;
	}

	public List<ExtensionScrollAtom> getExtensionScrollAtomList() {
		return m_alExtensionScrollAtom;
	}

	public List<Browse> getBrowseAtomList() {
		return m_alBrowseAtom;
	}

	/** The atom's place in tab order, or -1. */
	public int getCurrentAtomIndex(Atom objAtom) {
		return m_alOrderAtom.indexOf(objAtom);
	}

	public int getAtomColumnSize() {
		return m_alOrderAtom.size();
	}

	/** The atom after objAtom in tab order (after the last comes the first); null if not there. */
	public Object getNextOrderAtom(Atom objAtom) {
		int nIndex = m_alOrderAtom.indexOf(objAtom);
		if (nIndex == -1)
			return null;
		return m_alOrderAtom.get((nIndex + 1) % m_alOrderAtom.size());
	}

	public DualAtom getDualAtom() {
		return m_objDualAtom;
	}

	public Atom getFocusAtom() {
		return m_objFocusAtom;
	}

	public void setFocusAtom(Atom objAtom) {
		m_objFocusAtom = objAtom;
	}

	public void setFocusInputAtom(EditofAtom objEdit) {
		m_objFocusInputAtom = objEdit;
	}

	// ---- operations

	/** Runs the operations that read the changed atom: each target gets the sum of its expression. */
	public void executeAtomOperation(Atom objAtom) {
		if (objAtom.getVarName() == null || !m_hmOperate.containsKey(objAtom.getVarName()))
			return;
		for (String[] strOperation : m_hmOperate.get(objAtom.getVarName())) {
			Atom objTarget = getAtomByVarName(strOperation[0]);
			if (objTarget != null)
				objTarget.setValue(calculate(strOperation[1], null, -1));
		}
	}

	/** As executeAtomOperation, on the values of one row of the atom's scroll. */
	public void executeScrollAtomOperation(Atom objAtom, int nRow) {
		Scrollable objScroll = objAtom.getScrollAtom();
		if (objScroll == null || nRow < 0 || !m_hmOperate.containsKey(objAtom.getVarName()))
			return;
		for (String[] strOperation : m_hmOperate.get(objAtom.getVarName()))
			objScroll.setValue(nRow, strOperation[0], calculate(strOperation[1], objScroll, nRow));
	}

	/** The sum of "A+B-C" over the atoms' values (the scroll row's values when a scroll is given). */
	private String calculate(String strExpression, Scrollable objScroll, int nRow) {
		double dSum = 0;
		int nStart = 0;
		for (int i = 0; i <= strExpression.length(); i++) {
			if (i == strExpression.length() || (i > 0 && (strExpression.charAt(i) == '+' || strExpression.charAt(i) == '-'))) {
				String strTerm = strExpression.substring(nStart, i).trim();
				boolean bMinus = strTerm.startsWith("-");
				String strVar = strTerm.replaceFirst("^[+-]", "").trim();
				String strValue = null;
				if (objScroll != null)
					strValue = objScroll.getValue(nRow, strVar);
				else if (getAtomByVarName(strVar) != null)
					strValue = getAtomByVarName(strVar).getValue();
				dSum += (bMinus ? -1 : 1) * TypeX.toDouble(strValue);
				nStart = i;
			}
		}
		return TypeX.toString(dSum);
	}

	public ActionManager getActionManager() {
		return m_objActionManager;
	}

	/** Binds the document's inquiries to the databases. */
	public void initInquiryAction(SQLModel objSQLModel) {
		m_objSQLModel = objSQLModel;
	}

	public SQLModel getSQLModel() {
		return m_objSQLModel;
	}

	/**
	 * Asks the form's activity to open the form strForm with the argument; strModal "MODAL" opens
	 * it modal.
	 */
	public void openChildForm(String strForm, String strArg, String strModal) {
		fireModelEvent(new ModelEvent(this, ModelEventType.OPEN_CHILD_FORM, new String[]{strForm, strArg, strModal}));
	}

	// ---- model events and script

	public void setModelEventListener(ModelEventListener objListener) {
		m_objModelEventListener = objListener;
	}

	/** Hands the event to the document's listener (none: the event is dropped). */
	public void fireModelEvent(ModelEvent objEvent) {
		if (m_objModelEventListener != null)
			m_objModelEventListener.modelEventOccurred(objEvent);
	}

	/**
	 * Binds the script's functions to their executables and gives the script servers their
	 * contexts (the activity only when one shows the form).
	 */
	public boolean initScript() {
		CServiceServer.s_Context = m_objContext;
		if (m_objActivityCtx != null)
			CFuncServer.s_Context = m_objActivityCtx;
		return m_objScriptServer.initialize();
	}

	public CScriptServer getScriptServer() {
		return m_objScriptServer;
	}

	/**
	 * Runs "IM" + nEvent of the script nScrIndex (-1 the form's); -1 when there is none. With bWait
	 * the call runs now and its result is answered, otherwise it runs later on the main thread.
	 */
	public int executeScriptAction(int nScrIndex, int nEvent, String[] strArgs, boolean bWait) {
		return m_objScriptServer.executeScriptAction(nScrIndex, nEvent, strArgs, bWait);
	}

	/**
	 * Runs the after-handler "IA" + nEvent of the script nScrIndex, once the handler "IM" + nEvent
	 * ran; -1 when there is none.
	 */
	public int executeScriptAfterAction(int nScrIndex, int nEvent, String[] strArgs) {
		return m_objScriptServer.executeFunction(nScrIndex, "IA" + nEvent, strArgs, true);
	}

	/**
	 * The value of a variable of the form's script, or null. STAND-IN: the script's variables live
	 * in its function bodies, which are not run (CFuncExe), so there is none and this is always
	 * null; the callers then take a global info of that name (or the name itself).
	 */
	public String getScriptVarValue(String strVarName) {
		return null;
	}
}
