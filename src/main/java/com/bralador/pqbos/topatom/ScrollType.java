package com.bralador.pqbos.topatom;

import android.graphics.Rect;

/**
 * An atom that scrolls its own content: a scroll atom around it leaves a touch at (x, y) inside
 * rcView to the atom when this returns true.
 */
public interface ScrollType {
    boolean getScrollTypeRect(Rect rcView, int x, int y);
}
