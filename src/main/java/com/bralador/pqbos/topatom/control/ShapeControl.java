package com.bralador.pqbos.topatom.control;

import android.graphics.Rect;

/**
 * A control that keeps its own shape inside a scroll row.
 */
public interface ShapeControl {

    void setScrollRect(Rect rect);

    void resetBackgroundResource(Rect rect);
}
