/*
 * Builds a tabbed container: one label and one page layout per tab page item, with the pages shown
 * through a ViewPager2 whose fragments each wrap one page, and the labels laid out as a band along
 * one edge above the pager. The owner calls setLandStyle first, to read the sliding style, page
 * items, alignment and page style, then createTabViewControl, which styles each page from
 * document-wide colour, image and file lists, builds the pager, adds the labels and lays
 * everything out. resetLayout repeats the layout for a new rectangle. A selection changes through
 * setCurrentTab, which label clicks reach, or through the pager's page callback for swipes; both
 * repaint the old and new labels, update m_nCurrentTab and run the tab view's change script, and
 * the isTabPageButtonEvent flag keeps the callback from reporting a change that setCurrentTab is
 * already reporting.
 */
package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqbos.topatom.LandAttrib;
import com.bralador.pqbos.topatom.TabView;
import com.bralador.pqbos.topatom.TabViewAttrib;
import com.bralador.pqbos.topatom.extra.CoverFlowTransformer;
import com.bralador.pqbos.topatom.extra.CubePagerTransformer;
import com.bralador.pqbos.topatom.extra.FaidInPagerTransformer;
import com.bralador.pqbos.topatom.extra.FlatMerryGoRoundViewpagerTransformer;
import com.bralador.pqbos.topatom.extra.VerticalFlatMerryGoRoundViewpagerTransformer;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.TypeX;
import com.bralador.pqcore.topapp.TabPageItem;
import com.bralador.pqcore.topapp.carrayx.CObArray;
import com.bralador.pqcore.topapp.gdi.ObjectImage;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the labels and page layouts in parallel arrays indexed by tab position, the same index
 * that the page items, the label tags and the pager positions use.
 */
public class TabViewofAtom extends RelativeLayout {
	protected RelativeLayout[] m_alViewLayout;
	private TextView[] m_alViewSelect;
	/**
	 * Per-page image views for background pictures, made on the first image for that page and
	 * sized to fill it; entries stay null for pages without a picture.
	 */
	protected ImageView[] imageViewforTabBack;
	protected CObArray	m_oaTabPageItems;							//Pageitem
	/**
	 * Index of the selected tab, or -1 before any selection; this is kept apart from the pager's
	 * own current item, which starts at 0.
	 */
	protected int			m_nCurrentTab = -1;
	private ViewPager2  m_objViewPager;
	private TabviewPagerAdapter adapter;
	/**
	 * Sliding style from the attributes: 0 and 3 turn swiping off, 1 turns it on, and 2, 4, 5, 6
	 * and 7 each pick a page transformer, with 7 also making the pager vertical.
	 */
	private int			m_nSlidingStyle;
	/**
	 * Colour of unselected labels; setTabBackgroundImage also compares against it to tell the
	 * unselected colour from an item's back colour.
	 */
	private int			m_nLabelColor;
	/**
	 * Set by resizeTabPageItem to the page's horizontal offset: the label band's thickness for
	 * left tabs and its negative for right tabs.
	 */
	private int			m_nTabLeftMost = 0;							// 0보다 작은값 또는 양수
	/**
	 * Set by resizeTabPageItem to the page's vertical offset: the band's thickness for top tabs
	 * and its negative for bottom tabs.
	 */
	private int			m_nTabTopMost = 0;							// 0보다 작은값 또는 양수
	private int           m_nTabAlignment = 0;   						// 0 top  ;1 bottom ;2 left; 3 right
	/**
	 * Style 3 is handled as well: its labels are built and laid out but never added to this
	 * layout.
	 */
	private int           m_nPageStyle = 0;   						// 0 normal  ;1 round, 2 Button
	private TabView     m_objTabView;
	private Context context;
	/**
	 * Offset of this tab view's first page in the document-wide per-page lists, computed once by
	 * getCorrectIndex.
	 */
	private int m_nCorrectIndex=0;
	/**
	 * Set by getCorrectIndex so that the offset is not recomputed for every page when it really is
	 * 0.
	 */
	private boolean indexChecked = false;
	/**
	 * True while setCurrentTab moves the pager, so that onPageSelected ignores the page change
	 * this causes.
	 */
	private boolean isTabPageButtonEvent = false;

	/**
	 * Only stores the atom and context; no views exist until setLandStyle and then
	 * createTabViewControl have run.
	 */
	public TabViewofAtom(Context contextThread, TabView objAtom)
	{
		super(contextThread);

		m_objTabView = objAtom;
		context = contextThread;
	}

