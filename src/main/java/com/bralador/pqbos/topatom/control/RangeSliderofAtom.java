package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.bralador.pqbos.topatom.Atom;

/**
 * The control of a range slider: a track from the minimum to the maximum with the chosen range
 * (start to end) drawn over it.
 */
public class RangeSliderofAtom extends View {

    private Atom m_objAtom;
    protected float m_fMin;
    protected float m_fMax;
    protected float m_fStart;
    protected float m_fEnd;
    protected Paint m_objPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSliderofAtom(Context context, Atom objAtom, float fMin, float fMax) {
        super(context);
        m_objAtom = objAtom;
        m_fMin = fMin;
        m_fMax = Math.max(fMin, fMax);
        m_fStart = m_fMin;
        m_fEnd = m_fMax;
    }

    public String getVarName() {
        return m_objAtom.getVarName();
    }

    /**
     * @param bRedraw true to show the new start at once
     */
    public void setStartValue(float fValue, boolean bRedraw) {
        m_fStart = Math.max(m_fMin, Math.min(fValue, m_fEnd));
        if (bRedraw)
            invalidate();
    }

    public void setEndValue(float fValue, boolean bRedraw) {
        m_fEnd = Math.min(m_fMax, Math.max(fValue, m_fStart));
        if (bRedraw)
            invalidate();
    }

    /** The part of the track (0..1) where the value lies. */
    protected float getRatio(float fValue) {
        return m_fMax > m_fMin ? (fValue - m_fMin) / (m_fMax - m_fMin) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fY = getHeight() / 2f;
        m_objPaint.setStrokeWidth(getHeight() / 6f);
        m_objPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, fY, getWidth(), fY, m_objPaint);
        m_objPaint.setColor(Color.BLUE);
        canvas.drawLine(getWidth() * getRatio(m_fStart), fY, getWidth() * getRatio(m_fEnd), fY, m_objPaint);
    }
}
