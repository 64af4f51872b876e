/*
 * Rotates ViewPager2 pages like the faces of a cube as they scroll.
 */
package com.bralador.pqbos.topatom.extra;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.pqbos.topatom.control.TabViewofAtom;
import com.bralador.pqbos.topsmartatom.control.CarouselImageofAtom;

public class CubePagerTransformer implements ViewPager2.PageTransformer  {
    TabViewofAtom m_objView;
    CarouselImageofAtom m_carosel;
    public CubePagerTransformer(TabViewofAtom objView){
        m_objView = objView;
    }

    public CubePagerTransformer(CarouselImageofAtom objView){
        m_carosel = objView;
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        // position is the page's offset from the current page. Pages more than one page away are
        // hidden, the pivot sits on the edge facing the center page, and the rotation is 90
        // degrees per page, so a position of -0.5 turns the page 45 degrees back around its right
        // edge.
        final float nAlphaFactor = Math.abs(position);
        view.setAlpha(nAlphaFactor > 1 ? 0 : 1);
        view.setPivotX(position <= 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * .5f);
        view.setRotationY(90f * position);
    }


}