	/**
	 * Removes the drawable callbacks from the label backgrounds so that the drawables no longer
	 * call back into the labels; labels of page style 2 are skipped.
	 */
	public void onDestroyProc()
	{
		if(m_nPageStyle != 2) {
			if (m_alViewSelect != null) {
				for (int nIndex = 0; nIndex < m_alViewSelect.length; nIndex++) {
					if (m_alViewSelect[nIndex] != null && m_alViewSelect[nIndex].getBackground() != null)
						m_alViewSelect[nIndex].getBackground().setCallback(null);
				}
			}
		}
	}
    /**
     * Reads the attributes that createTabViewControl depends on; m_oaTabPageItems must be set here
     * first because that call sizes every array from it. The label colour is fixed to opaque light
     * grey rather than read from the attributes.
     */
    public void setLandStyle(Attrib objAttrib)
	{
		TabViewAttrib objViewProperty = (TabViewAttrib)objAttrib;
		m_nSlidingStyle = objViewProperty.getSlidingStyle();
		m_oaTabPageItems = objViewProperty.getTabPageItemArray() ;
		m_nLabelColor = Color.argb(255, 238, 238, 238);
		m_nTabAlignment = objViewProperty.getTabAlignment();
		m_nPageStyle = objViewProperty.getPageStyle();
	}

