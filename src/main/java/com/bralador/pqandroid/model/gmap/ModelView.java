package com.bralador.pqandroid.model.gmap;

import android.content.Context;
import android.widget.FrameLayout;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.toplight.LightJDoc;

/**
 * The form's layout: every atom's window at its scaled rectangle, at least as tall as the form.
 */
public class ModelView extends FrameLayout {

    private LightJDoc m_objDoc;

    public ModelView(Context context, LightJDoc objDoc) {
        super(context);
        m_objDoc = objDoc;
    }

    /**
     * Takes the form's height again (a picture that fits its image makes the form taller); a
     * ScrollView measures its child by content, so the form height is the minimum.
     */
    public void setInitLayout(Context context) {
        setMinimumHeight((int) (m_objDoc.getFirstView().getViewAttrib().getFormHeight() * GraphicLib.s_fScaleY));
    }
}
