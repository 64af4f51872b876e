/*
 * Positions each ViewPager2 page in a flattened carousel, shrinking and shifting pages by how far
 * their left edge sits from the origin. The width used comes from the atom's origin rectangle
 * after GraphicLib scaling.
 */
package com.bralador.pqbos.topatom.extra;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Atom;

public class FlatMerryGoRoundViewpagerTransformer implements ViewPager2.PageTransformer {
    private Atom m_objAtom;
    private Rect rcView;

    public FlatMerryGoRoundViewpagerTransformer(Atom objAtom) {
        m_objAtom = objAtom;
        rcView = GraphicLib.getScaleRect(objAtom.getOriginRect());
    }

    @Override
    public void transformPage(View page, float position) {
        // Clamps the position to the range -1..1 for the translation term only; the alpha test
        // below still uses the raw position.
        float pos = (position >= 1f) ? 1f : (position <= -1f ? -1f : position);

        // The two half-width terms cancel, leaving left * 0.38 / width. For example, with a width
        // of 1000 and left at 500, fScale is 0.19, so the scale is 0.81. At position 0 the
        // translation is -380 + 0 + 166, which is -214.
        float fScale = (page.getLeft() + rcView.width() / 2 - rcView.width() / 2) * 0.38f / rcView.width();

        page.setScaleX(1 - Math.abs(fScale));
        page.setScaleY(1 - Math.abs(fScale));
        page.setTranslationX((-2 * rcView.width() * fScale) + (pos * rcView.width() / 6) + rcView.width() / 6);

        // Pages more than 1.5 positions away are hidden. All closer pages are made fully visible
        // again, because pages are reused.
        if (Math.abs(position) > 1.5f) {
            page.setAlpha(0);
        } else {
            page.setAlpha(1);
        }

        // Uses the scale as the elevation, so larger pages draw above the smaller ones.
        ViewCompat.setElevation(page, page.getScaleX());
    }
}
