package com.bralador.pqbos.topatom;

import android.content.Context;
import android.view.View;

import com.bralador.pqbos.topatom.control.LabelNumofAtom;

/**
 * A read-only label that shows the number of its scroll row (from 1).
 */
public class LabelNum extends Land {

    @Override
    protected View createControl(Context context) {
        return new LabelNumofAtom(context);
    }
}
