package com.bralador.pqbos.topatom.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The control of a touch atom: it holds the value and knows its scroll row and column (-1 outside
 * a scroll).
 */
public interface TouchControl {

    String getValue();

    void setValue(String strValue);

    void setScrollPosition(int nRow, int nCol);

    int getScrollRowPos();

    int getScrollColPos();

    void hideSoftInputWindow();

    /** Draws the control for a report into the rectangle. */
    void onDrawReport(Paint paint, Canvas canvas, Rect rect);
}
