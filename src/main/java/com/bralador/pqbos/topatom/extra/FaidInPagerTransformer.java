package com.bralador.pqbos.topatom.extra;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Fade: the pages stay in place (the slide is cancelled) and cross-fade by their distance from the
 * current position.
 */
public class FaidInPagerTransformer implements ViewPager2.PageTransformer {

	@Override
	public void transformPage(@NonNull View page, float position) {
		page.setTranslationX(-position * page.getWidth());
		page.setAlpha(Math.max(0f, 1 - Math.abs(position)));
	}
}
