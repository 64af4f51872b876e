/*
 * Checks CubePagerTransformer on a real ViewPager2 of four plain pages, 400 by 300 pixels, each
 * tagged with its position in onBindViewHolder. The offscreen limit of 3 keeps every page
 * attached, so after a fake drag of half the width the test can read rotation, pivot and alpha
 * from each page the RecyclerView holds, telling them apart by tag.
 */
package com.bralador.pqbos.topatom.extra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cube transformer turning the pages of a ViewPager2 half way through a drag. */
@RunWith(RobolectricTestRunner.class)
public class CubePagerTransformerTest {

	@Test
	public void halfTurnedPagesAreRotatedAndFarPagesHidden() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		ViewPager2 pager = new ViewPager2(activity);
		pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@NonNull
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int nType) {
				View page = new View(parent.getContext());
				page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return new RecyclerView.ViewHolder(page) {};
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
				holder.itemView.setTag(position);
			}

			@Override
			public int getItemCount() {
				return 4;
			}
		});
		// Limit 3 keeps pages 2 and 3 laid out so their alpha can be checked.
		pager.setOffscreenPageLimit(3);
		// The transformer gets no control; the cast only selects the constructor that takes a
		// TabViewofAtom.
		pager.setPageTransformer(new CubePagerTransformer((com.bralador.pqbos.topatom.control.TabViewofAtom) null));
		activity.setContentView(pager, new ViewGroup.LayoutParams(400, 300));
		// Idling the main looper lets the pager lay out before the drag starts.
		shadowOf(Looper.getMainLooper()).idle();

		pager.beginFakeDrag();
		// Dragging left by 200, half of the 400-pixel width, moves halfway toward page 1.
		pager.fakeDragBy(-200);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView recycler = (RecyclerView) pager.getChildAt(0);
		for (int i = 0; i < recycler.getChildCount(); i++) {
			View page = recycler.getChildAt(i);
			int nPage = (int) page.getTag();
			// pages 0 and 1 stand at -0.5 and 0.5; pages 2 and 3 at 1.5 and 2.5
			if (nPage == 0) {
				assertEquals(-45f, page.getRotationY(), 0.5f);
				// Page 0 turns -45 degrees about its right edge at x 400 and page 1 +45 degrees
				// about its left edge, so the two meet at the shared edge.
				assertEquals(400f, page.getPivotX(), 0.01f);
			} else if (nPage == 1) {
				assertEquals(45f, page.getRotationY(), 0.5f);
				assertEquals(0f, page.getPivotX(), 0.01f);
				assertEquals(1f, page.getAlpha(), 0f);
			} else {
				// Pages a whole position or more from the middle are fully transparent.
				assertEquals(0f, page.getAlpha(), 0f);
			}
		}
		pager.endFakeDrag();
	}
}
