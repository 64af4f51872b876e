package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Settings of an extension scroll. The atom's rectangle is one row: the bound atoms lie inside it.
 * <p>
 * Archive (load only), after ScrollAttrib's values: int scroll type (3 rows side by side, 2 the list
 * grows with its rows, else a list down to the form's bottom), int columns per row line, boolean
 * select row (a touched row keeps the selected look), int check image key, int uncheck image key
 * (images of the selected and the other rows, -1 none), int label display type (0 crop, 1 resize,
 * else as is), int click effect (above 0 a ripple), boolean input row, double input row height,
 * boolean auto horizontal (a row narrows to an auto-sized input), int right padding (model units).
 */
public class ExtensionScrollAttrib extends ScrollAttrib {

    protected int m_nScrollType = 0;
    protected int m_nColCount = 1;
    protected boolean m_bSelectRow = false;
    protected int m_nCheckImageKey = -1;
    protected int m_nUncheckImageKey = -1;
    protected int m_nLabelDisplayType = 0;
    protected int m_nClickEffect = 0;
    protected boolean m_bInputRow = false;
    protected double m_dInputRowHeight = 0;
    protected boolean m_bAutoHoriz = false;
    protected int m_nRightPadding = 0;
    /** The next inquiry shows the list from its top. */
    protected boolean m_bRefreshScrollTop = false;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_nScrollType = ar.toInt();
            m_nColCount = Math.max(1, ar.toInt());
            m_bSelectRow = ar.toBoolean();
            m_nCheckImageKey = ar.toInt();
            m_nUncheckImageKey = ar.toInt();
            m_nLabelDisplayType = ar.toInt();
            m_nClickEffect = ar.toInt();
            m_bInputRow = ar.toBoolean();
            m_dInputRowHeight = ar.toDouble();
            m_bAutoHoriz = ar.toBoolean();
            m_nRightPadding = ar.toInt();
        }
    }

    public int getScrollType() {
        return m_nScrollType;
    }

    public int getColCount() {
        return m_nColCount;
    }

    public boolean getIsSelectRow() {
        return m_bSelectRow;
    }

    public int getCheckImageKey() {
        return m_nCheckImageKey;
    }

    public int getUncheckImageKey() {
        return m_nUncheckImageKey;
    }

    public int getLabelDisplayType() {
        return m_nLabelDisplayType;
    }

    public int getClickEffect() {
        return m_nClickEffect;
    }

    public boolean getInputRow() {
        return m_bInputRow;
    }

    public double getInputRowHeight() {
        return m_dInputRowHeight;
    }

    public boolean isautoHoriz() {
        return m_bAutoHoriz;
    }

    public int getRightPadding() {
        return m_nRightPadding;
    }

    public void setRefreshScrollTopFlag(boolean bRefresh) {
        m_bRefreshScrollTop = bRefresh;
    }
}
