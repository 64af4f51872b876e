package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.topatom.ExtensionScrollAttrib;
import com.bralador.pqbos.topatom.Scrollable;
import com.bralador.pqbos.topatom.extra.ExtensionScrollRecyclerAdapter;
import com.bralador.pqcore.library.lightGdi.Rectangle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The list of an extension scroll: a RecyclerView whose rows ExtensionScrollRecyclerAdapter makes
 * from the atom's data (side by side for scroll type 3, in a grid for more than one column). A
 * touch on a row selects it (the atom's selected row, an adapter position) and a tap runs the
 * atom's click script with the data row and the variable of the tapped cell.
 */
public class ExtensionScrollofAtom extends FrameLayout implements Scrollable.Control {

    public ExtensionScrollAtom m_objScrollAtom;
    private ExtensionScrollAttrib m_objAttrib;
    private RecyclerView m_wndRecycler;
    private ExtensionScrollRecyclerAdapter m_objAdapter;

    public ExtensionScrollofAtom(Context context, ExtensionScrollAtom objAtom) {
        super(context);
        m_objScrollAtom = objAtom;
        m_objAttrib = (ExtensionScrollAttrib) objAtom.getAttrib();

        m_wndRecycler = new RecyclerView(context);
        if (m_objAttrib.getScrollType() == 3)
            m_wndRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        else if (m_objAttrib.getColCount() > 1)
            m_wndRecycler.setLayoutManager(new GridLayoutManager(context, m_objAttrib.getColCount()));
        else
            m_wndRecycler.setLayoutManager(new LinearLayoutManager(context));

        m_objAdapter = new ExtensionScrollRecyclerAdapter(context, this, new ArrayList<>(objAtom.getBindedAtoms()), m_objAttrib,
                objAtom.getStrDatas(), objAtom.getImageDatas(), objAtom.getRadioDatas(), objAtom.getCheckDatas(), m_objAttrib.getColCount());
        m_objAdapter.setQueryBindIndex(objAtom.getQueryBindIndex());
        m_objAdapter.setChangedPropertyView((HashMap<String, View>) objAtom.getChangedPropertyView());
        m_objAdapter.setRangeSliderDatas(objAtom.getRangeSliderDatas());
        m_wndRecycler.setAdapter(m_objAdapter);

        final GestureDetector gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View rowView = m_wndRecycler.findChildViewUnder(e.getX(), e.getY());
                int nRow = getDataRow(rowView);
                if (nRow != -1)
                    m_objScrollAtom.scrollClickScript(nRow, getCellVarName(rowView, e));
                return false;
            }
        });
        m_wndRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // the row is selected before its controls see the touch
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    View rowView = rv.findChildViewUnder(e.getX(), e.getY());
                    if (rowView != null)
                        m_objScrollAtom.setSelectedRow(rv.getChildAdapterPosition(rowView));
                }
                gesture.onTouchEvent(e);
                return false;
            }
        });
        addView(m_wndRecycler, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The variable of the row's cell under the touch, "" when none. */
    private String getCellVarName(View rowView, MotionEvent e) {
        Rect rc = new Rect();
        for (int i = 0; i < ((ViewGroup) rowView).getChildCount(); i++) {
            View child = ((ViewGroup) rowView).getChildAt(i);
            child.getHitRect(rc);
            rc.offset(rowView.getLeft(), rowView.getTop());
            if (child.getVisibility() == View.VISIBLE && !"dummy".equals(child.getTag()) && rc.contains((int) e.getX(), (int) e.getY()))
                return (String) child.getTag();
        }
        return "";
    }

    public RecyclerView getRecyclerView() {
        return m_wndRecycler;
    }

    public ExtensionScrollRecyclerAdapter get_RecyclerAdapter() {
        return m_objAdapter;
    }

    /** The rectangle of one row: the atom's as loaded. */
    public Rectangle getRectangle() {
        return m_objScrollAtom.getOriginRect();
    }

    @Override
    public int getControlRowCount() {
        return m_objAdapter.getItemCount();
    }

    public ArrayList<HashMap<String, byte[]>> getAlImageDatas() {
        return m_objScrollAtom.getImageDatas();
    }

    public ArrayList<HashMap<String, String>> getRadioDatas() {
        return m_objScrollAtom.getRadioDatas();
    }

    public ArrayList<HashMap<String, Boolean>> getCheckDatas() {
        return m_objScrollAtom.getCheckDatas();
    }

    /** Whether the row already holds these bytes for the variable. */
    public boolean getContainsByteValue(int nRow, byte[] arValue, String strVarName) {
        byte[] arOld = m_objScrollAtom.getImgValue(nRow, strVarName);
        return arOld != null && Arrays.equals(arOld, arValue);
    }

    private int getInputRowShift() {
        return m_objAttrib.getInputRow() ? 1 : 0;
    }

    /** The row view that shows the data row now, or null. */
    public View getRowView(int nRow) {
        RecyclerView.ViewHolder holder = m_wndRecycler.findViewHolderForAdapterPosition(nRow + getInputRowShift());
        return holder != null ? holder.itemView : null;
    }

    /** The data row of a row view or a view inside one; -1 for none and for the input row. */
    public int getDataRow(View view) {
        while (view != null && view.getParent() != m_wndRecycler) {
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        if (view == null)
            return -1;
        int nPos = m_wndRecycler.getChildAdapterPosition(view);
        return nPos == RecyclerView.NO_POSITION ? -1 : Math.max(-1, nPos - getInputRowShift());
    }

    /**
     * Shows the atom's data again; the rows that changed or came in are found by the diff. A list
     * that grows with its rows (scroll type 2) takes their height.
     */
    public void recyclerNotify() {
        m_objAdapter.updateListItems(m_objScrollAtom.getStrDatas(), m_objScrollAtom.getImageDatas(), m_objScrollAtom.getRadioDatas(),
                m_objScrollAtom.getCheckDatas(), m_objScrollAtom.getRangeSliderDatas(), -1);
        if (m_objAttrib.getScrollType() == 2)
            calculateModelView(m_objAdapter.getItemCount());
    }

    /** Shows the data row again. */
    public void recyclerNotify(int nRow) {
        m_objAdapter.updateListItems(m_objScrollAtom.getStrDatas(), m_objScrollAtom.getImageDatas(), m_objScrollAtom.getRadioDatas(),
                m_objScrollAtom.getCheckDatas(), m_objScrollAtom.getRangeSliderDatas(), nRow + getInputRowShift());
    }

    /**
     * Sizes the list for nItemCount rows (the input row counted): scroll type 2 grows to show them
     * all, the input row at its own height, type 3 is one row high, the others reach down to the
     * bottom of the form.
     */
    public void calculateModelView(int nItemCount) {
        Rectangle rc = m_objScrollAtom.getOriginRect().clone();
        int nType = m_objAttrib.getScrollType();
        if (nType == 2) {
            int nInput = Math.min(nItemCount, getInputRowShift());
            int nLines = (nItemCount - nInput + m_objAttrib.getColCount() - 1) / m_objAttrib.getColCount();
            rc.setHeight(rc.getHeight() * Math.max(1, nLines) + nInput * (int) m_objAttrib.getInputRowHeight());
        } else if (nType != 3) {
            int nFormHeight = m_objScrollAtom.getDocument().getFrameAttrib().getFormHeight();
            rc.setHeight(Math.max(rc.getHeight(), nFormHeight - rc.getTop()));
        }
        m_objScrollAtom.moveControl(rc);
    }
}
