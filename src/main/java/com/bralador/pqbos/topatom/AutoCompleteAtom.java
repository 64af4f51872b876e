/*
 * Backs an autocomplete control whose suggestions come either from the memory text held in its
 * AutoCompleteAttrib or from a database query. Loading reads the tab orders of bound atoms, and
 * createWindowAtom later turns them into the bound-atom list that setProperty forwards to.
 * MemoryHelp goes through AddingItem. DBHelp builds the query, stores the DB index and module key,
 * and runs it through search and insertData, which format each row with makeText. AddingItem and
 * insertData both push data into m_wndView, so createControl(Context) must have run first, and
 * insertData relies on the fields DBHelp sets.
 */
package com.bralador.pqbos.topatom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.lib.gigamole.ShadowLayout;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.sql.SqlQueryLib;
import com.bralador.pqbos.topatom.control.AutoCompleteofAtom;
import com.bralador.pqbos.topatom.dbmanager.DBMaster;
import com.bralador.pqbos.topatom.extra.MultiList;
import com.bralador.pqbos.topdbmanager.DBMgrNode;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.state.DataSourceInfo;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CDatabaseX;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.pqcore.topapp.carrayx.CStringArray;
import com.bralador.pqcore.topapp.carrayx.CUIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 描    述：自动完成内的atom
 */
public class AutoCompleteAtom extends Look {

    /**
     * Tab orders of the bound atoms, kept in archive order; createWindowAtom resolves each one to
     * the document atoms that carry it.
     */
    protected CUIntArray m_oaOrder;
    protected int m_nSQLIndex;
    /**
     * Column of m_pDataBuffer that DBHelp lists when no field info is set; the default -1 makes
     * DBHelp return null in that case.
     */
    protected int m_nDataColumn;
    protected CStringArray m_psaDispType;
    protected JBinDataTable m_pDataBuffer;
    protected AutoCompleteofAtom m_wndView;
    /**
     * Every cell of the last query result as text, rows by columns; a null cell becomes "null"
     * through String.valueOf, and DropData clears the array before each query.
     */
    protected String[][] m_poaResult;
    protected String m_strQuery;
    /**
     * Nonzero blocks insertData; it is set to 1 once a query has returned a table.
     */
    protected int    m_bSearchEnd;
    protected int    m_nCols;
    protected MultiList m_polBindedatom;
    DBMaster pDBMaster;
    CDatabaseX pDatabaseX;
    DBMgrNode pQueryMgr;
    /**
     * The login data source, DB index and module key are set by DBHelp and read by insertData, so
     * the query must be built before search runs.
     */
    DataSourceInfo objDataSourceInfo;
    int nDBIndex;
    String strModuleKey;
    public AutoCompleteAtom(){
        m_polBindedatom = new MultiList();
        m_oaOrder = new CUIntArray();
        m_nSQLIndex = -1;
        m_nDataColumn = -1;
        m_psaDispType = new CStringArray();
        m_pDataBuffer = new JBinDataTable();
        m_wndView = null;
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        int nLength;
        int nOrder, i;

        // Only loading is handled: the SQL index, then a count followed by that many tab orders.
        if ( !ar.isStored() ) {
            m_nSQLIndex = ar.toInt();

            // Clears the bound list and the old orders first, so the loaded orders replace earlier
            // ones instead of being appended to them.
            dropBindatom();
            nLength  = ar.toInt();
            for ( i = 0; i < nLength; i++ ) {
                nOrder = ar.toInt();
                m_oaOrder.add(nOrder);
            }
        }
    }
    @Override
    protected View createControl(Context context) {
        // The view is kept in m_wndView, which AddingItem and insertData write to, and is wrapped
        // in a ShadowLayout whose shadow distance scales with the atom's width; the full distance
        // is passed on through setshadowedlength.
        m_wndView = new AutoCompleteofAtom(context,this);
        ShadowLayout shadowLayout = new ShadowLayout(context);
        m_wndView.setParentShadowLayout(shadowLayout);
        m_wndView.setLandStyle();
        shadowLayout.setIsShadowed(true);
        shadowLayout.setShadowAngle(90.0F);
        shadowLayout.setShadowRadius( GraphicLib.s_fScale * 5.0F ); //gradation size
        shadowLayout.setShadowDistance(GraphicLib.getShadowSize(getRect().getWidth()));
        setshadowedlength(shadowLayout.getfullDistance());
        shadowLayout.setShadowColor(0xFF444444);
        shadowLayout.addView(m_wndView);
        shadowLayout.setZ(3);
        return shadowLayout;
    }

