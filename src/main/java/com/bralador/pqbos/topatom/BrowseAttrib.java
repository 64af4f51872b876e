package com.bralador.pqbos.topatom;

import com.bralador.pqbos.topatom.extra.SumInfo;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.carrayx.CObArray;

import java.util.ArrayList;

/**
 * Settings of a browse: its columns (BrowseAtom) and its subtotals.
 * <p>
 * Archive (load only), after LookAttrib's values: the columns as a CObArray of BrowseAtom, int
 * subtotal count, then per subtotal String title, String group ("TOTAL" for one group of all
 * rows, else the fields whose change closes a group, "$"-joined, e.g. "ITM.KIND"), int count and
 * that many String field names to add up.
 */
public class BrowseAttrib extends LookAttrib {

    protected CObArray m_oaBrowseAtoms = new CObArray();
    protected ArrayList<String[]> m_alSumInfo = new ArrayList<String[]>();

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_oaBrowseAtoms.serialize(ar);
            m_alSumInfo.clear();
            int nCount = ar.toInt();
            while (nCount-- > 0) {
                String strTitle = ar.toStringX();
                String strGroup = ar.toStringX();
                String[] strSumFields = new String[ar.toInt()];
                for (int i = 0; i < strSumFields.length; i++)
                    strSumFields[i] = ar.toStringX();
                String[] strInfo = new String[2 + strSumFields.length];
                strInfo[0] = strTitle;
                strInfo[1] = strGroup;
                System.arraycopy(strSumFields, 0, strInfo, 2, strSumFields.length);
                m_alSumInfo.add(strInfo);
            }
        }
    }

    public CObArray getBrowseAtoms() {
        return m_oaBrowseAtoms;
    }

    /**
     * A SumInfo for each subtotal over the columns' fields; empty when the browse has none.
     */
    public ArrayList<SumInfo> createSumInfos() {
        ArrayList<String> alFields = new ArrayList<String>();
        for (int i = 0; i < m_oaBrowseAtoms.size(); i++)
            alFields.add(((BrowseAtom) m_oaBrowseAtoms.get(i)).getFieldName());
        ArrayList<SumInfo> alSumInfo = new ArrayList<SumInfo>();
        for (String[] strInfo : m_alSumInfo) {
            ArrayList<String> alSumFields = new ArrayList<String>();
            for (int i = 2; i < strInfo.length; i++)
                alSumFields.add(strInfo[i]);
            alSumInfo.add(new SumInfo(strInfo[0], strInfo[1], alFields, alSumFields));
        }
        return alSumInfo;
    }
}
