package com.bralador.pqbos.topebookatom.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.control.TouchControl;

/**
 * The control of an e-book multimedia atom: it shows the name of its media file (its value). It
 * can be edited (a new file chosen) unless it is disabled; the input-row dialog edits a new row.
 */
public class EBookMultiMediaofAtom extends TextView implements TouchControl {

    private String m_strValue = "";
    private boolean m_bEditMode = false;
    private boolean m_bInputRowDialog = false;
    private int m_nRow = -1;
    private int m_nCol = -1;

    public EBookMultiMediaofAtom(Context context) {
        super(context);
    }

    /** A disabled control takes no taps and leaves editing. */
    public void setIsEnabled(boolean bEnabled) {
        setEnabled(bEnabled);
        m_bEditMode &= bEnabled;
    }

    public void setEditModeFalse() {
        m_bEditMode = false;
    }

    /** Back to a control without a value, out of editing: a recycled row starts so. */
    public void resetSettings() {
        m_bEditMode = false;
        setValue("");
    }

    public void setIsInputRowDialog(boolean bInputRowDialog) {
        m_bInputRowDialog = bInputRowDialog;
    }

    @Override
    public String getValue() {
        return m_strValue;
    }

    @Override
    public void setValue(String strValue) {
        m_strValue = strValue != null ? strValue : "";
        setText(m_strValue.substring(m_strValue.lastIndexOf('/') + 1));
    }

    @Override
    public void setScrollPosition(int nRow, int nCol) {
        m_nRow = nRow;
        m_nCol = nCol;
    }

    @Override
    public int getScrollRowPos() {
        return m_nRow;
    }

    @Override
    public int getScrollColPos() {
        return m_nCol;
    }

    @Override
    public void hideSoftInputWindow() {
    }

    @Override
    public void onDrawReport(Paint paint, Canvas canvas, Rect rect) {
        GraphicLib.drawTextRect(paint, canvas, getText().toString(), rect, 0, 0);
    }
}
