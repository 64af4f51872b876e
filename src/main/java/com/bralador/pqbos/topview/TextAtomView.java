package com.bralador.pqbos.topview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Atom;

/**
 * A text view of an atom that draws its text itself; the base draws the focus frame while the atom
 * has the focus of its document.
 */
public class TextAtomView extends TextView {

    public TextAtomView(Context context) {
        super(context);
    }

    protected void onDraw(Canvas canvas, Atom objAtom) {
        if (objAtom.getDocument() == null || objAtom.getDocument().getFocusAtom() != objAtom)
            return;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * GraphicLib.s_fScale);
        paint.setColor(0xFF3F7FBF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
