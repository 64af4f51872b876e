/*
 * Shrinks and shifts ViewPager2 pages vertically into a stacked carousel. The atom's origin rect,
 * scaled by GraphicLib, supplies the height h for every page. transformPage derives each page's
 * scale from its top offset and adds a shift based on its position.
 */
package com.bralador.pqbos.topatom.extra;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Atom;

/** 세로 방향 원형 페이지 변환 */
public class VerticalFlatMerryGoRoundViewpagerTransformer implements ViewPager2.PageTransformer {

    //region Variable
    private Atom m_objAtom;
    private Rect rcView;
    //endregion

    public VerticalFlatMerryGoRoundViewpagerTransformer(Atom objAtom) {
        m_objAtom = objAtom;
        rcView = GraphicLib.getScaleRect(objAtom.getOriginRect());
    }

    @Override
    public void transformPage(View page, float position) {

        // The clamp to [-1,1] applies only to the shift; the fade below uses the raw position.
        float r_position = position;
        if (position >= 1)
        {
            r_position = 1f;
        }
        else if (position <= -1)
        {
            r_position = -1f;
        }

        // The integer halves cancel, leaving top*0.38/h: with h=600 and top=300 this gives 0.19,
        // so scale is 0.81.
        float scale = (page.getTop() + rcView.height()/2 - rcView.height()/2) * 0.38f / rcView.height();
        scale = 1-Math.abs(scale);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // In the same example at position 0, the shift is -600*2*0.19 + 0 + 100 = -128 px.
        page.setTranslationY(-rcView.height() * 2 * ((page.getTop() + rcView.height()/2 - rcView.height()/2) * 0.38f / rcView.height())
                + r_position*rcView.height()/6 + rcView.height()/6);

        // Hide pages far from the current position
        if (Math.abs(position) > 1.5f)
        {
            page.setAlpha(0F);
        }
        else
        {
            page.setAlpha(1F);
        }
        // Elevation follows scale, so less-shrunk pages draw above smaller ones.
        ViewCompat.setElevation(page, scale);
    }
}