    @Override
    protected View createControl(Context context, int nRow, int nCol) {
        // Per-cell variant: builds a bare view with no shadow and leaves m_wndView untouched.
        AutoCompleteofAtom autoCompleteofAtom =new AutoCompleteofAtom(context,this);
        autoCompleteofAtom.setLandStyle();
        return autoCompleteofAtom;
    }

    @Override
    public int action(int wPropID, CVariantX[] pvaArgs, CVariantX pRetVal) throws PQScriptException {
        return super.action(wPropID, pvaArgs, pRetVal);
    }
    @Override
    public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) throws PQScriptException {
        // forwards the property to all binded atoms
        switch(wNameID) {
            // IDs 1 and 253 are sent on as 253, and 0 and 286 as 286; any other ID returns 3
            // without reaching the base class.
            case 1:
            case 253:
                for (Atom atom : getBindedAtoms()) {
                    atom.setProperty(253, pvaArgs, pRetVal);
                }
                return 0;

            case 0:
            case 286:
                for (Atom atom : getBindedAtoms()) {
                    atom.setProperty(286, pvaArgs, pRetVal);
                }
                return 0;

            default :
                return 3;
        }
    }

    @Override
    public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        // Reads the same aliases locally through get_GdiProperty instead of asking the bound
        // atoms.
        switch(wNameID){
            case 1:
            case 253:
                return get_GdiProperty(253, pvaArgs, pRetVal);
            case 0:
            case 286:
                return get_GdiProperty(286, pvaArgs, pRetVal);
            default:
                return 3;
        }
    }

    @Override
    public void createWindowAtom(Context context, ViewGroup viewGroup) {
        super.createWindowAtom(context,viewGroup);
        // The bound atoms are stored by tab order; the whole form is loaded by now.
        m_polBindedatom.removeAll();
        // The outer loop keeps the stored order, and every document atom with a matching m_nOrder
        // is added, so a repeated order, or two atoms sharing one, gives several entries.
        for (int nOrder : m_oaOrder) {
            for (Object objAtom : m_objDoc.getAtomList()) {
                if (((Atom) objAtom).m_nOrder == nOrder)
                    m_polBindedatom.addTail(objAtom);
            }
        }
    }
    /**
     * Returns a new list on each call, so changing it does not touch m_polBindedatom.
     */
    public  ArrayList<Atom> getBindedAtoms(){
        ArrayList<Atom> list = new ArrayList<>();
        for ( int i = 0; i <  m_polBindedatom.size(); i++ ) {
            list.add((Atom)m_polBindedatom.get(i));
        }
        return list;
    }
    /**
     * Builds one suggestion per memory entry by joining its '='-separated fields and turning the
     * listed positions into spaces. Example: memory 2\vA=B=C gives blank positions ["2"] and the
     * entry "A=B=C"; field index 1 equals 2-1, so the result is "A C".
     */
    public ArrayList<String> AddingItem(){
        ArrayList<String> alResult = new ArrayList<>();
        int nCurPos;
        int i;
        AutoCompleteAttrib pAttrib = (AutoCompleteAttrib)getAttrib();
        String strTemp = "";
        String strMemory;
        CStringArray saMemoryArray = new CStringArray();
        pAttrib.getMemoryHelpArray(saMemoryArray);
        // The raw entries, not the joined text, go to the view and reset its data.
        m_wndView.SetOrgData(saMemoryArray,true);
        strMemory = pAttrib.getstrMemory();

        String[] saBlankPos = new String[0];
        String[] saFields = null;
        // The part before the last \v is a comma list of 1-based field positions to blank;
        // getMemoryHelpArray drops that same part from the entries.
        if(true == strMemory.contains("\\v")){
            int nLength;
            nLength = strMemory.lastIndexOf("\\v");
            strMemory = strMemory.substring(0,nLength);
            saBlankPos = strMemory.split(",");
        }

        String strPos = "";

        for(int j = 0; j < saMemoryArray.getSize(); j++){
            // String.split drops trailing empty fields, so "A=B=" yields two fields.
            saFields = ((String)saMemoryArray.getAt(j)).split("=");
            strTemp ="";
            strPos = "";
            for(nCurPos = 0; nCurPos < saFields.length; nCurPos++){
                boolean bBlank = false;
                for(i = 0; i < saBlankPos.length;i++){
                    // an empty entry keeps the last parsed position
                    if(false == StringLib.isEmpty(saBlankPos[i])){
                        strPos = saBlankPos[i];
                    }
                    if(!strPos.isEmpty() && (Integer.parseInt(strPos)-1 == nCurPos)){
                        bBlank = true;
                        break;
                    }
                }
                if(bBlank == false) {
                    strTemp += saFields[nCurPos];
                }else{
                    strTemp += " ";
                }
            }
            alResult.add(strTemp.trim());

        }
        return  alResult;
    }

    public ArrayList<String> MemoryHelp() {

        AutoCompleteAttrib pAttrib = (AutoCompleteAttrib)getAttrib();
        ArrayList<String> poHelpAry = AddingItem();

        // Uses natural String order, so case matters and "B" sorts before "a".
        if ( pAttrib.isbSorted() ) {
            Collections.sort(poHelpAry);
        }
       return poHelpAry;

    }
    /**
     * With no field info it lists column m_nDataColumn of m_pDataBuffer, trimmed and with a null
     * cell as a single space, or returns null when there is no such data. Otherwise it resolves
     * the login data source, fetches SQL manager 4 for the attribute's DB index and returns the
     * rows from search; the result is null when the manager is missing or any step throws.
     */
    public ArrayList<String> DBHelp(){
        AutoCompleteAttrib pAttrib = (AutoCompleteAttrib)getAttrib();
        CStringArray fieldArray = new CStringArray();
        pAttrib.getFieldInfo(fieldArray);
        m_nCols = fieldArray.getSize();

        if ( m_nCols == 0 ) {
            if ( m_pDataBuffer != null && m_pDataBuffer.rowCount > 0 && m_nDataColumn > -1 ) {
                ArrayList<String> vsResult = new ArrayList<>();
                for ( int nRow = 0; nRow < m_pDataBuffer.rowCount; nRow++ ) {
                    String strData = (String) m_pDataBuffer.rowData[nRow][m_nDataColumn];
                    if(strData!=null){
                    vsResult.add(strData.trim());
                    }else {
                    vsResult.add(" ");
                    }
                }
                return vsResult;
            }
            else {
                return null;    /// no data
            }
        }
        String strDispType, strDataType;
            // Rebuilt with one display type per field descriptor; makeText reads it by column
            // through IsDisplay.
            m_psaDispType.removeAll();
            boolean bFirst = true;
            String[] fieldarray = fieldArray.toStringArray();
            for( String str : fieldarray) {
                String[] slice = str.split(String.valueOf('$'));
                if( bFirst == true) {
                    if( slice.length > 4){
                        strDataType = slice[4];
                    }
                    bFirst = false;
                }
                if (slice.length > 5) {
                    strDispType = slice[5];
                } else {
                    strDispType = "0";
                }
                m_psaDispType.add(strDispType);
            }

        m_strQuery = "";
        try{
            if( m_objDoc != null) {
                // State manager 0 of the document's SQL model supplies the login data source;
                // m_objDoc is preferred, and getDocument() is used when it is null.
                objDataSourceInfo = m_objDoc.getSQLModel().getStateManager(0).getLoginDataSourceInfo();
            }
            else {
                objDataSourceInfo = getDocument().getSQLModel().getStateManager(0).getLoginDataSourceInfo();
            }
            nDBIndex = objDataSourceInfo.getDBIndex();
            strModuleKey = objDataSourceInfo.getModuleKey();

            pDBMaster = getDBMaster();

            pDatabaseX = new CDatabaseX(nDBIndex, objDataSourceInfo);
            if ( pDBMaster != null ) {
                pQueryMgr = pDBMaster.getAtSQLManager(4, pAttrib.getDBIndex());

                if ( pQueryMgr != null ) {
                    // The query text goes through SQL-model conversion for the DB index, then the
                    // DBMS-specific form, then atom variable replacement, in that order.
                    m_strQuery = pQueryMgr.toQuery();
                    m_strQuery = m_objDoc.getSQLModel().convertQuery(m_strQuery, nDBIndex);
                    m_strQuery = SqlQueryLib.getDBMSQuery(m_strQuery, m_objDoc.getSQLModel(), nDBIndex);
                    m_strQuery = SqlQueryLib.replaceAtomVarName(m_strQuery, m_objDoc, false);
                    return search();
                }
            }
            return null;
        }catch(Exception e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Runs the stored m_strQuery and resets the view's data.
     */
    public ArrayList<String> search(){
        return  insertData(-1, true);
    }

    public boolean DropData(){
        m_poaResult = null;
        return true;
    }

    public ArrayList<String> getAutoCompleteDisplayType() {
        // Returns null when getAttrib(false) yields no attribute.
        AutoCompleteAttrib pAttrib = (AutoCompleteAttrib)getAttrib(false);
        if(pAttrib == null) {
            return null;
        }
        ArrayList<String> alDisplayType = new ArrayList<>();
        int iFieldArrayIndex = 0;
        CStringArray fieldArray = new CStringArray();
        pAttrib.getFieldInfo(fieldArray);
        // One entry per field descriptor: "0" when the descriptor is empty or its text after the
        // last '$' is "0", else "1". Example: "name$0" gives "0", while "name$1" and "name" both
        // give "1".
        while(iFieldArrayIndex != fieldArray.getSize()) {
            String fieldDesc = (String) fieldArray.getAt(iFieldArrayIndex);
            String strDisplayType = "0";
            if(StringLib.isEmpty(fieldDesc) || fieldDesc.substring(fieldDesc.lastIndexOf('$') + 1).equals("0")){
                alDisplayType.add(strDisplayType);
            }
            else{
                strDisplayType = "1";
                alDisplayType.add(strDisplayType);
            }
            iFieldArrayIndex++;
        }
        return alDisplayType;
    }

    public boolean IsDisplay(CStringArray pIsDisplay, int iIndex) {

        int nDispType = 0;
        // A negative index reads the first entry; an index past the end, an empty array or an
        // entry that does not parse counts as type 0.
        if ( iIndex < 0 ) {
            iIndex = 0;
        }

        try {
            if ( pIsDisplay.getSize() > 0 && iIndex < pIsDisplay.getSize() ) {
                 Object typeObject1 = pIsDisplay.getAt(iIndex);
                nDispType = Integer.parseInt(String.valueOf(typeObject1));

            }
        } catch ( Exception e ) {
            nDispType = 0;
        }


        // Types 0 and 2 are shown; any other type is hidden.
        if ( nDispType == 0 || 2 == nDispType) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * sOrgData and sDispLine are one-element arrays used as output, and text is appended to them.
     * A column is used when it is the first column, when its type is "0", or when the row has more
     * columns than there are types. Example: row [A, B] with types [1, 0] gives sOrgData "A=B="
     * and sDispLine "A&nbspB&nbsp".
     */
    private boolean makeText(ArrayList<String> psaRow, String[] sOrgData, String[] sDispLine, ArrayList<String> alDisplayType) {

            if ( psaRow == null || alDisplayType == null)
                return false;

            int nCols = psaRow.size();
        for ( int nCol = 0; nCol < nCols; nCol++ ) {
            if ( nCols > alDisplayType.size() || alDisplayType.get(nCol).equals("0") || nCol == 0 ) {
                String strData = String.valueOf(psaRow.get(nCol));
                if(strData==null){
                    strData=" ";
                }else {
                    strData = strData.trim();
                }
                sOrgData[0] += strData + String.valueOf('=');

                if(alDisplayType.get(0).equals("1")) {
                    strData+="&nbsp";
                    sDispLine[0] += strData;
                }

                else {
                    if ( IsDisplay(m_psaDispType, nCol) ) {
                        strData += ' ';
                        sDispLine[0] += strData;
                    }
                }
            }
        }
        return true;
    }
    public ArrayList<String> insertData(int nLoadRows, boolean  bReset) {

        // Returns null once a search has completed, until m_bSearchEnd is cleared.
        if ( m_bSearchEnd != 0 )
            return null;

        ArrayList<String> poDispText = new ArrayList<>();
        ArrayList<String> poAry = new ArrayList<>();
        AutoCompleteAttrib pAttrib = (AutoCompleteAttrib)getAttrib();



        // The empty first entry means display lines start at index 1 of the result.
        poDispText.add("");

        DropData();
        /// ----------------------------------------------- Data select
        try {
            // The data service is used when the SQL model treats nDBIndex as a local DB; nDBIndex
            // and strModuleKey come from the last DBHelp call.
            boolean bUseDataService = m_objDoc.getSQLModel().isLocalDB(nDBIndex);
            JBinDataTable pTable = DataService.executeOpenX(m_strQuery, "69", nDBIndex, strModuleKey, bUseDataService);

            // A null table is turned into an exception, so both kinds of failure return null
            // through the same catch.
            if (pTable==null ) {
                throw new Exception("Data result is null");   /// Exception
            }

            m_poaResult = new String[pTable.rowCount][pTable.colCount];
            for ( int r = 0; r < pTable.rowCount; r++ ) {
                for(int c = 0; c<pTable.colCount;c++) {
                    m_poaResult[r][c] = String.valueOf(pTable.rowData[r][c]);
                }
            }

        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }
        /// ----------------------------------------------- get data



        m_bSearchEnd = 1;
        ArrayList<String> alDisplayType = getAutoCompleteDisplayType();
        CStringArray vsOrgData = new CStringArray();
        CStringArray vsOrgeditData = new CStringArray();
        int nRow;

        nRow = m_poaResult.length;
        String strDisplay = "";

        for (String[] row : m_poaResult) {
            ArrayList<String> cells = new ArrayList<>(Arrays.asList(row));
            String[] sOrgData = {""};
            String[] sDispLine = {""};
            // When the first display type is "1", lines go to poAry for the trimming pass below;
            // otherwise each line goes straight into the result with its trailing spaces.
            if(makeText(cells, sOrgData, sDispLine, alDisplayType))
            {
                if(alDisplayType.get(0).equals("1")) {
                    poAry.add(sDispLine[0]);
                }
                else{
                    poDispText.add(sDispLine[0]);
                }
                // vsOrgData holds each row's used cells joined with '=', and is later handed to
                // the view.
                vsOrgData.add(sOrgData[0]);
            }
        }
        // Expects makeText to have added one poAry line for every row. Example: "A&nbspB&nbsp" is
        // cut to "&nbspB" and ends up as "B".
        for(int iCount = 0; iCount < nRow; iCount++) {
            if(alDisplayType.get(0).equals("1")) {
                strDisplay = poAry.get(iCount);
                // from the first separator up to the trailing "&nbsp"
                strDisplay = strDisplay.substring(strDisplay.indexOf("&nbsp"), strDisplay.length()-5);
                strDisplay = strDisplay.replace("&nbsp"," ");
                strDisplay = strDisplay.trim();
                poDispText.add(strDisplay);
            }
        }
        vsOrgeditData.removeAll();
        for(int iCount = 0; iCount < nRow; iCount++) {
            if(alDisplayType.get(0).equals("1")) {
                String stredit = "";
                stredit = vsOrgData.get(iCount).toString();
                stredit = stredit.substring(stredit.indexOf("=")+1);
                stredit = stredit.trim();
                vsOrgeditData.add(stredit);
            } else {
                vsOrgeditData.add(vsOrgData.get(iCount).toString().trim());
            }
        }
        // bReset is passed on to the view, and search always passes true; the returned list holds
        // the empty first entry followed by the display lines.
        m_wndView.SetOrgData(vsOrgData, bReset);
        return poDispText;
    }

    /**
     * Clears the bound atoms together with their stored orders; returns false only when the list
     * is null.
     */
    public boolean dropBindatom() {
        if ( m_polBindedatom == null )
            return false;
        m_polBindedatom.removeAll();
        m_oaOrder.removeAll();
        return m_polBindedatom.getCount() == 0;
    }

}
