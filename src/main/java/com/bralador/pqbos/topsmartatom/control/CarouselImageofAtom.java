/*
 * Shows a set of images as pages of a ViewPager2, each page a Fragment wrapping a prebuilt
 * FrameLayout that holds one ImageView. setLandstyle has to run first: it draws the border and
 * background, creates the pager with an empty adapter, sets swiping, transformer and orientation
 * by carousel type, and keeps the selected row in step with the shown page. Every addValue or
 * clearImages call goes through resetPages, which rebuilds all page layouts from m_alImage and
 * sets a new adapter over them, so m_alImage decides the page count. While the view is attached to
 * a window, an optional auto-play runnable calls moveNext once per cycle.
 */
package com.bralador.pqbos.topsmartatom.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.extra.CoverFlowTransformer;
import com.bralador.pqbos.topatom.extra.CubePagerTransformer;
import com.bralador.pqbos.topatom.extra.FaidInPagerTransformer;
import com.bralador.pqbos.topatom.extra.FlatMerryGoRoundViewpagerTransformer;
import com.bralador.pqbos.topatom.extra.VerticalFlatMerryGoRoundViewpagerTransformer;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.topsmartatom.CarosuelImageAtom;
import com.bralador.pqbos.topsmartatom.CarouselImageAttrib;

import java.util.ArrayList;

public class CarouselImageofAtom extends FrameLayout {

    /**
     * -1 means no page is selected; resetPages keeps it at -1 only while there are no images.
     */
    int m_nSelectedRow = -1;
    private int m_nSlidingStyle;
    CarouselImageAttrib objAttrib;
    LightJDoc objDoc;
    CarosuelImageAtom objAtom;
    Context actContext;
    private ViewPager2 m_objViewPager;
    /**
     * One FrameLayout per image, each holding a single ImageView; the adapter reads this array, so
     * it is replaced only together with a new adapter.
     */
    private FrameLayout[] m_alViewLayout;
    private CarouselPagerAdapter adapter;
    private FragmentManager m_objFragmentManager;
    /**
     * The image of each page, in order; null for one that could not be read (an empty page).
     */
    private ArrayList<Bitmap> m_alImage = new ArrayList<Bitmap>();

    /**
     * Auto-play: the next page every cycle (seconds) while the carousel is shown.
     */
    private final Runnable m_objAutoPlay = new Runnable() {
        @Override
        public void run() {
            moveNext();
            // Reposting itself keeps the loop running until onDetachedFromWindow removes it; a
            // cycle of 3 gives a 3000 ms delay.
            postDelayed(this, (long) (objAttrib.getSlidePlayCycle() * 1000));
        }
    };

    private String TAG = CarouselImageofAtom.class.getSimpleName();

    /**
     * Only caches the atom, its attribute, its document and the document's activity context; no
     * view exists until setLandstyle runs.
     */
    public CarouselImageofAtom(Context context , CarosuelImageAtom objAtom) {
        super(context);
        this.objAtom = objAtom;
        objAttrib = (CarouselImageAttrib) objAtom.getAttrib();
        objDoc = objAtom.getDocument();
        actContext = objDoc.getActivityCtx();
    }

