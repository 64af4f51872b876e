package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqcore.topapp.gdi.ObjectFont;

/**
 * The control of a button atom: its text in the atom's font colour, grey while disabled. The
 * button may show an image file instead of the model's image (its image path).
 */
public class ButtonofAtom extends Button {

    private Atom m_objAtom;
    private String m_strImagePath = "";

    public ButtonofAtom(Context context, Atom objAtom) {
        super(context);
        m_objAtom = objAtom;
    }

    /** The image file the button shows, "" when none. */
    public String getImagePath() {
        return m_strImagePath;
    }

    public void setButtonAtomEnbale(boolean bEnable) {
        setEnabled(bEnable);
    }

    /** The font colour when enabled, grey when not. */
    public void setButtonTextColor(boolean bEnable) {
        ObjectFont objFont = m_objAtom.getAttrib().getFont(m_objAtom.getAttrib().getFontKey());
        if (!bEnable)
            setTextColor(Color.GRAY);
        else
            setTextColor(objFont != null ? objFont.getColor().getARGB() : Color.BLACK);
    }
}
