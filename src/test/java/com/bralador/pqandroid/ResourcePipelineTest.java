package com.bralador.pqandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;


import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aapt run of the build: the app's resources and the AAR libraries' R classes work under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
	@Test
	public void appResourcesAndLibraryViewsLoad() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("오후", ctx.getString(R.string.msg_dateofatom_6));
		View calendar = LayoutInflater.from(ctx).inflate(R.layout.calendar_layout, null);
		assertTrue(calendar.findViewById(R.id.gridview) instanceof GridView);
		assertTrue(calendar.findViewById(R.id.todaydate).getLayoutParams() instanceof RelativeLayout.LayoutParams);
		// ViewPager2 reads its own styleable from the R that aapt made for androidx.viewpager2
		ViewPager2 pager = new ViewPager2(ctx);
		assertEquals(ViewPager2.ORIENTATION_HORIZONTAL, pager.getOrientation());
	}
}