    /**
     * Must run before addValue, clearImages or setSelectedRow, which all use the pager and
     * fragment manager created here.
     */
    public void setLandstyle() {
        m_nSlidingStyle = objAttrib.getCarouselType();


        // border style 0 means no visible border
        int colorBorder;
        if (objAttrib.getBorderStyle() == 0)
            colorBorder = Color.TRANSPARENT;
        else if (objAttrib.getColorBorder() != null)
            colorBorder = objAttrib.getColorBorder().getARGB();
        else
            colorBorder = Color.BLACK;

        // One unit scaled by GraphicLib.s_fScale and truncated, e.g. a scale of 2.0 gives 2 px and
        // 1.5 gives 1 px.
        int strokeWidth = (int) (1 * GraphicLib.s_fScale);
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(strokeWidth, colorBorder);
        gd.setColor(objAttrib.getBackColor().getARGB());
        this.setBackground(gd);

        m_objViewPager = new ViewPager2(actContext);
        // The fragment manager comes from the target atom's document activity, which the cast
        // requires to be a FragmentActivity.
        FragmentManager fragmentManager = ((FragmentActivity) objAttrib.getTargetAtom()
                .getDocument().getActivityCtx()).getSupportFragmentManager();
        m_objFragmentManager = fragmentManager;

        // Starts with zero pages so an adapter can be built before any image is added.
        setObjectView(0);
        try {
            adapter = new CarouselPagerAdapter(fragmentManager, ((MapModelActivity) actContext).getLifecycle());
            m_objViewPager.setAdapter(adapter);
            m_objViewPager.setId(this.hashCode());
            // Keeping every page offscreen leaves all pages created. ViewPager2 accepts only
            // limits of 1 or more, or its default of -1.
            m_objViewPager.setOffscreenPageLimit(Math.max(1, m_alViewLayout.length));
        } catch (Exception e) {
            // Only logged; the pager is still added below, possibly without an adapter.
            Log.e(TAG, "Error in Create carouselofimage");
        }

        // With clipping off, transformers can draw neighbouring or moved pages outside the pager's
        // bounds.
        m_objViewPager.setClipChildren(false);
        m_objViewPager.setClipToPadding(false);

        // Types 0 and 3 turn swiping off, so pages change only through setSelectedRow, moveNext,
        // movePrev or auto-play; 1 keeps the default; 2 and 4 to 7 set a transformer, 7 also
        // scrolling vertically; any other value keeps the defaults.
        switch (m_nSlidingStyle) {
            case 0:
                m_objViewPager.setUserInputEnabled(false);
                break;
            case 1:
                m_objViewPager.setUserInputEnabled(true);

                break;
            case 2:
                m_objViewPager.setPageTransformer(new CubePagerTransformer(this));
                break;
            case 3:

                m_objViewPager.setUserInputEnabled(false);
                break;
            case 4:

                m_objViewPager.setPageTransformer(new FaidInPagerTransformer());
                break;
            case 5:

                m_objViewPager.setPageTransformer(new CoverFlowTransformer());
                break;
            case 6:
                m_objViewPager.setPageTransformer(new FlatMerryGoRoundViewpagerTransformer(objAtom));
                break;
            case 7:
                m_objViewPager.setPageTransformer(new VerticalFlatMerryGoRoundViewpagerTransformer(objAtom));
                m_objViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
                break;
        }

        // the selected row follows the page shown, also when the user swipes
        m_objViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position < m_alImage.size())
                    m_nSelectedRow = position;
            }
        });
        addView(m_objViewPager);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only when auto-play is set and the cycle is positive; the detach handler removes
        // it, so attaching again does not start a second loop.
        if (objAttrib.isSlideAutoPlay() && objAttrib.getSlidePlayCycle() > 0)
            postDelayed(m_objAutoPlay, (long) (objAttrib.getSlidePlayCycle() * 1000));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(m_objAutoPlay);
        super.onDetachedFromWindow();
    }

    /**
     * Wraps a page layout handed in at construction; being static, it holds no reference to the
     * carousel.
     */
    public static class CarouselFragment extends Fragment {

        FrameLayout objView;

        public CarouselFragment(FrameLayout view) {
            objView = view;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Each call builds a new wrapper, so the same page layout moves from the earlier
            // wrapper into this one.
            FrameLayout objFrameLayout = new FrameLayout(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // a page view can only have one parent, so detach it from the previous one
            if (objView.getParent() != null){
                // The former parent is an earlier wrapper built here, which held only this page,
                // so emptying it is enough to free the page.
                FrameLayout parentView = (FrameLayout)objView.getParent();
                parentView.removeAllViews();
            }
            objFrameLayout.addView(objView);
            objFrameLayout.setLayoutParams(lp);
            return objFrameLayout;
        }
    }

    /**
     * Builds one fragment per page up front and hands out those same instances; getItemCount reads
     * the current page array, which is why resetPages replaces the array and the adapter together.
     */
    public class CarouselPagerAdapter extends FragmentStateAdapter {
        private ArrayList<Fragment> alFragList;

        public CarouselPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
            alFragList = new ArrayList<Fragment>();

            for (int i = 0 ; i < m_alViewLayout.length ; i++){
                alFragList.add(new CarouselFragment(m_alViewLayout[i]));
            }

        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return alFragList.get(position);
        }

        @Override
        public int getItemCount() {
            return m_alViewLayout.length;
        }
    }

    /**
     * Replaces the page array with length empty pages; setImageView runs here before any image is
     * set, so only layout and scale type apply, and a length of 0 gives no pages.
     */
    public void setObjectView(int length) {
        m_alViewLayout = new FrameLayout[length];
        for (int i = 0; i < length; i++) {
            ImageView objView = new ImageView(actContext);
            setImageView(objView);

            // one page layout per image
            m_alViewLayout[i] = new FrameLayout(actContext);
            m_alViewLayout[i].addView(objView);

        }
    }


    /**
     * Sets layout and scale type from the display type, then, if the view already shows an image,
     * replaces it with a rotated and flipped copy.
     */
    public void setImageView(final ImageView objView) {


        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        objView.setLayoutParams(lp);
        // Display types 0 and 4 draw the image unscaled, 3 fits it keeping its aspect, any other
        // type stretches it to the page.
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

        switch (objAttrib.getDisplayType()) {
            case 0:
            case 4:
                scaleType = ImageView.ScaleType.CENTER;
                break;
            case 3:
                scaleType = ImageView.ScaleType.FIT_CENTER;
                break;
        }

        if (objAttrib.getDisplayType() == 0) {
            lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;

            // map the image alignment flag to a layout gravity
            switch (objAttrib.getImageAlign()) {
                case 1:
                    lp.gravity = Gravity.START | Gravity.TOP;
                    break;
                case 2:
                    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    break;
                case 4:
                    lp.gravity = Gravity.END | Gravity.TOP;
                    break;
                case 16:
                    lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    break;
                case 64:
                    lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    break;
                case 256:
                    lp.gravity = Gravity.START | Gravity.BOTTOM;
                    break;
                case 512:
                    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    break;
                case 1024:
                    lp.gravity = Gravity.END | Gravity.BOTTOM;
                    break;
                default:
                    lp.gravity = Gravity.CENTER;
                    break;
            }

        } else if (objAttrib.getDisplayType() == 3) {
            objView.setAdjustViewBounds(true);
            Drawable d = objView.getDrawable();
            // a freshly created view has no drawable yet, so there is nothing to position
            if (d != null) {
                Matrix m = new Matrix();
                Rect bounds = d.getBounds();

                // centered unless the alignment says otherwise
                float dx = (objView.getMeasuredWidth() - bounds.width()) / 2.0F;
                float dy = (objView.getMeasuredHeight() - bounds.height()) / 2.0F;

                switch (objAttrib.getImageAlign()) {
                    case 1:
                        dx = 0;
                        dy = 0;
                        break;
                    case 2:
                        dx = (float) objView.getMeasuredWidth() / 2 - (float) bounds.width() / 2;
                        dy = 0;
                        break;
                    case 4:
                        dx = objView.getMeasuredWidth() - bounds.width();
                        dy = 0;
                        break;
                    case 16:
                        dx = 0;
                        dy = (float) objView.getMeasuredHeight() / 2 - (float) bounds.height() / 2;
                        break;
                    case 64:
                        dx = objView.getMeasuredWidth() - bounds.width();
                        dy = (float) objView.getMeasuredHeight() / 2 - (float) bounds.height() / 2;
                        break;
                    case 256:
                        dx = 0;
                        dy = objView.getMeasuredHeight() - bounds.height();
                        break;
                    case 512:
                        dx = (float) objView.getMeasuredWidth() / 2 - (float) bounds.width() / 2;
                        dy = objView.getMeasuredHeight() - bounds.height();
                        break;
                    case 1024:
                        dx = objView.getMeasuredWidth() - bounds.width();
                        dy = objView.getMeasuredHeight() - bounds.height();
                        break;
                }
                m.postTranslate(dx, dy);
                objView.setImageMatrix(m);
            }


        } else {
            // Any other display type fills the page, and the carousel is asked to lay out again.
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;

            objView.invalidate();
            this.requestLayout();

        }
        objView.setScaleType(scaleType);


        if (objView.getDrawable() != null) {

            // Rotation is applied before flipping, both taken from the attribute.
            Bitmap bitmap = GraphicLib.drawableToBitmap(objView.getDrawable());
            Bitmap newbitmap = GraphicLib.updateRotateType(bitmap, objAttrib.getRotateType());
            newbitmap = GraphicLib.updateFlipType(newbitmap, objAttrib.getFlipType());
            objView.setImageBitmap(newbitmap);
        }
    }


    /**
     * -1 while the carousel has no images.
     */
    public int getSelectedRow() { return m_nSelectedRow; }

    /**
     * Slides to the page; an index that has no page changes nothing.
     */
    public void setSelectedRow(int p_nSelectedRow) {
        if (p_nSelectedRow < 0 || p_nSelectedRow >= m_alImage.size())
            return;
        m_nSelectedRow = p_nSelectedRow;
        // Scrolls with animation; onPageSelected then sets the same row again.
        m_objViewPager.setCurrentItem(p_nSelectedRow, true);
    }

    /**
     * Adds a page with the image file strFilePath (a full path).
     */
    public void addValue(String strFilePath) {
        // BitmapFactory.decodeFile gives null for a file it cannot decode, which becomes an empty
        // page; every add rebuilds all pages.
        m_alImage.add(BitmapFactory.decodeFile(strFilePath));
        resetPages();
    }

    /**
     * Adds a page with the image in arData; null gives an empty page.
     */
    public void addValue(byte []arData) {
        // An undecodable array also yields null from decodeByteArray and so an empty page.
        m_alImage.add(arData == null ? null : BitmapFactory.decodeByteArray(arData, 0, arData.length));
        resetPages();
    }

    /**
     * The next page; after the last one comes the first.
     */
    public void moveNext() {
        // Steps from the pager's current item rather than m_nSelectedRow; e.g. with 3 images, item
        // 2 goes to (2 + 1) % 3 = 0.
        if (m_alImage.size() > 0)
            setSelectedRow((m_objViewPager.getCurrentItem() + 1) % m_alImage.size());
    }

    /**
     * The previous page; before the first one comes the last.
     */
    public void movePrev() {
        // Adding the size first keeps the sum non-negative: item 0 of 3 gives (0 + 3 - 1) % 3 = 2.
        if (m_alImage.size() > 0)
            setSelectedRow((m_objViewPager.getCurrentItem() + m_alImage.size() - 1) % m_alImage.size());
    }

    /**
     * Leaves zero pages, and resetPages sets the selected row to -1.
     */
    public void clearImages() {
        m_alImage.clear();
        resetPages();
    }

    /**
     * Rebuilds one page per image (turned and flipped as the attribute says) and
     * a new adapter over them; the selected page stays where it still exists, else the first is shown.
     */
    private void resetPages() {
        setObjectView(m_alImage.size());
        for (int i = 0; i < m_alImage.size(); i++) {
            Bitmap bitmap = m_alImage.get(i);
            // A null image keeps its empty ImageView but still counts as a page.
            if (bitmap == null)
                continue;
            ImageView objView = (ImageView) m_alViewLayout[i].getChildAt(0);
            objView.setImageBitmap(bitmap);
            // Runs after the bitmap is set so the rotation, flip and alignment steps see a
            // drawable.
            setImageView(objView);
        }

        // A new adapter is needed because the old one built its fragment list from the previous
        // page array.
        adapter = new CarouselPagerAdapter(m_objFragmentManager, ((MapModelActivity) actContext).getLifecycle());
        m_objViewPager.setAdapter(adapter);
        m_objViewPager.setOffscreenPageLimit(Math.max(1, m_alViewLayout.length));
        // Clamps the row into the image list: e.g. row 4 with 3 images becomes 2, the last page,
        // row -1 becomes 0 once images exist, and with no images it stays -1 and no page is set.
        m_nSelectedRow = Math.min(Math.max(m_nSelectedRow, 0), m_alImage.size() - 1);
        if (m_nSelectedRow >= 0)
            m_objViewPager.setCurrentItem(m_nSelectedRow, false);
    }
}