    /**
     * Builds the pages and labels, then the pager, then puts the labels on top, wires the click
     * and page listeners, and finally lays everything out for rcPixel.
     */
    public void createTabViewControl(Context contextObject, TabViewAttrib objAttrib, Rect rcPixel)
    {
        int nIndex;

        // All three arrays get one slot per page item and keep that length; later methods index
        // them by tab position.
        m_alViewSelect = new TextView[m_oaTabPageItems.getCount()];
        m_alViewLayout = new RelativeLayout[m_oaTabPageItems.getCount()];
        imageViewforTabBack = new ImageView[m_oaTabPageItems.getCount()];

        for (nIndex = 0; nIndex < m_oaTabPageItems.getCount(); nIndex++) {
			RelativeLayout  objView = new RelativeLayout(contextObject);
			TextView  txtView = new TextView(contextObject);
			// The tag carries the tab index, which the click listener reads back.
			txtView.setTag(nIndex);
			setStyleTabPageItem((TabPageItem)m_oaTabPageItems.get(nIndex) , txtView, nIndex);

			m_alViewLayout[nIndex] = objView;
			m_alViewSelect[nIndex] = txtView;

			// The document's colour, image and file lists hold entries for the pages of every tab
			// view in a row, so this view's entries start at the summed page count of the tab
			// views before it.
			if (m_nCorrectIndex == 0 && !indexChecked)
				m_nCorrectIndex = getCorrectIndex();

			try{
				GradientDrawable gd = new GradientDrawable();
				// With a border style, the page gets a stroke in the pen colour around its
				// per-page colour, as wide as the scale factor truncated to whole pixels, and 2
				// pixels of padding keep the content off the stroke; otherwise it gets a plain
				// colour.
				if(objAttrib.getBorderStyle() > 0) {
					gd.setStroke((int) GraphicLib.s_fScale, objAttrib.getPen(objAttrib.getPenKey()).getColor().getARGB());
					gd.setColor(m_objTabView.getDocument().getFirstView().getDocument().get_TabViewColor().get(m_nCorrectIndex+nIndex));
					m_alViewLayout[nIndex].setBackground(gd);
					m_alViewLayout[nIndex].setPadding(2, 2, 2, 2);
				}
				else{
					m_alViewLayout[nIndex].setBackgroundColor( m_objTabView.getDocument().getFirstView().getDocument().get_TabViewColor().get(m_nCorrectIndex+nIndex));
				}

				// A non-empty image key list wins over the file list: the file list is not
				// consulted even when this page's key finds no image.
				if(m_objTabView.getDocument().getFirstView().getDocument().get_TabViewImageKey() != null && m_objTabView.getDocument().getFirstView().getDocument().get_TabViewImageKey().size() > 0){
					ObjectImage objImage = objAttrib.getImage(m_objTabView.getDocument().getFirstView().getDocument().get_TabViewImageKey().get(m_nCorrectIndex+nIndex));
					if (objImage != null) {
						Drawable background = new BitmapDrawable(getResources(), objImage.getImage());
						ImageView imageView;
						// The image view is made once per page and added as the page's first
						// child; a repeat call reuses it and only resets its fill-parent size.
						if (imageViewforTabBack[nIndex] == null) {
							imageView = new ImageView(context);
							imageViewforTabBack[nIndex] = imageView;
							m_alViewLayout[nIndex].addView(imageView);
							imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						} else {
							imageView = imageViewforTabBack[nIndex];
							imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						}
						ImageView.ScaleType scaleType ;
						// Scale type code 1 stretches the image, 2 fits it centred with horizontal
						// repeat, and any other code centre-crops it.
						switch (m_objTabView.getDocument().getFirstView().getDocument().get_TabViewImageScaleType().get(m_nCorrectIndex+nIndex)){
							case 1: scaleType = ImageView.ScaleType.FIT_XY;
							break;
							case 2: scaleType = ImageView.ScaleType.FIT_CENTER;
								((BitmapDrawable) background).setTileModeX(Shader.TileMode.REPEAT);
							break;
							default: scaleType = ImageView.ScaleType.CENTER_CROP;
						}
						imageView.setScaleType(scaleType);
						imageView.setImageDrawable(background);
					}
				} else if(m_objTabView.getDocument().getFirstView().getDocument().get_TabViewBackground() != null && m_objTabView.getDocument().getFirstView().getDocument().get_TabViewBackground().size() > 0 ) {
					// The stored name is reduced to a project-relative path and looked up under
					// the project's folder; an empty name or a missing file leaves the page with
					// only its colour.
					String strFileName = m_objTabView.getDocument().getFirstView().getDocument().get_TabViewBackground().get(m_nCorrectIndex + nIndex);
					if(strFileName != null && !strFileName.equals("")){
						strFileName = StringLib.removePQPath(strFileName);
						if (strFileName.contains("\\"))
							strFileName = StringLib.getPathString(strFileName);
						strFileName = FileLib.getProjectPath(m_objTabView.getDocument().getProjectName()) + "/" + strFileName;
						File file = new File(strFileName);
						if (file.exists()) {
							Drawable drawable = Drawable.createFromPath(strFileName);

							ImageView imageView;
							if (imageViewforTabBack[nIndex] == null) {
								imageView = new ImageView(context);
								imageViewforTabBack[nIndex] = imageView;
								m_alViewLayout[nIndex].addView(imageView);
								imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							} else {
								imageView = imageViewforTabBack[nIndex];
								imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							}
							ImageView.ScaleType scaleType;
							switch (m_objTabView.getDocument().getFirstView().getDocument().get_TabViewImageScaleType().get(m_nCorrectIndex + nIndex)) {
								case 1:
									scaleType = ImageView.ScaleType.FIT_XY;
									break;
								case 2:
									scaleType = ImageView.ScaleType.FIT_CENTER;
									((BitmapDrawable) drawable).setTileModeX(Shader.TileMode.REPEAT);
									break;
								default:
									scaleType = ImageView.ScaleType.CENTER_CROP;
							}
							imageView.setScaleType(scaleType);
							imageView.setImageDrawable(drawable);
						}
					}
				}
			}catch(Exception e){
				// Any exception while styling this page replaces its background with the atom's
				// back colour, and the loop goes on to the next page.
				m_alViewLayout[nIndex].setBackgroundColor(((LandAttrib)m_objTabView.getAttrib()).getBackColor().getRGB());
			}
        }

	    m_objViewPager = new ViewPager2(contextObject);

	    FragmentManager fragmentManager= ((FragmentActivity)objAttrib.getTargetAtom().getDocument().getActivityCtx()).getSupportFragmentManager();
	    // The adapter constructor reads m_alViewLayout, so it must run after the loop has filled
	    // it; both casts expect the document's activity to be a FragmentActivity and a
	    // MapModelActivity.
	    adapter = new TabviewPagerAdapter(fragmentManager, ((MapModelActivity) m_objTabView.getDocument().getActivityCtx()).getLifecycle());

	    m_objViewPager.setAdapter(adapter);
		m_objViewPager.setId(hashCode());
		// An offscreen limit equal to the page count keeps the pages on either side of the current
		// one created rather than destroyed when they go off screen.
		m_objViewPager.setOffscreenPageLimit(m_alViewLayout.length);
		// Turning off clipping lets transformed neighbouring pages draw outside the pager's
		// bounds.
		m_objViewPager.setClipChildren(false);
		m_objViewPager.setClipToPadding(false);

		// Styles that only set a transformer leave swiping at ViewPager2's default, which is on.
		switch (m_nSlidingStyle){
			case 0 : 	m_objViewPager.setUserInputEnabled(false);
						break;
			case 1 :  	m_objViewPager.setUserInputEnabled(true);
						break;
			case 2 : 	m_objViewPager.setPageTransformer(new CubePagerTransformer(this));
						break;
			case 3 : 	m_objViewPager.setUserInputEnabled(false);
						break;
			case 4 :   	m_objViewPager.setPageTransformer(new FaidInPagerTransformer());
						break;
			case 5 : 	m_objViewPager.setPageTransformer(new CoverFlowTransformer());
						break;
			case 6 : 	m_objViewPager.setPageTransformer(new FlatMerryGoRoundViewpagerTransformer(m_objTabView));
						break;
            case 7 : 	m_objViewPager.setPageTransformer(new VerticalFlatMerryGoRoundViewpagerTransformer(m_objTabView));
				m_objViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
			break;
			default: break;
		}

		// The pager is added before the labels so that the labels, added later, are drawn over it.
		this.addView(m_objViewPager);

		// Labels of page style 3 stay out of the view tree, although they still get listeners and
		// layout params below.
		if(m_nPageStyle != 3){
			for (nIndex = 0; nIndex < m_alViewSelect.length; nIndex++) {
				this.addView(m_alViewSelect[nIndex]);
			}
		}
		// Both steps need the pager and every label to exist; the layout also checks the pager's
		// layout params for sliding styles 6 and 7.
		setEventListener();

        resizeTabPageItem(objAttrib , rcPixel);
    }

