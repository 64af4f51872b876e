package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The control of a row-number label: a read-only centred text.
 */
public class LabelNumofAtom extends TextView {

    public LabelNumofAtom(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }
}
