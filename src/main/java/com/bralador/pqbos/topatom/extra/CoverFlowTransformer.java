package com.bralador.pqbos.topatom.extra;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Cover flow: the pages beside the current one turn away about their inner edge and shrink; pages
 * more than one position away are hidden.
 */
public class CoverFlowTransformer implements ViewPager2.PageTransformer {

	@Override
	public void transformPage(@NonNull View page, float position) {
		float fPos = Math.max(-1f, Math.min(1f, position));
		page.setAlpha(Math.abs(position) > 1 ? 0 : 1);
		page.setPivotX(position < 0 ? page.getWidth() : 0f);
		page.setPivotY(page.getHeight() * .5f);
		page.setRotationY(-45f * fPos);
		page.setScaleX(1 - 0.2f * Math.abs(fPos));
		page.setScaleY(1 - 0.2f * Math.abs(fPos));
	}
}