    /**
     * Style 0 shows the tab name on the light grey label colour, every other style except 1 shows
     * the 1-based tab number (index 2 shows "3"), and style 1 labels get no text, only the circle
     * background.
     */
    protected void setStyleTabPageItem(TabPageItem objItem, TextView objTabLabel , int nIndex)
    {
        if(m_nPageStyle != 1){
		int nForeColor ;
        	if(m_nPageStyle == 0)
{
        		objTabLabel.setText(objItem.getTabName());
					objTabLabel.setBackgroundColor(m_nLabelColor);
		}else
        		objTabLabel.setText(TypeX.toString(nIndex+1));
	nForeColor = objItem.getForeColor().getRGB();
        objTabLabel.setTextColor(nForeColor);
}

    	// Every label starts in the unselected look; the item's back colour alpha picks the branch
    	// in setTabBackgroundImage.
    	setTabBackgroundImage(objTabLabel , m_nLabelColor , false , objItem.getBackColor().getAlpha());

  if(m_nPageStyle != 1) {
      // Style 2 labels shrink their text to fit, from 1 up to the item's font size in steps of 1,
      // where unit 1 is dip; the compat call covers platforms before API 26.
      if (m_nPageStyle == 2) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						objTabLabel.setAutoSizeTextTypeUniformWithConfiguration(1, objItem.getSelectFont().getSize(), 1, 1);
          } else {
              TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(objTabLabel, 1, objItem.getSelectFont().getSize(), 1, 1);
          }
      } else GraphicLib.setFontSize(objTabLabel, objItem.getSelectFont().getSize());
GraphicLib.setTextAlign(objTabLabel, 2);
	}
}


    /**
     * Counts how many rows or columns the labels need, then sizes each page to the area left
     * beside the label band and places each label, starting a new row or column when the next one
     * would pass the edge. Only tab alignments 0 to 3 move labels or shrink pages.
     */
    protected void resizeTabPageItem(TabViewAttrib objAttrib , Rect rcPixel)
{
	    int  nIndex ;
	    int  nStartXPos = 0 , nStartYPos = 0;
	    // Tab width, height and start are converted to pixels through GraphicLib.s_fScale.
	    int nTabWidth = (int) (objAttrib.getTabWidth() * GraphicLib.s_fScale);
      int nTabHeight = (int) (objAttrib.getTabHeight() * GraphicLib.s_fScale);
	    int nTabStart = (int) (objAttrib.getTabStart() * GraphicLib.s_fScale);
	    int nTabSize = 1 ;
	    int nWidth;
	    int nHeight;
	    int nCount = 0;

	    if(objAttrib.getTabAlignment() == 0 || objAttrib.getTabAlignment() == 1) {
		    // nTabSize grows past 1 only when the labels overflow a single line. Example: width
		    // 500, tab width 120, start 10 and five tabs give running totals of 130, 250, 370 and
		    // 490, then 610 passes 499, so nTabSize becomes 2.
		    if(m_oaTabPageItems.getCount() * nTabWidth > rcPixel.width() - 1){
			    int nUsedWidth = nTabStart;
			    for(nIndex = 0 ; nIndex < m_oaTabPageItems.getCount() ; nIndex++){
				    nUsedWidth += nTabWidth;
				    if(nUsedWidth > rcPixel.width() - 1 ) {
					    nTabSize += 1;
					    nUsedWidth = nTabStart;
				    }
			    }
		    }
	    }
	    else if(objAttrib.getTabAlignment() == 2 || objAttrib.getTabAlignment() == 3) {
		    // Side tabs are stacked along the height, and each one takes the tab width as its
		    // length.
		    if(m_oaTabPageItems.getCount() * nTabWidth > rcPixel.height() - 1){
			    int nUsedHeight = nTabStart;
			    for(nIndex = 0 ; nIndex < m_oaTabPageItems.getCount() ; nIndex++){
				    nUsedHeight += nTabWidth;
				    if(nUsedHeight > rcPixel.height() - 1 ) {
					    nTabSize += 1;
					    nUsedHeight = nTabStart;
				    }
			    }
		    }
	    }
			nWidth = nTabWidth;
			nHeight = nTabHeight;

      for (nIndex = 0; nIndex < m_oaTabPageItems.getCount(); nIndex++) {
	      // Each pass starts again from the full rectangle, so every page gets the same size and
	      // margins.
	      int nViewLayoutWidth = rcPixel.width() - 1;
	      int nViewLayoutHeight = rcPixel.height() - 1;
	      int nLeftPadding = 0;
	      int nTopPadding = 0;
	      int nLeft = 0;
	      int nTop = 0;

	      switch (objAttrib.getTabAlignment()) {
		      // Top tabs: a label that would pass the right edge starts a new row one tab height
		      // lower, and each page moves down by the whole band; with two rows of 40 pixel tabs,
		      // pages get an 80 pixel top margin and lose 80 pixels of height.
		      case 0:
			      nLeft = nCount * nWidth + nTabStart;
			      if (nLeft + nWidth > nViewLayoutWidth) {
				      nLeft = 0 * nWidth + nTabStart;
				      nStartYPos += nHeight;
				      nCount = 0;
			      }
			      nTop = nStartYPos + 1;
			      nTopPadding = nHeight * nTabSize;
			      m_nTabTopMost = nTopPadding;
			      nViewLayoutHeight -= nTopPadding;
			      nCount += 1;
			      break;
		      // Bottom tabs: the page keeps its top and loses the band's height, the labels start
		      // just below the shortened page, and m_nTabTopMost is the band height negated.
		      case 1:
			      nLeft = nCount * nWidth + nTabStart;
			      if (nLeft + nWidth > nViewLayoutWidth) {
				      nLeft = 0 * nWidth + nTabStart;
				      nStartYPos += nHeight;
				      nCount = 0;
			      }
			      nViewLayoutHeight -= nHeight * nTabSize;
			      nTop = (nViewLayoutHeight - 1 + nStartYPos);
			      m_nTabTopMost = -nHeight * nTabSize;
			      nCount += 1;
			      break;
		      // Left tabs: labels run down from the tab start and wrap into a new column, and each
		      // page moves right by the tab height times nTabSize.
		      case 2:
			      nTop = nCount * nTabWidth + nTabStart;
			      if (nHeight + nTop > nViewLayoutHeight) {
				      nTop = 0 * nTabWidth + nTabStart;
				      nStartXPos += nWidth;
				      nCount = 0;
			      }
			      nLeft = nStartXPos + 1;
			      nLeftPadding = nTabHeight * nTabSize;
			      m_nTabLeftMost = nLeftPadding;
			      nViewLayoutWidth -= nLeftPadding;
			      nCount += 1;
			      // side tabs use the tab width as height and the tab height as width
			      nHeight = nTabWidth;
			      nWidth = nTabHeight;
			      break;
		      // Right tabs: the page loses the band's width, the labels sit just past its
		      // shortened right edge, and m_nTabLeftMost is the band width negated.
		      case 3:
			      nTop = nCount * nTabWidth + nTabStart;
			      if (nHeight + nTop > nViewLayoutHeight) {
				      nTop = 0 * nTabWidth + nTabStart;
				      nStartXPos += nWidth;
				      nCount = 0;
			      }
			      nViewLayoutWidth -= nTabHeight * nTabSize;
			      nLeft = (nViewLayoutWidth - 1 + nStartXPos);
			      m_nTabLeftMost = -nTabHeight * nTabSize;
			      nCount += 1;
			      nHeight = nTabWidth;
			      nWidth = nTabHeight;
			      break;
	      }
	      // The page gets the remaining size, with a margin equal to the band for top and left
	      // tabs; for bottom and right tabs the margin stays 0.
	      RelativeLayout.LayoutParams nParam = new RelativeLayout.LayoutParams(new RelativeLayout.MarginLayoutParams(nViewLayoutWidth, nViewLayoutHeight));
	      nParam.setMargins(nLeftPadding, nTopPadding, 0, 0);
	      m_alViewLayout[nIndex].setLayoutParams(nParam);

	      int nRealWidth = nWidth  ;
        int nRealHeight = nHeight ;
	      // Every style other than 0 makes the label square on its shorter side, so 120 by 40
	      // becomes 40 by 40.
	      if (m_nPageStyle != 0) {
		      if (nWidth > nHeight)
			      nRealWidth = nRealHeight;
		      else nRealHeight = nRealWidth;
	      }
	      nParam = new RelativeLayout.LayoutParams(new RelativeLayout.MarginLayoutParams(nRealWidth, nRealHeight));
        nParam.setMargins(nLeft, nTop, 0, 0);
	      m_alViewSelect[nIndex].setLayoutParams(nParam);

	      // Sliding style 6 widens the host by a twelfth of the width and moves it left by half of
	      // that, then shifts each label right by a sixth; a width of 600 adds 50, moves the host
	      // left 25 and shifts the labels 100. This only applies once this view and the pager have
	      // layout params.
	      if (m_nSlidingStyle == 6 && m_objViewPager.getLayoutParams() != null && this.getLayoutParams() != null) {
		      // the host widens once, with the first page, not once per page
		      if (nIndex == 0) {
		      this.getLayoutParams().width = this.getLayoutParams().width + rcPixel.width() / 12;
		      ((MarginLayoutParams)this.getLayoutParams()).leftMargin = ((MarginLayoutParams)this.getLayoutParams()).leftMargin - rcPixel.width()/24;
		      }
		      nParam.setMargins(nLeft + rcPixel.width() / 6 , nTop, 0, 0);
		      m_alViewSelect[nIndex].setLayoutParams(nParam);
	      }
	      else  if (m_nSlidingStyle == 7 && m_objViewPager.getLayoutParams() != null && this.getLayoutParams() != null) {
		      if (nIndex == 0) {
		      this.getLayoutParams().height = this.getLayoutParams().height + rcPixel.height() / 12;
		      ((MarginLayoutParams)this.getLayoutParams()).topMargin = ((MarginLayoutParams)this.getLayoutParams()).topMargin - rcPixel.height()/24;
		      }
		      nParam.setMargins(nLeft, nTop + rcPixel.height() / 6, 0, 0);
		      m_alViewSelect[nIndex].setLayoutParams(nParam);
	      }
      }
}

    /**
     * Returns the page layout at nId, or null when nId is past the last page.
     */
    public RelativeLayout getTabLayout(int nId)
    {
        if(nId < m_alViewLayout.length)
            return m_alViewLayout[nId];
        return null;
    }

    /**
     * Paints a label in its selected or unselected look. For style 0 the drawable pair follows the
     * tab alignment and is tinted by multiplying with nColor, style 1 switches between two circle
     * drawables, and any other style is left as it is.
     */
    private void setTabBackgroundImage(TextView tapPage, int nColor, boolean bTabOn, int nAlpha)
    {
        // A non-zero alpha tints with nColor exactly as given.
        if(nAlpha != 0) {
            if (m_nPageStyle == 0) {
           switch (m_nTabAlignment) {
              case 1 :  GraphicLib.setBackgroundDrawable(tapPage, R.drawable.tab_basic_press, R.drawable.tab_basic);
                        break;
              case 0:   GraphicLib.setBackgroundDrawable(tapPage, R.drawable.tab_basic_top_press, R.drawable.tab_basic_top);
							  break;
              case 2 :  GraphicLib.setBackgroundDrawable(tapPage, R.drawable.tab_basic_left_press, R.drawable.tab_basic_left);
							  break;
              case 3 :  GraphicLib.setBackgroundDrawable(tapPage, R.drawable.tab_basic_right_press, R.drawable.tab_basic_right);
							  break;
           }

           // Multiplying keeps the drawable's shading while colouring it; the 2 pixel bottom
           // padding lifts the text.
           tapPage.getBackground().setColorFilter(nColor, PorterDuff.Mode.MULTIPLY);
           tapPage.setPadding(0 , 0 , 0 , 2);
}

    			else if(m_nPageStyle==1) {
Drawable background;

		// Circle 02 marks the selected tab and circle 01 marks the others.
		if (bTabOn) background=getResources().getDrawable(R.drawable.tab_circle_02);
		else background=getResources().getDrawable(R.drawable.tab_circle_01);
tapPage.setGravity(Gravity.CENTER);
		tapPage.setBackgroundDrawable(background);
}
        }

		else {
            if (m_nPageStyle == 0) {
                switch (m_nTabAlignment) {
									case 1:
										GraphicLib.setBackgroundDrawable(tapPage, R.drawable.tab_basic_press, R.drawable.tab_basic);
										break;
									case 0:
										GraphicLib.setBackgroundDrawable(tapPage, R.drawable.tab_basic_top_press, R.drawable.tab_basic_top);
										break;
									case 2:
										GraphicLib.setBackgroundDrawable(tapPage, R.drawable.tab_basic_left_press, R.drawable.tab_basic_left);
										break;
									case 3:
										GraphicLib.setBackgroundDrawable(tapPage, R.drawable.tab_basic_right_press, R.drawable.tab_basic_right);
										break;
                }

                // With a zero alpha, any colour other than the label colour is redrawn at alpha
                // 50, so a selected tab whose back colour is fully transparent still shows a faint
                // tint; the label colour passes through unchanged.
                if (nColor != m_nLabelColor) {
                    com.bralador.pqcore.library.lightGdi.Color objColor = new com.bralador.pqcore.library.lightGdi.Color(nColor);
                    nColor = new com.bralador.pqcore.library.lightGdi.Color(objColor.getRed(), objColor.getGreen(), objColor.getBlue(), 50).getARGB();
                }

                tapPage.getBackground().setColorFilter(nColor, PorterDuff.Mode.MULTIPLY);
                tapPage.setPadding(0, 0, 0, 2);
            } else if (m_nPageStyle == 1) {
							// The background colour is cleared first, then replaced by the circle
							// for the current state.
							tapPage.setBackgroundColor(Color.TRANSPARENT);
							tapPage.setBackgroundDrawable(bTabOn ? getResources().getDrawable(R.drawable.tab_circle_02) : getResources().getDrawable(R.drawable.tab_circle_01));
            }
        }
    }

    /**
     * Ignores negative, out-of-range and already-current indexes. The old label is repainted only
     * when a tab was already current, so the first selection from -1 runs the script with -1 as
     * the old tab.
     */
    public void setCurrentTab(int newTab) {
        if(newTab >= 0 && m_nCurrentTab != newTab && newTab < m_oaTabPageItems.size()) {
            	// Styles without swiping, and the first selection, jump straight to the page. The
            	// page callback stays quiet: the change is reported once below.
            	isTabPageButtonEvent = true;
            	if(m_nSlidingStyle == 3 || m_nSlidingStyle == 0 || m_nCurrentTab < 0) m_objViewPager.setCurrentItem(newTab, false);
            	else m_objViewPager.setCurrentItem(newTab, true);
            	isTabPageButtonEvent = false;
            // The old label is painted back with the label colour before the new one takes its
            // item's back colour.
            if (m_nCurrentTab >= 0) {
	            	setTabBackgroundImage(m_alViewSelect[m_nCurrentTab], m_nLabelColor, false , ((TabPageItem) m_oaTabPageItems.get(m_nCurrentTab)).getBackColor().getAlpha());
            }

			com.bralador.pqcore.library.lightGdi.Color objColor = ((TabPageItem)m_oaTabPageItems.get(newTab)).getBackColor();
			setTabBackgroundImage(m_alViewSelect[newTab], objColor.getRGB(), true , objColor.getAlpha());

			// m_nCurrentTab already holds the new tab when the change script runs, with the old
			// index passed first; going from 1 to 3 calls tabChangeScript(1, 3).
			int nOldTab = m_nCurrentTab;
            m_nCurrentTab = newTab;
            m_objTabView.tabChangeScript(nOldTab, newTab);
            this.invalidate();
        }
    }

    /**
     * Reads the pager's item, which is 0 before any selection while getCurrentTabId still returns
     * -1.
     */
    public int getCurrentTab() {
        return m_objViewPager.getCurrentItem();
    }

	public int getCurrentTabId() {
		return m_nCurrentTab;
	}

	/**
	 * Only overwrites the index: the pager and the label looks stay as they are, and a later
	 * setCurrentTab to the same index is ignored.
	 */
	public void setCurrentTabId(int nCurrent) {
		m_nCurrentTab = nCurrent;
	}

	/**
	 * Wires each label's click to setCurrentTab and the pager's page callback to the same
	 * repaint-and-report steps, so both ways of changing tabs leave the same state behind.
	 */
	protected void setEventListener()
	{
		int i;
		for (i = 0; i < m_alViewSelect.length; i++)
		{
			m_alViewSelect[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int nOld = m_nCurrentTab;
					int i = (int) v.getTag();
					// Clicking the current tab does nothing; setCurrentTab also raises and clears
					// the flag itself.
					if(nOld != i) {
						isTabPageButtonEvent = true;
						setCurrentTab(i);
						isTabPageButtonEvent = false;
					}
				}
			});
		}
		m_objViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				// Handles swipes and other page changes not started by a label click; the pager's
				// first layout selects page 0 when no tab is current yet.
				if(isTabPageButtonEvent || position == m_nCurrentTab) return;
				if (m_nCurrentTab >= 0)
					setTabBackgroundImage(m_alViewSelect[m_nCurrentTab], m_nLabelColor, false, ((TabPageItem) m_oaTabPageItems.get(m_nCurrentTab)).getBackColor().getAlpha());
				com.bralador.pqcore.library.lightGdi.Color objColor = ((TabPageItem) m_oaTabPageItems.get(position)).getBackColor();
				setTabBackgroundImage(m_alViewSelect[position], objColor.getRGB(), true, objColor.getAlpha());

				// Here the script runs before m_nCurrentTab moves, unlike in setCurrentTab, so the
				// field still holds the old tab while the script runs.
				m_objTabView.tabChangeScript(m_nCurrentTab, position);
				m_nCurrentTab = position;
			}
		});
	}


    /**
     * Repeats the layout for a new rectangle and reapplies each item's font size to its label
     * through GraphicLib.setFontSize, for every page style.
     */
    public void resetLayout(TabViewAttrib objAttrib, Rect rcPixel)
    {
        resizeTabPageItem(objAttrib , rcPixel);

        for(int nIndex = 0 ; nIndex < this.m_alViewSelect.length ; nIndex++ ){
            GraphicLib.setFontSize(m_alViewSelect[nIndex], (int)(((TabPageItem)m_oaTabPageItems.get(nIndex)).getSelectFont().getSize()));
        }
    }

    public int getTabLeftMost() {
        return m_nTabLeftMost;
    }
    public int getTabTopMost() {
        return m_nTabTopMost;
    }
	public int getSlidingStyle() {
		return m_nSlidingStyle;
	}

		/**
		 * Sums the page counts of the tab views before this one in the document's list; with A of
		 * 3 pages and B of 2 before this view, the result is 5. It returns 0 when there is no
		 * document or list, and the total of all listed counts when this view is not found.
		 */
		public int getCorrectIndex(){
			int nCorrectIndex = 0;
			// Marks the offset as computed even when the early return gives 0.
			indexChecked = true;
			if(m_objTabView.getDocument().getFirstView().getDocument() == null || m_objTabView.getDocument().getFirstView().getDocument().getTabViewList() == null)
				return nCorrectIndex;
			for(TabView objTab :  m_objTabView.getDocument().getFirstView().getDocument().getTabViewList()){
				if(objTab.equals(m_objTabView))
					return nCorrectIndex;
				nCorrectIndex += ((TabViewAttrib)objTab.getAttrib()).getTabPageCount();
			}
			return nCorrectIndex;
		}

		/**
		 * Page fragment that shows one prebuilt page layout inside a fresh wrapper each time its
		 * view is created.
		 */
		public static class TabviewFragment extends Fragment {
			RelativeLayout objView;

			/**
			 * The system makes a page fragment again with this when the activity is recreated. It
			 * has no page and shows an empty wrapper; the new form's pager makes its own pages.
			 */
			public TabviewFragment() {
			}

			/**
			 * Holds the page layout built by the enclosing tab view.
			 */
			public TabviewFragment(RelativeLayout view){
				objView = view;
			}

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				RelativeLayout objNewView = new RelativeLayout(getContext());
				if(objView == null)
					return objNewView;

				// A view can have only one parent, so a page still inside an earlier wrapper is
				// freed by clearing that wrapper before it goes into the new one.
				if(objView.getParent() != null)
					((RelativeLayout)objView.getParent()).removeAllViews();
				objNewView.addView(objView);
				objNewView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				return objNewView;
			}
		}

		/**
		 * One fragment per page is made when the adapter is built, which needs m_alViewLayout to
		 * be filled already; createFragment hands back the same instance for a position each time
		 * it is called.
		 */
		public class TabviewPagerAdapter extends FragmentStateAdapter {

			private ArrayList<Fragment> alFragList = new ArrayList<>();

			public TabviewPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
				super(fragmentManager, lifecycle);
				for(int i=0; i<m_alViewLayout.length; i++)
					alFragList.add(new TabviewFragment(m_alViewLayout[i]));
			}

			@Override
			public Fragment createFragment(int position) {
				return alFragList.get(position);
			}
			@Override
			public int getItemCount() {
				return m_alViewLayout.length;
			}

		}
}
