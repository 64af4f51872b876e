/*
 * Shows a carousel of images for a browse atom, filled either by running the atom's SQL or by
 * setting an image property. createControl builds the carousel view and caches the attributes, and
 * createWindowAtom then calls DirectExecute, which runs loadImageData when the attributes ask for
 * direct execution. loadImageData builds the query from the atom's query manager and runs it
 * through BrowseAction as a cursor. It copies the rows with GetRowsSA and hands each row's first
 * column to SetImageDataRows, which adds bytes, downloaded URLs or paths to the view. setProperty,
 * getProperty and action map numeric ids onto setting images, clearing, reloading, selecting and
 * moving.
 */
package com.bralador.pqbos.topsmartatom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bralador.apserver.cursor.data.JCursorDBTable;
import com.bralador.lib.library.DBErrorMsgLib;
import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.R;
import com.bralador.pqbos.function.atom.BrowseAction;
import com.bralador.pqbos.model.ModelEvent;
import com.bralador.pqbos.model.ModelEventType;
import com.bralador.pqbos.param.BrowseActionParam;
import com.bralador.pqbos.sql.SqlQueryLib;
import com.bralador.pqbos.topatom.Browse;
import com.bralador.pqbos.topatom.dbmanager.DBMaster;
import com.bralador.pqbos.toplight.DocQueryMgr.DocQueryMgr;
import com.bralador.pqbos.topsmartatom.control.CarouselImageofAtom;
import com.bralador.pqcore.exception.PQDataServiceException;
import com.bralador.pqcore.exception.PQLocalDBException;
import com.bralador.pqcore.exception.PQRemoteException;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.exception.PQSessionTimeOutException;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.state.DataSourceInfo;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CDatabaseX;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

public class CarosuelImageAtom extends Browse {

    // --------------------------------------------------
    // Attributes
    // --------------------------------------------------
    private CarouselImageofAtom m_wndView = null;
    /**
     * Cached by createControl. loadImageData reads the table name and the all-load flag from it,
     * so a load before createControl would throw NullPointerException.
     */
    private CarouselImageAttrib m_objAttrib = null;
    private int m_nSQLIndex = -1;


