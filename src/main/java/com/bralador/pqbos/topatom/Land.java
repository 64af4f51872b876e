package com.bralador.pqbos.topatom;

import android.view.View;

/**
 * An atom that shows a value of the form (input, date, image ...). It may have an alternative view
 * that stands for the control where the control is too small to edit.
 */
public class Land extends RectX {

    public View getAlterView() {
        return null;
    }
}
