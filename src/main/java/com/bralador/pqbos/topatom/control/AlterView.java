package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bralador.pqandroid.R;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqbos.topatom.Input;
import com.bralador.pqbos.topatom.InputAttrib;

/**
 * Shows an Input's value where the Input is too low to edit in place. A tap marks it pressed and
 * gives the Input the focus; it is reset when the focus moves on.
 */
public class AlterView extends TextView {

    private Input m_objAtom;
    private int m_nScrollRow = -1;
    private int m_nBackColor = 0;

    public AlterView(Context context) {
        super(context);
        setSingleLine(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundResource(R.drawable.alterview_pressed);
                setPressed(true);
                if (m_objAtom.getScrollAtom() != null && -1 < m_nScrollRow)
                    m_objAtom.getScrollAtom().setSelectedRow(m_nScrollRow);
                m_objAtom.enable(true, true);
            }
        });
    }

    public void setOwnerAtom(Input objAtom) {
        m_objAtom = objAtom;
    }

    public void setScrollRow(int nRow) {
        m_nScrollRow = nRow;
    }

    /**
     * Font, colours and alignment of the Input's attribute.
     */
    public void setLandStyle(Attrib objAttrib) {
        InputAttrib attrib = (InputAttrib) objAttrib;
        GraphicLib.setFontStyle(this, attrib.getFont(attrib.getFontKey()));
        GraphicLib.setTextAlign(this, attrib.getHorzAlign());
        m_nBackColor = attrib.getBackColor().getARGB();
        setBackgroundColor(m_nBackColor);
    }

    /** The Input lost the focus: the pressed mark goes. */
    public void lostFocusControl() {
        resetFocusControl();
    }

    /** Another view took the focus: the pressed mark goes. */
    public void resetFocusControl() {
        setPressed(false);
        setBackgroundColor(m_nBackColor);
    }

    public void onDestroyProc() {
        setOnClickListener(null);
    }
}