    // --------------------------------------------------
    // Methods
    // --------------------------------------------------
    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
    }

    @Override
    protected View createControl(Context context) {
        m_objAttrib = (CarouselImageAttrib)getAttrib();


        // 컨트롤 생성
        m_wndView = new CarouselImageofAtom(context, this);
        m_wndView.setLandstyle();
        return m_wndView;
    } // createControl

    /**
     * Once the view is placed, a direct-execute carousel loads its images (its query needs a
     * login's databases).
     */
    @Override
    public void createWindowAtom(Context context, ViewGroup rootLayout) {
        super.createWindowAtom(context, rootLayout);
        if (m_objDoc.getSQLModel() != null)
            DirectExecute();
    }


    /**
     * Runs loadImageData only when the attributes enable direct execution and the atom view
     * exists; otherwise it returns false without querying. A true result means a result table came
     * back, not that any image was added.
     */
    public boolean DirectExecute() {
        boolean bResult = false;
        CarouselImageAttrib attrib = (CarouselImageAttrib)getAttrib();

        // 직접 실행일 경우 이미지 데이터를 조회한다.
        if (attrib.isDirectExec() && getAtomView() != null) {
            bResult = loadImageData();

            if (bResult && attrib.isSlideAutoPlay() == true) {
                // 자동 재생은 여기서 설정하지 않는다.
            }
        }

        return bResult;
    }


    public boolean loadImageData() {
        // A negative SQL index such as -1 is clamped to 0 before it selects the database and the
        // query manager.
        int nSqlIdx = Math.max(0, getSQLIndex());

        DataSourceInfo objDataSourceInfo = null;
        if (m_objDoc != null) {
            objDataSourceInfo = m_objDoc.getSQLModel().getStateManager(0)
                    .getLoginDataSourceInfo();
        } else {
            objDataSourceInfo = getDocument().getSQLModel().getStateManager(0)
                    .getLoginDataSourceInfo();
        }

        CDatabaseX objDatabaseX = new CDatabaseX(nSqlIdx, objDataSourceInfo);

        // A database that does not open ends the load with false before any query is built.
        if (!objDatabaseX.isOpen()) {
            return false;
        }

        DBMaster objMaster = getDBMaster();

        // Without a query manager for this index there is nothing to run, so false is returned.
        DocQueryMgr objQueryMgr = objMaster.getAtSQLManager(4, nSqlIdx);
        if (objQueryMgr == null) {
            return false;
        }

        try {
            // The query is built in four steps, in this order: the manager's text, then the SQL
            // model's conversion and DBMS form for this index, then substitution of atom variable
            // names from the document, then rewriting of the table alias to the attribute's table
            // name.
            String strSQL = objQueryMgr.toQuery(objMaster, -1, false, false);
            String strDBMSQuery = SqlQueryLib.getDBMSQuery(m_objDoc.getSQLModel().convertQuery(strSQL, nSqlIdx), m_objDoc.getSQLModel(), nSqlIdx);
            strDBMSQuery = SqlQueryLib.replaceAtomVarName(strDBMSQuery, m_objDoc, false);
            strDBMSQuery = SqlQueryLib.modifyTableAlias(strDBMSQuery, m_objAttrib.getTableName());

            JCursorDBTable tempCursorDBTable = null;
            try {
                // BrowseAction 생성 및 실행
                BrowseActionParam objActionParam = new BrowseActionParam();
                objActionParam.setCursor(true);

                BrowseAction action = new BrowseAction(m_objDoc);
                action.setNewBrowseParam(objActionParam, this);
                // The query runs as a cursor read, with the atom's variable name and the all-load
                // flag passed along; the returned table's rowData holds the fetched rows.
                tempCursorDBTable = action.executeDBIO(strDBMSQuery, getVarName(), nSqlIdx, m_objAttrib.isAllLoad());
            } catch (PQRemoteException re){
                // Each handled failure leaves tempCursorDBTable null. Remote errors show their own
                // message, data-service errors show a fixed resource message and local database
                // errors go to DBErrorMsgLib. A session timeout fires LOGIN_AGAIN on the document,
                // and anything else is only printed.
                Toast.makeText(m_objDoc.getActivityCtx(), re.getMessage(), Toast.LENGTH_SHORT).show();
            }catch (PQDataServiceException de){
                String strMsg = m_objDoc.getActivityCtx().getText(R.string.msg_browseaction_2).toString();
                Toast.makeText(m_objDoc.getActivityCtx(), strMsg, Toast.LENGTH_LONG).show();
            } catch (PQLocalDBException dm) {
                DBErrorMsgLib.toastErrorMsg(dm.getReason(), dm.getMessage(),dm.getQuery());
            }catch (PQSessionTimeOutException se){
                m_objDoc.fireModelEvent(new ModelEvent(this, ModelEventType.LOGIN_AGAIN));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 수정된 쿼리 부분을 초기화한다.
            objQueryMgr.setWhere("");
            // These resets run after success and failure alike. The where clause and modified
            // parts 1, 7 and 3 held by the query manager are therefore empty at its next toQuery
            // call.
            objQueryMgr.setModifyPartSQL(1, true, "");
            objQueryMgr.setModifyPartSQL(7, true, "");
            objQueryMgr.setModifyPartSQL(3, true, "");

            if (tempCursorDBTable == null){
                return false;
            }
            int nActualRowCount = tempCursorDBTable.TABLE.rowCount;

            // Block size is at most 10. For example, 25 rows give 10 per read, 3 rows give 3, and
            // an empty result gives 0. An all-load page holds every row (BrowseAction.executeDBIO),
            // and all of them are read.
            int nSearchBlockRowCount = m_objAttrib.isAllLoad() ? nActualRowCount : getSearchBlockRowCount(nActualRowCount);
            ArrayList<CStringArray> alRows = new ArrayList<>();

            // Each pass reads nSearchBlockRowCount rows from the start of rowData into alRows,
            // which is not cleared between passes, then hands alRows to SetImageDataRows. The loop
            // repeats only while the cursor reports more rows and all-load is on, so a block load
            // makes one pass.
            do {
                boolean bSuccess = GetRowsSA(tempCursorDBTable, alRows, nSearchBlockRowCount, false);

                if (bSuccess) {
                    SetImageDataRows(alRows);
                }
            } while (tempCursorDBTable.CURSOR_REMAIN && m_objAttrib.isAllLoad());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Exceptions while building the query or reading rows are printed and still end in true.
        // False comes only from a closed database, a missing query manager or a null result table.
        return true;
    }


    /**
     * Copies the first nGetRows rows of the result table into alBuffer as CStringArray records,
     * clearing the buffer first only when asked. It returns false for a null table or on any
     * exception, such as an index past the end of rowData, and rows added before the exception
     * stay in the buffer.
     */
    public boolean GetRowsSA(JCursorDBTable objResultTable, ArrayList<CStringArray> alBuffer, int nGetRows, boolean bClearBuffer) {
        if (objResultTable == null) {
            return false;
        }
        if (bClearBuffer) {
            alBuffer.clear();
        }
        try {
            for (int i = 0; i < nGetRows; i++) {
                Object[] objects = objResultTable.TABLE.rowData[i];
                CStringArray record = new CStringArray();
                record.addAll(Arrays.asList(objects));

                if (objects != null) {
                    for (int j = 0; j < record.size(); j++) {
                        // image cells (byte[]) stay as they are
                        if (record.get(j) instanceof String) {
                            record.set(j, StringLib.trimEnd((String) record.get(j)));
                        }
                    }
                    alBuffer.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Adds one image per row, taken from its first column only. A byte[] goes to the view as is, a
     * String naming an http or https URL is downloaded first, and any other String is added as a
     * file path. Empty rows, null first cells and other types are skipped.
     */
    private void SetImageDataRows(ArrayList<CStringArray> alRows) {
        for (int i = 0; i < alRows.size(); i++) {
            CStringArray stringArray = alRows.get(i);

            if (stringArray != null && stringArray.getCount() > 0) {
                Object objValue = stringArray.get(0);
                if (objValue != null) {
                    if (objValue instanceof byte[]) {
                        m_wndView.addValue((byte[])objValue);
                    }
                    else if (objValue instanceof String) {
                        // 이미지 파일 및 이미지 경로인 경우
                        String strFileName = objValue.toString();

                        if (strFileName.contains("http:") || strFileName.contains("HTTP:") || strFileName.contains("https:") || strFileName.contains("HTTPS:")) {
                            byte[] imageObject = null;
                            try {
                                // Glide decodes the URL as a bitmap sized to the atom rectangle
                                // and encodes it to bytes; future.get() blocks the calling thread
                                // until that finishes.
                                FutureTarget<byte[]> future = Glide.with(getActivityContext())
                                        .load(strFileName)
                                        .asBitmap()
                                        .toBytes()
                                        .into(this.getRect().getWidth(), this.getRect().getHeight());
                                imageObject = future.get();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // When the download fails, imageObject is still null and is passed to
                            // the view as null.
                            m_wndView.addValue(imageObject);
                        } else {
                            m_wndView.addValue(strFileName);
                        }
                    }
                }
            }
        }
    }


    /**
     * 조회 시 한 번에 가져오는 행 수
     */
    protected int getSearchBlockRowCount(int nTotalCount) {
        return Math.min(10, nTotalCount);
    }


    /**
     * Appends each path without clearing images already in the view.
     */
    public void setImageFileRows(ArrayList<String> alRows) {
        for (String value : alRows) {
            m_wndView.addValue(value);
        }
    }

    @Override
    public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        // Each property is reachable by a short id and a long id, and both are passed on as the
        // long id. 0 or 203 set images, 2 or 483 set the selected row, and 1 or 286 go to the GDI
        // setter.
        switch (wNameID) {
            case 0:
            case 203:
                // 이미지 값
                return set_ImageCarouselProperty(203, pvaArgs, pValue);
            case 2:
            case 483:
                // 선택 행
                return set_ImageCarouselProperty(483, pvaArgs, pValue);
            case 1:
            case 286:
                return set_GdiProperty(286, pvaArgs, pValue);
        }

        // Ids not listed return 3, the same code set_ImageCarouselProperty gives for ids it does
        // not handle; 0 marks a handled id.
        return 3;
    }

    public int set_ImageCarouselProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        int result = 3;

        switch (wNameID) {
            case 203:
                boolean bExpr = false;
                if (pvaArgs != null && 1 < pvaArgs.length) {
                    // A second argument equal to 1084 makes each name a server download path
                    // rather than a project file path.
                    if (pvaArgs[1].toInt() == 1084) {
                        bExpr = true;
                    }
                }

                // Only type 6 values, read as arrays, add images, and elements that are not
                // CVariantX are skipped. Any other type adds nothing but still returns 0.
                if (6 == pValue.getType()) {
                    // 파일명이 아닌 전체 경로를 저장한다. 식 값인 경우 서버 다운로드 경로를 사용한다.
                    ArrayList<String> alValue = new ArrayList<String>();
                    Object[] objArray = pValue.toArray().toArray();
                    for(Object objValue:objArray) {
                        if(objValue instanceof CVariantX) {
                            String strFileName = ((CVariantX)objValue).toStringX();

                            if(!bExpr) {
                                alValue.add(FileLib.getRealFilepath(strFileName, getProjectName()));
                            } else {
                                alValue.add(FileLib.KissGetSmartServerDownloadPath(m_objDoc.getEnvironmentInfo().getServerAddress(), strFileName));
                            }
                        }
                    }

                    setImageFileRows(alValue);
                }
                result = 0;
                break;
            case 483:
                int propertyValue = pValue.toInt();
                // The incoming row index goes through getRealIndex before it is selected;
                // getProperty passes the selected row through getRealReturnIndex on the way out.
                propertyValue = getRealIndex(propertyValue);
                m_wndView.setSelectedRow(propertyValue);
                result = 0;
                break;
        }

        return result;
    }

    @Override
    public int action(int wPropID, CVariantX[] pvaArgs, CVariantX pRetValue) {
        switch (wPropID) {
            case 4:
            case 5:
            case 218:
            case 273:
                // 이미지 지우기
                m_wndView.clearImages();
                return 0;
            case 3:
            case 372:
                // 이미지 다시 조회
                m_wndView.clearImages();
                // The reload runs even when direct execution is off, and its result is not
                // checked: 0 is returned either way.
                loadImageData();
                return 0;
            case 6:
            case 306:
                return raw_MoveAction(306, pvaArgs, pRetValue);
        }


        // Unlisted ids fall back to getProperty, so an id that is neither an action nor a readable
        // property returns 3.
        return this.getProperty(wPropID, pvaArgs, pRetValue);
    }

    @Override
    public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetValue) {
        int nResult = 3;

        switch (wNameID) {
            case 0:
            case 203:
                nResult = get_GdiProperty(203, pvaArgs, pRetValue);
                break;
            case 1:
            case 286:
                nResult = get_GdiProperty(286, pvaArgs, pRetValue);
                break;
            case 2:
            case 483:
                pRetValue.setValue(getRealReturnIndex(m_wndView.getSelectedRow()));
                nResult = 0;
                break;

        }
        return nResult;
    }


    public int raw_MoveAction(int wNameID, CVariantX[] pvaArgs, CVariantX pRetValue) {

        // Only id 306 with at least two arguments can move the carousel, and the direction comes
        // from the second argument. Any other style, missing arguments or another id do nothing
        // but still return 0.
        if(wNameID == 306 && pvaArgs != null && 1 < pvaArgs.length){
            int nStyle = pvaArgs[1].toInt(); // 1154: 이전, 1155: 다음
            switch (nStyle){
                case 1154:
                    m_wndView.movePrev();
                    break;
                case 1155:
                    m_wndView.moveNext();
                    break;
            }
        }


        return 0;
    }
}
