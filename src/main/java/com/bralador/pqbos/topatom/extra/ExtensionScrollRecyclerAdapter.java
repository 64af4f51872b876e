package com.bralador.pqbos.topatom.extra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.bralador.pqandroid.R;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.model.dialog.MessageDialog;
import com.bralador.pqbos.topatom.ActionAttrib;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqbos.topatom.Combo;
import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.topatom.ExtensionScrollAttrib;
import com.bralador.pqbos.topatom.Input;
import com.bralador.pqbos.topatom.InputAttrib;
import com.bralador.pqbos.topatom.LabelNum;
import com.bralador.pqbos.topatom.Look;
import com.bralador.pqbos.topatom.Radio;
import com.bralador.pqbos.topatom.ScrollAttrib;
import com.bralador.pqbos.topatom.Touch;
import com.bralador.pqbos.topatom.control.ButtonofAtom;
import com.bralador.pqbos.topatom.control.CheckofAtom;
import com.bralador.pqbos.topatom.control.ComboofAtom;
import com.bralador.pqbos.topatom.control.DateofAtom;
import com.bralador.pqbos.topatom.control.DecorImageofAtom;
import com.bralador.pqbos.topatom.control.EditofAtom;
import com.bralador.pqbos.topatom.control.ExtensionScrollofAtom;
import com.bralador.pqbos.topatom.control.LabelNumofAtom;
import com.bralador.pqbos.topatom.control.RadioofAtom;
import com.bralador.pqbos.topatom.control.RangeSliderofAtom;
import com.bralador.pqbos.topatom.control.ScanofAtom;
import com.bralador.pqbos.topatom.control.SliderofAtom;
import com.bralador.pqbos.topatom.control.ToggleSwitchofAtom;
import com.bralador.pqbos.topatom.control.TouchControl;
import com.bralador.pqbos.topatom.control.VerticalRangeSliderofAtom;
import com.bralador.pqbos.topatom.control.VerticalSliderofAtom;
import com.bralador.pqbos.topebookatom.control.EBookMultiMediaofAtom;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.topsmartatom.control.RatingBarofAtom;
import com.bralador.pqbos.topwebatom.control.PictureofAtom;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.TypeX;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.gdi.ObjectFont;
import com.bralador.pqcore.topapp.gdi.ObjectImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Declared on the raw RecyclerView.Adapter type, so holders are plain ViewHolders: getItemViewType
 * yields 0 for the input row and 1 otherwise, and onCreateViewHolder returns an InputRowViewHolder
 * or a RecyclerViewHolder to match.
 */
public class ExtensionScrollRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Context used to create every row, control, drawable and dialog view built here.
     */
    private Context m_context;
    /**
     * Atoms shown in each row, in the order their controls are added; onBindViewHolder looks up
     * the atom at the same index as a child's position in the row to find that child's data
     * column.
     */
    private ArrayList<Atom> m_alBindedAtoms;
    /**
     * Owning scroll control: its rect sizes the dummy view and the background images, its
     * RecyclerView is polled by notifyfunction, and its radio and check lists are what the touch
     * listeners edit.
     */
    private ExtensionScrollofAtom m_wndScroll;
    /**
     * Radio controls of the row being built. It is replaced with a new list for each row in
     * onCreateViewHolder and for each input layout in createAtomLayout, so radios are grouped only
     * within one row; the three-argument addScrollViewSubVisualR links to whichever list was
     * created last.
     */
    private ArrayList<RadioofAtom> alGroupList;
    /**
     * Scroll attributes read on every create, bind and touch: input row, scroll type, colors,
     * images, click effect and row selection.
     */
    private ExtensionScrollAttrib m_objAttrib;
    /**
     * Target atom of m_objAttrib, cast once; its isBindScan, isBindRadio, isBindCheck and
     * isBindRangeSlider flags decide which data kinds the update methods diff and replace.
     */
    private ExtensionScrollAtom m_objAtom;
    /**
     * Number of rows side by side; onCreateViewHolder and createAtomLayout divide the scroll width
     * by it to size one row.
     */
    private int m_colCount;
    /**
     * Set to the editable layout built by createAtomLayout(true) each time the input row is
     * tapped, or by setInputRowLayout; null until then.
     */
    private View m_objInputLayout; // 입력행 레이아웃

    /**
     * Each list below is indexed by data row, the adapter position minus one when the input row is
     * shown. They are the adapter's own copies and the update methods replace them in full.
     */
    private ArrayList<ArrayList<String>> m_alStrDatas;// 행별 문자열리스트
    private ArrayList<HashMap<String, byte[]>> m_alImageDatas;// 행별 이미지리스트
    private ArrayList<HashMap<String, String>> m_alRadioDatas;// 행별 라디오버튼의 선택이름리스트
    private ArrayList<HashMap<String, Boolean>> m_alCheckDatas;// 행별 체크버튼의 Boolean리스트
    /**
     * Unlike the four lists above it is not copied in the constructor; it starts empty and is
     * filled by setRangeSliderDatas or by an update when the atom binds range sliders. Each row
     * map holds float arrays keyed by var name, index 0 the start and index 1 the end.
     */
    private ArrayList<HashMap<String, float[]>> m_alRangeSliderDatas = new ArrayList<>(); // 행별 레인지슬라이더 데이터 리스트
    /**
     * Maps a var name to its column in a row's string list; when the map is null or lacks a name,
     * that control gets varnameindex -1 and is not filled from string data.
     */
    private HashMap<String, Integer> m_hmQueryBindIndex; // 쿼리 바인드에서 사용할 hashmap
    /**
     * Keys are "row:varName", for example "3:name"; a view stored there replaces the default
     * control of that row and variable on bind. Default controls carry id -1, so any other id
     * marks an override.
     */
    private HashMap<String, View> m_hmChangedPropertyView;//  속성 적용 결과를 담은 HashMap
    /**
     * When it holds any entry, onBindViewHolder runs a second swap pass over the row after data
     * binding.
     */
    private HashMap<String, View> m_hmrelativeEffectPropertyView;// 상대적 효과 속성 적용 결과를 담은 HashMap
    /**
     * Holds the unscaled gap between the lowest bound atom and the scroll's bottom, as last
     * computed by onCreateViewHolder; onBindViewHolder reuses it to restore the padding after a
     * successful auto-resize.
     */
    private int nPaddingBottom = 0; // 행의 padding값 계산할때 쓰이는 변수
    /**
     * Built from the uncheck image in the constructor; when set it is every row's resting
     * background.
     */
    private Drawable unclickedD = null ;//클릭되지 않았을때의 탭
    /**
     * Built only when row selection is on, from the check image or, with no images at all, from
     * the back color; it is applied to the touched row.
     */
    private Drawable clickedD = null ;//클릭되었을때의 탭

    /**
     * Rows with a notify pending in notifyfunction; a row leaves the list once its
     * notifyItemChanged has been issued or posted.
     */
    private ArrayList<Integer> notifyList = new ArrayList<>(); // 중복 notify 방지를 위한 행저장
    /**
     * Background thread handling each pending row, so a repeated request can interrupt it and
     * start another.
     */
    private HashMap<Integer, Thread> notifyThreadMap = new HashMap<>(); // 중복 notify 방지를 위한 쓰레드 고유값과 thread 저장을 위한 map

    /**
     * When true and there is neither data nor a changed-view map, getItemCount reports one item
     * instead of zero.
     */
    private boolean isScriptAction = false;
    /**
     * Every row layout bound so far; a touch-down on any row resets the backgrounds and
     * foregrounds of all of them.
     */
    ArrayList<RelativeLayout> backList = new ArrayList<>();
    /**
     * Builds the selected and resting row backgrounds from the scroll's images or colors, then
     * keeps copies of the row data lists. nColCount is the number of rows per line.
     */
    public ExtensionScrollRecyclerAdapter(Context context, ExtensionScrollofAtom wndScrollofAtom, ArrayList<Atom> alBindedAtoms, ExtensionScrollAttrib attrib,
                                          ArrayList<ArrayList<String>> alStrDatas, ArrayList<HashMap<String, byte[]>> alImageDatas, ArrayList<HashMap<String, String>> alRadioDatas, ArrayList<HashMap<String, Boolean>> alCheckDatas, int nColCount) {
        this.m_context = context;
        m_wndScroll = wndScrollofAtom;
        this.m_alBindedAtoms = alBindedAtoms;
        this.m_objAttrib = attrib;
        // Background images are fitted to the whole scroll rect, not to a single row's share of
        // it.
        Rect rect = GraphicLib.getScaleRect(m_wndScroll.m_objScrollAtom.getOriginRect());
        int width = rect.width();
        int height = rect.height();
        // The selected-row drawable is prepared only when row selection is enabled; otherwise
        // clickedD stays null and touched rows never get the highlight.
        if(m_objAttrib.getIsSelectRow()) {
            if (m_objAttrib.getCheckImageKey() != -1) {
                ObjectImage objImg = m_objAttrib.getImage(m_objAttrib.getCheckImageKey());
                if (objImg.getImage() != null) {
                    Bitmap imgAfterResize = null;
                    int labelDisplayType = m_objAttrib.getLabelDisplayType();
                    // Display type 0 crops from the top-left corner, 1 stretches to width by
                    // height, and any other value keeps the bitmap as it is.
                    switch (labelDisplayType) {
                        case 0: // 원본 자르기
                            try {
                                // Crop width is capped at the scroll width while the height always
                                // equals the scroll height. A 500x300 image on a 300x100 rect
                                // gives a 300x100 crop; a 200-wide image gives 200x100.
                                if (objImg.getImage().getWidth() <= width) {
                                    imgAfterResize = Bitmap.createBitmap(objImg.getImage(), 0, 0, objImg.getImage().getWidth(), height);
                                } else {
                                    imgAfterResize = Bitmap.createBitmap(objImg.getImage(), 0, 0, width, height);
                                }
                            } catch (Exception e) {
                                // Bitmap.createBitmap throws IllegalArgumentException when the
                                // region leaves the bitmap, as when the image is shorter than the
                                // rect; the uncropped image is used in that case.
                                imgAfterResize = objImg.getImage();
                            }
                            break;
                        // Stretching ignores the aspect ratio and uses no filtering, since the
                        // last argument is false.
                        case 1: // 리사이즈
                            imgAfterResize = Bitmap.createScaledBitmap(objImg.getImage(), width, height, false);
                            break;
                        default: // 원본 그대로
                            imgAfterResize = objImg.getImage();
                    }
                    clickedD = GraphicLib.bitmapToDrawable(imgAfterResize, m_context);
                }

            }else{
                // Without a check image the back color becomes the selected background only when
                // there is no uncheck image either; with an uncheck image clickedD is null, so
                // touched rows keep the uncheck image.
                if(m_objAttrib.getBackColor() != null && m_objAttrib.getUncheckImageKey() ==-1)
                    clickedD = new ColorDrawable(m_objAttrib.getBackColor().getARGB());
                else clickedD = null;
            }
        }
        // The resting background is prepared whether or not row selection is on, with the same
        // crop, stretch or keep rule as the selected one.
        if (m_objAttrib.getUncheckImageKey() != -1) {
            ObjectImage objImg = m_objAttrib.getImage(m_objAttrib.getUncheckImageKey());
            if (objImg.getImage() != null) {
                Bitmap imgAfterResize = null;
                int labelDisplayType = m_objAttrib.getLabelDisplayType();
                switch (labelDisplayType) {
                    case 0: // 원본 자르기
                        try {
                            if (objImg.getImage().getWidth() <= width) {
                                imgAfterResize = Bitmap.createBitmap(objImg.getImage(), 0, 0, objImg.getImage().getWidth(), height);
                            } else {
                                imgAfterResize = Bitmap.createBitmap(objImg.getImage(), 0, 0, width, height);
                            }
                        } catch (Exception e) {
                            imgAfterResize = objImg.getImage();
                        }
                        break;
                    case 1: // 리사이즈
                        imgAfterResize = Bitmap.createScaledBitmap(objImg.getImage(), width, height, false);
                        break;
                    default: // 원본 그대로
                        imgAfterResize = objImg.getImage();
                }
                unclickedD = GraphicLib.bitmapToDrawable(imgAfterResize, m_context);
            }
        }
        // The target atom must be an ExtensionScrollAtom; any other type throws ClassCastException
        // here.
        m_objAtom = (ExtensionScrollAtom) attrib.getTargetAtom();
        // Outer lists are copied first so that the clear() calls in the update methods never empty
        // the caller's lists.
        m_alStrDatas = (ArrayList)alStrDatas.clone();
        m_alImageDatas = (ArrayList)alImageDatas.clone();
        m_alRadioDatas = (ArrayList)alRadioDatas.clone();
        m_alCheckDatas = (ArrayList)alCheckDatas.clone();

        // Each row's inner list or map is copied as well; the strings, byte arrays and booleans
        // inside are still shared with the caller.
        m_alStrDatas = (ArrayList)cloneStringList(m_alStrDatas);
        m_alImageDatas = (ArrayList)cloneImageList(m_alImageDatas);
        m_alRadioDatas = (ArrayList)cloneRadioList(m_alRadioDatas);
        m_alCheckDatas = (ArrayList)cloneCheckList(m_alCheckDatas);
        m_colCount = nColCount;

    }

    /**
     * Builds one data row: a RelativeLayout whose children are the controls of m_alBindedAtoms in
     * order, each tagged with its var name and given id -1, followed by the dummy view. Values are
     * filled later by onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder fills this empty layout with the input bar itself.
        if (viewType == 0 && m_objAttrib.getInputRow()) // 입력행일 때
        {
            return new InputRowViewHolder(new RelativeLayout(m_context));
        }
        // Intercepting, rather than listening, lets the row react to a touch-down anywhere on it,
        // including on its child controls, before those children handle it; returning the super
        // result keeps the event flowing to them.
        RelativeLayout rowLayout = new RelativeLayout(m_context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    for (RelativeLayout layout : backList) { // 모든 행의 배경을 클릭 전 상태로 되돌린다
                        // Same precedence as the RecyclerViewHolder constructor: uncheck image
                        // first, then the back color when row selection is off, else transparent.
                        if (unclickedD != null)
                            layout.setBackground(unclickedD);
                        else if (m_objAttrib.getBackColor() != null && !m_objAttrib.getIsSelectRow())
                            layout.setBackgroundColor(m_objAttrib.getBackColor().getARGB());
                        else
                            layout.setBackgroundColor(Color.TRANSPARENT);
                        // Clearing every foreground leaves the ripple only on the row touched now.
                        layout.setForeground(null);
                    }
                    if (m_objAttrib.getClickEffect() > 0) { // 클릭 효과
                        // Resolves the theme's selectableItemBackground attribute to a resource id
                        // so the standard selectable drawable can be loaded as this row's
                        // foreground.
                        TypedValue value = new TypedValue();
                        m_context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
                        setForeground(AppCompatResources.getDrawable(m_context, value.resourceId));
                        // Takes focus for the touched row, which was made focusable in touch mode
                        // below.
                        requestFocusFromTouch();
                    }
                    // The highlight needs row selection, a prepared clickedD and at least one of
                    // check image, uncheck image or back color.
                    if ((m_objAttrib.getCheckImageKey() != -1 || m_objAttrib.getUncheckImageKey() != -1 || m_objAttrib.getBackColor() != null)
                            && m_objAttrib.getIsSelectRow() && clickedD != null) { // 선택된 행 배경
                        // A clickedD ColorDrawable whose color is 0 is rebuilt from the current
                        // back color when one is set and there is no uncheck image; the new
                        // drawable stays in clickedD for later touches.
                        if (clickedD instanceof ColorDrawable && ((ColorDrawable) clickedD).getColor() == 0
                                && m_objAttrib.getBackColor() != null && m_objAttrib.getUncheckImageKey() == -1) {
                            clickedD = new ColorDrawable(m_objAttrib.getBackColor().getARGB());
                        }
                        setBackground(clickedD);
                    }
                }
                return super.onInterceptTouchEvent(ev);
            }
        };
        // getItemViewType returns 1 for every data row, so data rows carry id 1, while the layout
        // from createAtomLayout uses id 0.
        rowLayout.setId(viewType);
        rowLayout.setFocusable(true);
        rowLayout.setFocusableInTouchMode(true);
        // Integer share of the scroll width per row: a 720-pixel scroll with m_colCount 3 gives
        // 240. m_colCount must not be zero, as integer division by zero throws
        // ArithmeticException.
        int width = GraphicLib.getScaleRect(m_objAttrib.getTargetAtom().getRect()).width() / m_colCount;
        // Scroll type 3 lets the row take its content width; every other type fixes it to the
        // share above.
        if (m_objAttrib.getScrollType() == 3)
            rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        else
            rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A new group list per row keeps each row's radios apart from those of other rows.
        alGroupList = new ArrayList<>();
        // Reset per row because the loop rebuilds it as a maximum and the lines after the loop
        // turn it into the bottom padding.
        nPaddingBottom = 0;
        for (int idx = 0; idx < m_alBindedAtoms.size(); idx++) {
            Atom objAtom = m_alBindedAtoms.get(idx);
            // Tracks the largest unscaled bottom edge among the bound atoms, the lowest control in
            // the row.
            if (nPaddingBottom < objAtom.getOriginRect().getBottom())
                nPaddingBottom = objAtom.getOriginRect().getBottom();
            // Combos are reset before their controls are created.
            if (objAtom instanceof Combo)
                ((Combo) objAtom).initScrollAction(); // 콤보 초기화
            View objAtomCtrl;
            // Looks, radios and the rest take different builders; only radios join this row's
            // group list.
            if (objAtom instanceof Look)
                objAtomCtrl = addScrollViewSubLook(objAtom, idx, viewType);
            else if (objAtom instanceof Radio)
                objAtomCtrl = addScrollViewSubVisualR(objAtom, idx, viewType, alGroupList);
            else
                objAtomCtrl = addScrollViewSubVisual(objAtom, idx, viewType);
            if (objAtomCtrl != null) {
                // The var name tag is half of the "row:varName" key in m_hmChangedPropertyView and
                // is how getDefaultView finds the atom again; id -1 marks the view as the default
                // control rather than an override.
                objAtomCtrl.setTag(objAtom.getVarName());
                objAtomCtrl.setId(-1);
                // Opacity is a percentage: an opacity of 40 gives alpha 0.4.
                objAtomCtrl.setAlpha(objAtom.getAttrib().getOpacity() / 100.0f);
                rowLayout.addView(objAtomCtrl);
                if (objAtom.getAttrib().isDisable()) // 비활성
                {
                    Attrib attrib = objAtom.getAttrib();
                    // Classes are compared exactly, so a subclass of EditofAtom, ButtonofAtom or
                    // EBookMultiMediaofAtom falls through to the plain setEnabled(false) at the
                    // end.
                    if (objAtomCtrl.getClass() == EditofAtom.class) {
                        objAtomCtrl.setEnabled(false); // 입력창 비활성화 처리.
                        objAtomCtrl.setClickable(false);
                        objAtomCtrl.setFocusable(false);
                        objAtomCtrl.setFocusableInTouchMode(false);
                        ObjectFont font = attrib.getFont(attrib.getFontKey());
                        GraphicLib.setFontStyle((EditofAtom) objAtomCtrl, font, true);
                    } else if (objAtomCtrl.getClass() == ButtonofAtom.class) { // 버튼
                        // A disabled button is dimmed to half alpha only when it has no image, no
                        // rollover image and an empty image path; image buttons keep their
                        // opacity.
                        ActionAttrib attribs = (ActionAttrib) objAtom.getAttrib();
                        if (attribs.getImage(attribs.getImageKey()) == null && attribs.getImage(attribs.getRolloverKey()) == null
                                && ((ButtonofAtom) objAtomCtrl).getImagePath().isEmpty())
                            objAtomCtrl.setAlpha(0.5f);
                        objAtomCtrl.setEnabled(false);
                        ((ButtonofAtom) objAtomCtrl).setButtonAtomEnbale(false);
                        ((ButtonofAtom) objAtomCtrl).setButtonTextColor(false);
                    } else if (objAtomCtrl.getClass() == EBookMultiMediaofAtom.class) {
                        objAtomCtrl.setEnabled(false);
                        ((EBookMultiMediaofAtom) objAtomCtrl).setIsEnabled(false);
                    } else
                        objAtomCtrl.setEnabled(false); // 컨트롤 비활성화.
                }
            }
        }
        // A 1x1 view placed by margins at the far corner of the scroll rect forces the row to
        // measure at least as large as the scroll. For a 300x100 rect the margins are 299 and 99,
        // so the view ends at 300x100. Its "dummy" tag lets the bind loops skip it and find it
        // again.
        View dummyView = new View(m_context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(1, 1));
        Rect rect = GraphicLib.getScaleRect(m_wndScroll.getRectangle());
        lp.setMargins(rect.width() - 1, rect.height() - 1, 0, 0);
        dummyView.setLayoutParams(lp);
        dummyView.setTag("dummy");
        // GONE takes no space, so type 3 rows fit their content; INVISIBLE still takes space and
        // stretches the row.
        if (m_objAttrib.getScrollType() == 3)
            dummyView.setVisibility(View.GONE);
        else
            dummyView.setVisibility(View.INVISIBLE);
        rowLayout.addView(dummyView);
        int nScrollBottom = m_wndScroll.m_objScrollAtom.getOriginRect().getBottom();
        // Bottom padding is the space between the lowest control and the scroll's bottom, or 0
        // when controls reach past it: a scroll bottom of 400 with controls down to 350 gives 50,
        // later multiplied by s_fScaleY.
        nPaddingBottom = nPaddingBottom > nScrollBottom ? 0 : nScrollBottom - nPaddingBottom;
        // Only scroll types 2 and 3 apply the padding; type 3 also adds the atom's right padding.
        if (m_objAttrib.getScrollType() == 2)
            rowLayout.setPadding(0, 0, 0, (int) (nPaddingBottom * GraphicLib.s_fScaleY));
        else if (m_objAttrib.getScrollType() == 3)
            rowLayout.setPadding(0, 0, m_objAtom.getRightPadding(), (int) (nPaddingBottom * GraphicLib.s_fScaleY));
        return new RecyclerViewHolder(rowLayout);
    }

    /**
     * Replaces the whole data set. When index is -1 the change is dispatched from a DiffUtil diff
     * of old against new rows; otherwise only adapter position index is refreshed through
     * notifyfunction. Data kinds the atom does not bind are left out of the diff and kept
     * unchanged.
     */
    public void updateListItems(ArrayList<ArrayList<String>> alNewStrDatas, ArrayList<HashMap<String, byte[]>> alNewImageDatas, ArrayList<HashMap<String, String>> alNewRadioDatas, ArrayList<HashMap<String, Boolean>> alNewCheckDatas, ArrayList<HashMap<String, float[]>> alNewRangeSliderDatas, int index)
    {
        // The callback gets the current lists as old and outer copies of the new ones as new;
        // nothing below changes those copies.
        ExtensionScrollCallback extensionScrollCallback = new ExtensionScrollCallback(m_objAtom);
        extensionScrollCallback.setNewStrDatas((ArrayList)alNewStrDatas.clone());
        extensionScrollCallback.setOldStrDatas(m_alStrDatas);
        if(m_objAtom.isBindScan())
        {
            extensionScrollCallback.setNewImageDatas((ArrayList)alNewImageDatas.clone());
            extensionScrollCallback.setOldImageDatas(m_alImageDatas);
        }
        if(m_objAtom.isBindRadio())
        {
            extensionScrollCallback.setNewRadioDatas((ArrayList)alNewRadioDatas.clone());
            extensionScrollCallback.setOldRadioDatas(m_alRadioDatas);
        }
        if(m_objAtom.isBindCheck())
        {
            extensionScrollCallback.setNewCheckDatas((ArrayList)alNewCheckDatas.clone());
            extensionScrollCallback.setOldCheckDatas(m_alCheckDatas);
        }
        if(m_objAtom.isBindRangeSlider())
        {
            extensionScrollCallback.setNewRangeSliderDatas((ArrayList)alNewRangeSliderDatas.clone());
            extensionScrollCallback.setOldRangeSliderDatas(m_alRangeSliderDatas);
        }

        // The diff must be computed before the clear() below, because the old lists given to the
        // callback are these same objects.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(extensionScrollCallback);
        m_alStrDatas.clear();
        m_alStrDatas.addAll(alNewStrDatas);
        // After the refill the field points at fresh per-row copies, so the object the callback
        // saw is no longer the adapter's list.
        m_alStrDatas = (ArrayList)cloneStringList(m_alStrDatas);
        if(m_objAtom.isBindScan()) {
            m_alImageDatas.clear();
            m_alImageDatas.addAll(alNewImageDatas);
            m_alImageDatas = (ArrayList)cloneImageList(m_alImageDatas);
        }
        if(m_objAtom.isBindRadio()) {
            m_alRadioDatas.clear();
            m_alRadioDatas.addAll(alNewRadioDatas);
            m_alRadioDatas = (ArrayList)cloneRadioList(m_alRadioDatas);
        }
        if(m_objAtom.isBindCheck()) {
            m_alCheckDatas.clear();
            m_alCheckDatas.addAll(alNewCheckDatas);
            m_alCheckDatas = (ArrayList)cloneCheckList(m_alCheckDatas);
        }
        if(m_objAtom.isBindRangeSlider()) {
            m_alRangeSliderDatas.clear();
            m_alRangeSliderDatas.addAll(alNewRangeSliderDatas);
            m_alRangeSliderDatas =(ArrayList)cloneFloatList(m_alRangeSliderDatas);
        }
        // A non-negative index goes to notifyfunction unchanged, as an adapter position.
        if(index == -1) {
            // the diff counts data rows: an input row before them is position 0
            final int nShift = m_objAttrib.getInputRow() ? 1 : 0;
            // Diff positions count data rows, so with the input row on an insert at data row 2
            // becomes notifyItemRangeInserted(3, count).
            diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
                public void onInserted(int position, int count) { notifyItemRangeInserted(position + nShift, count); }
                public void onRemoved(int position, int count) { notifyItemRangeRemoved(position + nShift, count); }
                public void onMoved(int fromPosition, int toPosition) { notifyItemMoved(fromPosition + nShift, toPosition + nShift); }
                public void onChanged(int position, int count, Object payload) { notifyItemRangeChanged(position + nShift, count, payload); }
            });
        }else {
            notifyfunction(index);
        }
    }

    /**
     * Refreshes one adapter position while tracking at most one thread per index; a repeated
     * request while one is pending replaces the thread. Each run posts notifyItemChanged to the UI
     * thread through the document's activity when it is not on the main looper, then clears the
     * index from both records.
     */
    public void notifyfunction(int index){
        Runnable runnable =()->{
            // Scroll state 1 is SCROLL_STATE_DRAGGING; while the RecyclerView is dragged or
            // computing layout, the notify is handed to one more thread instead of being posted
            // straight away.
            if (m_wndScroll.getRecyclerView().isComputingLayout() || m_wndScroll.getRecyclerView().getScrollState() == 1) {
                Thread th = new Thread((() -> {
                    Log.e("Adapter", "nRow c notified : " + index);
                    if (Looper.myLooper() == Looper.getMainLooper())
                        notifyItemChanged(index);
                    else
                        ((Activity) m_objAtom.getDocument().getActivityCtx()).runOnUiThread(() -> notifyItemChanged(index));
                    // The Integer cast selects remove(Object); a bare int would call remove(int)
                    // and drop the element at that list position instead.
                    notifyList.remove((Integer) index);
                    notifyThreadMap.remove((Integer) index);
                }));
                th.start();
            } else {
                if (Looper.myLooper() == Looper.getMainLooper())
                    notifyItemChanged(index);
                else
                    ((Activity) m_objAtom.getDocument().getActivityCtx()).runOnUiThread(() -> notifyItemChanged(index));
                notifyList.remove((Integer) index);
                notifyThreadMap.remove((Integer) index);
            }
        };
        // First request for this row: mark it pending, start its thread and remember the thread.
        if(!notifyList.contains(index)) {
            notifyList.add(index);
            Thread th = new Thread(runnable);
            th.start();
            notifyThreadMap.put(index,th);
        }
        else {
            // A request for a row still pending interrupts the stored thread and starts a new one
            // with the same work; if that thread has already removed itself from the map, nothing
            // more happens.
            if(notifyThreadMap.get(index) != null) {
                Thread th = notifyThreadMap.get(index);
                if(th != null) {
                    th.interrupt();
                    notifyThreadMap.remove(index);
                    th = new Thread(runnable);
                    notifyThreadMap.put(index, th);
                    th.start();
                }
            }
        }
    }

    /**
     * Variant of updateListItems for appended rows. With nRow -1 the DiffUtil result is dispatched
     * to this adapter directly; otherwise nRow rows are announced as inserted after the old last
     * row.
     */
    public void updateInsertItems(ArrayList<ArrayList<String>> alNewStrDatas, ArrayList<HashMap<String, byte[]>> alNewImageDatas, ArrayList<HashMap<String, String>> alNewRadioDatas, ArrayList<HashMap<String, Boolean>> alNewCheckDatas, ArrayList<HashMap<String, float[]>> alNewRangeSliderDatas, int nRow)
    {
        ExtensionScrollCallback extensionScrollCallback = new ExtensionScrollCallback(m_objAtom);
        extensionScrollCallback.setNewStrDatas((ArrayList)alNewStrDatas.clone());
        extensionScrollCallback.setOldStrDatas(m_alStrDatas);
        // Old row count, taken before the lists are replaced: with 10 old rows and nRow 5 the
        // insert covers positions 10 to 14.
        int nstartidx = m_alStrDatas.size();
        if(m_objAtom.isBindScan())
        {
            extensionScrollCallback.setNewImageDatas((ArrayList)alNewImageDatas.clone());
            extensionScrollCallback.setOldImageDatas(m_alImageDatas);
        }
        if(m_objAtom.isBindRadio())
        {
            extensionScrollCallback.setNewRadioDatas((ArrayList)alNewRadioDatas.clone());
            extensionScrollCallback.setOldRadioDatas(m_alRadioDatas);
        }
        if(m_objAtom.isBindCheck())
        {
            extensionScrollCallback.setNewCheckDatas((ArrayList)alNewCheckDatas.clone());
            extensionScrollCallback.setOldCheckDatas(m_alCheckDatas);
        }
        if(m_objAtom.isBindRangeSlider())
        {
            extensionScrollCallback.setNewRangeSliderDatas((ArrayList)alNewRangeSliderDatas.clone());
            extensionScrollCallback.setOldRangeSliderDatas(m_alRangeSliderDatas);
        }

        // As in updateListItems, the diff comes before the clear() that would change the old
        // lists.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(extensionScrollCallback);
        m_alStrDatas.clear();
        m_alStrDatas.addAll(alNewStrDatas);
        m_alStrDatas = (ArrayList)cloneStringList(m_alStrDatas);
        if(m_objAtom.isBindScan()) {
            m_alImageDatas.clear();
            m_alImageDatas.addAll(alNewImageDatas);
            m_alImageDatas = (ArrayList)cloneImageList(m_alImageDatas);
        }
        if(m_objAtom.isBindRadio()) {
            m_alRadioDatas.clear();
            m_alRadioDatas.addAll(alNewRadioDatas);
            m_alRadioDatas = (ArrayList)cloneRadioList(m_alRadioDatas);
        }
        if(m_objAtom.isBindCheck()) {
            m_alCheckDatas.clear();
            m_alCheckDatas.addAll(alNewCheckDatas);
            m_alCheckDatas = (ArrayList)cloneCheckList(m_alCheckDatas);
        }
        if(m_objAtom.isBindRangeSlider()) {
            m_alRangeSliderDatas.clear();
            m_alRangeSliderDatas.addAll(alNewRangeSliderDatas);
            m_alRangeSliderDatas =(ArrayList)cloneFloatList(m_alRangeSliderDatas);
        }
        // Here diff positions are dispatched without the input-row shift that updateListItems
        // adds.
        if(nRow == -1) {
            diffResult.dispatchUpdatesTo(this);
        }else
        {
            notifyItemRangeInserted(nstartidx,nRow);
        }
    }
    /**
     * Counts rows from the first non-empty source: string rows, then image rows, then the entries
     * of m_hmChangedPropertyView, adding one for the input row. Four string rows with the input
     * row on give 5.
     */
    @Override
    public int getItemCount() {
        if(m_alStrDatas.size() != 0) {
            return m_objAttrib.getInputRow() ? m_alStrDatas.size()+1 : m_alStrDatas.size();
        }else if(m_alImageDatas.size() != 0){
            return m_objAttrib.getInputRow() ? m_alImageDatas.size()+1 : m_alImageDatas.size();
        }else if(m_hmChangedPropertyView != null && m_hmChangedPropertyView.size() != 0){
            return m_objAttrib.getInputRow() ? m_hmChangedPropertyView.size()+1 : m_hmChangedPropertyView.size();
        }else {
            // With no data and no changed-view map, a script action still gets one item; in this
            // case the input row adds nothing.
            if(m_hmChangedPropertyView == null && isScriptAction())
                return 1;
            return 0;
        }
    }

    /**
     * Fills one data row in place. Children are first swapped with any override view for this row,
     * then each control is set from the row's data by its type, and finally the dummy's visibility
     * decides whether the row stretches to the scroll size.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The input row has no data; its holder built it once.
        if(m_objAttrib.getInputRow() && position == 0) // 입력행일 때
        {
            return;
        }else if(holder instanceof RecyclerViewHolder){
            // Each row layout enters backList once, so the touch reset can reach every row bound
            // so far.
            if(((RecyclerViewHolder) holder).backgroundSet != null && !backList.contains(((RecyclerViewHolder) holder).backgroundSet))
                backList.add(((RecyclerViewHolder) holder).backgroundSet);
        }
        // From here position is a data row index.
        if(m_objAttrib.getInputRow()) position -= 1;
        RelativeLayout parentLayout = (RelativeLayout) holder.itemView;
        int nChildCount = parentLayout.getChildCount(); // 자식 뷰 개수
        int nRow = position;
        boolean bRow = true; // 보이는 입력 컨트롤 유무 (true: 없음, false: 있음)
        boolean bVisibility = true; // 입력 컨트롤 자동 크기 조절 실패 시 false
        // nChildCount is read once; the swaps below keep the count, since each removes one view
        // and adds one at the same index.
        for (int col = 0; col < nChildCount; col++) {// 한줄 show or hide 하기위한 반복문
            View childView = parentLayout.getChildAt(col);

            if (childView == null) {// 뷰가 null인 경우 break
                break;
            }
            // The dummy has no data; it is only handled after the loop.
            if (!childView.getTag().equals("dummy")) // 더미 제외
            {
                View newChild = null;
                if ( m_hmChangedPropertyView != null ) // 부분 속성값이 적용이 되어 있을 경우
                {
                    // Looks up the override for this row and variable, for example key "2:name".
                    newChild = m_hmChangedPropertyView.get(nRow + ":" + childView.getTag());
                    if ( newChild != null && childView.getId() != newChild.getId()) {
                        // When the current child is the default and the override is still attached
                        // to another recycled row, it is taken out of that row and a fresh default
                        // is put in its slot, so that row keeps a full set of children.
                        if ( childView.getId() == -1 && newChild.getParent() != null )// 부분속성이 적용되어 있고 디폴트 뷰 변경
                        {
                            RelativeLayout copy = (RelativeLayout) newChild.getParent();
                            copy.removeView(newChild);
                            // 디폴트 샘플 적용
                            copy.addView(getDefaultView((String) newChild.getTag()),col);

                        }
                        parentLayout.removeView(childView);
                        try{
                            parentLayout.addView(newChild, col);
                        } catch (Exception e) {
                            // addView throws IllegalStateException when the view still has a
                            // parent; the view is then detached from that parent, whose slot gets
                            // a fresh default, and added again.
                            RelativeLayout copy = (RelativeLayout) newChild.getParent();
                            copy.removeView(newChild);
                            // 디폴트 샘플 적용
                            copy.addView(getDefaultView((String) newChild.getTag()),col);
                            parentLayout.removeView(childView);
                            parentLayout.addView(newChild, col);
                        }
                        childView = newChild;
                    }
                    else if (m_hmChangedPropertyView.get(nRow + ":" + childView.getTag()) == null && childView.getId() != -1){ // 적용되었다가 취소되었을 경우
                        // A non-default id with no entry for this row means an override no longer
                        // applies here; a fresh default replaces it, and an edit control carries
                        // its current text over.
                        parentLayout.removeView(childView);
                        newChild = getDefaultView((String) childView.getTag());
                        if (childView instanceof EditofAtom) {// edit  text값 적용유지
                            String previousValue = ((EditofAtom) childView).getValue();
                            ((EditofAtom) newChild).setValue(previousValue);
                            ((EditofAtom) newChild).setText(previousValue);
                        }
                        parentLayout.addView(newChild, col);
                        childView = newChild;
                    }
                }
                // The atom at the child's index gives the var name, and the query bind map gives
                // its column in the row's string list; -1 means the control gets no string data.
                int varnameindex = -1;
                if(m_hmQueryBindIndex != null && m_hmQueryBindIndex.get(m_alBindedAtoms.get(col).getVarName()) != null)
                    varnameindex = m_hmQueryBindIndex.get(m_alBindedAtoms.get(col).getVarName());
                // Row numbers start at 1: data row 0 shows "1".
                if (childView instanceof LabelNumofAtom) { // 읽기전용 숫자에 번호입력
                    LabelNumofAtom labelNumAtom = (LabelNumofAtom) childView;
                    labelNumAtom.setText(position + 1 + "");
                } else if (childView instanceof EditofAtom && varnameindex != -1) { // 입력 속성이고 변수바인드가 적용될때
                    // Text is cleared first, so a recycled row with no value for this column shows
                    // nothing instead of another row's text.
                    EditofAtom inputAtom = (EditofAtom) childView;
                    inputAtom.setText("");
                    if(m_alStrDatas.size() == 0 || m_alStrDatas.get(nRow) == null || m_alStrDatas.get(nRow).size() <= varnameindex)
                    {
                    }else {
                        inputAtom.setValue(m_alStrDatas.get(nRow).get(varnameindex));
                        // Vertical auto-resize returns -1 on failure; the row then drops its
                        // padding and hides the dummy so it shrinks to its controls, and
                        // bVisibility stops the end of the method from showing the dummy again.
                        if(((InputAttrib) (inputAtom.getobjAtom()).getAttrib()).isAutoResize()) {
                            int res = inputAtom.autoResize(nRow);
                            if (res == -1) {
                                parentLayout.setPadding(0, 0, 0, 0);
                                holder.itemView.findViewWithTag("dummy").setVisibility(View.GONE);
                                bVisibility =  false;
                            } else {
                                // On success the padding from nPaddingBottom and the invisible
                                // dummy are restored.
                                parentLayout.setPadding(0, 0, 0, (int) (nPaddingBottom * GraphicLib.s_fScaleY));
                                holder.itemView.findViewWithTag("dummy").setVisibility(View.INVISIBLE);
                            }
                        } else if (((InputAttrib) (inputAtom.getobjAtom()).getAttrib()).isAutoResize(m_objAttrib.getScrollType())) {
                            inputAtom.autoResizeHorizontal(nRow); //text의 크기에 따라 오토리사이즈
                            if (m_objAttrib.isautoHoriz() && holder instanceof RecyclerViewHolder) { // 텍스트가 넘어가는 부분을 아래로 내리기
                                // originalWidth 0 means this holder has not stored its width yet,
                                // so the first such bind records it.
                                if (((RecyclerViewHolder) holder).getoriginalWidth() == 0) { // 초기 width를 저장해놓기
                                    ((RecyclerViewHolder) holder).setoriginalWidth(holder.itemView.getLayoutParams().width);
                                    // gap is the control's full width with padding. If any other
                                    // visible, non-transparent child is declared wider, the row
                                    // keeps its stored width; otherwise it shrinks to the control.
                                    // A 120-pixel control with 10 padding on each side gives 140:
                                    // a 200-wide label keeps the row, labels of at most 140 let it
                                    // shrink to 140.
                                    int gap = childView.getPaddingLeft() + childView.getMeasuredWidth() + childView.getPaddingRight();
                                    boolean bWiderWidthExist = false;
                                    for (int idx = 0; idx < parentLayout.getChildCount(); idx++) {
                                        View checkView = parentLayout.getChildAt(idx);
                                        if (checkView != null) {
                                            if (checkView.getVisibility() != View.VISIBLE) continue;
                                            if (checkView.equals(childView)) continue;
                                            if (checkView.getAlpha() == 0) continue;
                                            // Children sized WRAP_CONTENT or MATCH_PARENT have
                                            // negative layout widths and never count as wider.
                                            if (checkView.getLayoutParams().width > gap) {
                                                bWiderWidthExist = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (bWiderWidthExist)
                                        holder.itemView.getLayoutParams().width = ((RecyclerViewHolder) holder).getoriginalWidth();
                                    else
                                        holder.itemView.getLayoutParams().width = childView.getPaddingLeft() + childView.getMeasuredWidth() + childView.getPaddingRight();
                                } else {

                                    // Same rule as on the first bind, measured against the views
                                    // the scroll atom holds for this row.
                                    int gap = childView.getPaddingLeft() + childView.getMeasuredWidth() + childView.getPaddingRight();
                                    boolean bWiderWidthExist = false;
                                    // On later binds the children of this holder may have been
                                    // swapped. The widths are therefore read from the scroll
                                    // atom's views for this row, preferring the changed view
                                    // stored under "row:varName". A row not laid out yet has no
                                    // views.
                                    for (int idx = 0; idx < m_objAtom.getBindedAtoms().size(); idx++) {
                                        Atom bindedAtom = m_objAtom.getBindedAtoms().get(idx);
                                        View checkView = m_objAtom.getAtomView(bindedAtom, nRow);
                                        String key = nRow + ":" + bindedAtom.getVarName();
                                        if (m_hmChangedPropertyView != null && m_hmChangedPropertyView.get(key) != null) {
                                            checkView = m_hmChangedPropertyView.get(key);
                                        }
                                        if (checkView != null) {
                                            if (checkView.getVisibility() != View.VISIBLE) continue;
                                            // Views are told apart by tag here, since an override
                                            // and a default for the same variable are different
                                            // objects.
                                            if (checkView.getTag().equals(childView.getTag())) continue;
                                            if (checkView.getAlpha() == 0) continue;
                                            if (checkView.getLayoutParams().width > gap) {
                                                bWiderWidthExist = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (bWiderWidthExist)
                                        holder.itemView.getLayoutParams().width = ((RecyclerViewHolder) holder).getoriginalWidth();
                                    else
                                        holder.itemView.getLayoutParams().width = childView.getPaddingLeft() + childView.getMeasuredWidth() + childView.getPaddingRight();
                                }
                            }
                        }else if(((InputAttrib) (inputAtom.getobjAtom()).getAttrib()).isAutoResizeHorizontal()){
                            inputAtom.autoResizeHorizontal(nRow);
                        }
                    }
                    // Only a visible edit control bound to a column counts as visible input; rows
                    // without one lose the dummy at the end.
                    if(childView.getVisibility() == View.VISIBLE) {
                        bRow = false;
                    }
                } else if(childView instanceof RatingBarofAtom && varnameindex != -1){
                    // Rating, date and combo controls take the column's string when the row has
                    // that column and otherwise keep their current value.
                    if (!(m_alStrDatas.size() == 0 || m_alStrDatas.get(nRow) == null || m_alStrDatas.get(nRow).size() <= varnameindex)){
                        RatingBarofAtom ratingBarofAtom = (RatingBarofAtom) childView;
                        ratingBarofAtom.setValue(m_alStrDatas.get(nRow).get(varnameindex));
                    }
                } else if (childView instanceof DateofAtom && varnameindex != -1) { // 일자 속성이고 변수바인드가 적용될 때
                    if(m_alStrDatas.size() == 0 || m_alStrDatas.get(nRow) == null || m_alStrDatas.get(nRow).size() <= varnameindex){
                    }else {
                        DateofAtom dateofAtom = (DateofAtom) childView;
                        dateofAtom.setValue(m_alStrDatas.get(nRow).get(varnameindex));
                    }
                } else if (childView instanceof ComboofAtom && varnameindex != -1) { // 콤보 속성인 경우
                    ComboofAtom comboAtom = (ComboofAtom) childView;
                    // The combo's item list is loaded before a value is chosen, even when the row
                    // has no value.
                    comboAtom.setItem();
                    if (!(m_alStrDatas.size() == 0 || m_alStrDatas.get(nRow) == null || m_alStrDatas.get(nRow).size() <= varnameindex)){
                        comboAtom.setValue(m_alStrDatas.get(nRow).get(varnameindex));
                    }
                } else if (childView instanceof ScanofAtom) { // 스캔 이미지 컨트롤
                    // Scan images come from the image list by the control's var name; rows past
                    // the end of the list get an empty image, while a null row entry leaves the
                    // control as it is.
                    if(m_alImageDatas.size()==0 || m_alImageDatas.size() <= nRow ) // 이미지 값 없을 때 빈 이미지로 초기화
                        setEmptyImage((ScanofAtom) childView,nRow);
                    else if (m_alImageDatas.get(nRow) != null) // 값이 있는 경우
                        setImage((ScanofAtom) childView, nRow, ((ScanofAtom) childView).getVarName());
                } else if (childView instanceof PictureofAtom) { // 그림
                        // Pictures take their value from the string column; a missing row, an
                        // unbound column, a null value or one that StringLib.isEmpty reports as
                        // empty gives an empty image.
                        if(m_alStrDatas.size()==0 || m_alStrDatas.size() <= nRow) // 이미지 값 없을 때 빈 이미지로 초기화
                            setEmptyImage((PictureofAtom) childView,nRow);
                        else if(m_alStrDatas.get(nRow)== null || varnameindex == -1 || m_alStrDatas.get(nRow).get(varnameindex) == null || StringLib.isEmpty(m_alStrDatas.get(nRow).get(varnameindex))) // 값이 없는 경우
                            setEmptyImage((PictureofAtom) childView,nRow);
                        else // 값이 있는 경우
                            ((PictureofAtom) childView).setValue(m_alStrDatas.get(nRow).get(varnameindex));
                } else if (childView instanceof RadioofAtom) { // 라디오버튼 상태 불러오기
                    // Radio state is keyed by group name. A missing or empty row map or a missing
                    // group leaves the button untouched, an empty selection resets it through
                    // initCheck, and otherwise it is checked only when its value equals the
                    // selection, so a null selection unchecks it.
                    if(m_alRadioDatas.size() == 0 || m_alRadioDatas.get(nRow) == null || m_alRadioDatas.get(nRow).size()==0)
                    {

                    }
                    else if(m_alRadioDatas.get(nRow).containsKey(((RadioofAtom) childView).getStrGroupName()))
                    {
                        String strCheckName = m_alRadioDatas.get(nRow).get(((RadioofAtom) childView).getStrGroupName());
                        if(strCheckName != null && strCheckName.isEmpty())
                        {
                            ((RadioofAtom) childView).getRadioAtom().initCheck(((RadioofAtom) childView));
                        }else {
                            if (((RadioofAtom) childView).getStrValue().equals(strCheckName)) // 라디오버튼 check 설정
                                ((RadioofAtom) childView).setChecked(true);
                            else
                                ((RadioofAtom) childView).setChecked(false);
                        }
                    }
                } else if (childView instanceof CheckofAtom || childView instanceof ToggleSwitchofAtom) { // 체크버튼 상태 불러오기
                    // Check and toggle states are keyed by var name; a row without an entry for
                    // the control leaves it untouched.
                    if (m_alCheckDatas.size() == 0 || m_alCheckDatas.size() <= nRow || m_alCheckDatas.get(nRow) == null || m_alCheckDatas.get(nRow).size() == 0)
                    {

                    }
                    else if(childView instanceof CheckofAtom)
                    {
                        if (m_alCheckDatas.get(nRow).containsKey(((CheckofAtom) childView).getVarName()))
                            ((CheckofAtom) childView).setChecked(m_alCheckDatas.get(nRow).get(((CheckofAtom) childView).getVarName()));


                    } else if(childView instanceof ToggleSwitchofAtom)
                    {
                        if (m_alCheckDatas.get(nRow).containsKey(((ToggleSwitchofAtom) childView).getVarName()))
                            ((ToggleSwitchofAtom) childView).setChecked(m_alCheckDatas.get(nRow).get(((ToggleSwitchofAtom) childView).getVarName()), true);
                    }
                }else if (childView instanceof EBookMultiMediaofAtom) {
                    EBookMultiMediaofAtom eBookAtom = (EBookMultiMediaofAtom) childView;
                    // The e-book control is reset before any value is set, so a row without data
                    // shows it reset.
                    eBookAtom.resetSettings();
                    if (varnameindex != -1 && m_alStrDatas.size() != 0 && m_alStrDatas.get(nRow) != null && m_alStrDatas.get(nRow).size() > varnameindex)
                        ((EBookMultiMediaofAtom) childView).setValue(m_alStrDatas.get(nRow).get(varnameindex));
                } else if(childView instanceof RangeSliderofAtom || childView instanceof SliderofAtom ||
                        childView instanceof VerticalSliderofAtom || childView instanceof VerticalRangeSliderofAtom){
                    // Skips when there are no slider rows, the row is null, or the row map has no
                    // more entries than varnameindex; a varnameindex of -1 never triggers that
                    // last test. Values are then looked up by var name, not by column: range
                    // sliders use index 0 as start and 1 as end, number sliders only index 0 as an
                    // int.
                    if(m_alRangeSliderDatas.size()==0 || m_alRangeSliderDatas.get(nRow)== null || m_alRangeSliderDatas.get(nRow).size()<=varnameindex) {

                    }else{
                        if (childView instanceof RangeSliderofAtom) { // 레인지 슬라이더
                            ((RangeSliderofAtom) childView).setStartValue(m_alRangeSliderDatas.get(nRow).get(((RangeSliderofAtom) childView).getVarName())[0], true);
                            ((RangeSliderofAtom) childView).setEndValue(m_alRangeSliderDatas.get(nRow).get(((RangeSliderofAtom) childView).getVarName())[1], true);
                        } else if (childView instanceof SliderofAtom) { // 숫자 슬라이더
                            ((SliderofAtom) childView).setValue(TypeX.toInt(m_alRangeSliderDatas.get(nRow).get(((SliderofAtom) childView).getVarName())[0]) + "");
                        } else if (childView instanceof VerticalSliderofAtom) { //세로 숫자 슬라이더
                            ((VerticalSliderofAtom) childView).setValue(TypeX.toInt(m_alRangeSliderDatas.get(nRow).get(((VerticalSliderofAtom) childView).getVarName())[0]) + "");
                        } else if (childView instanceof VerticalRangeSliderofAtom) { // 세로 레인지 슬라이더
                            ((VerticalRangeSliderofAtom) childView).setStartValue(m_alRangeSliderDatas.get(nRow).get(((VerticalRangeSliderofAtom) childView).getVarName())[0], true);
                            ((VerticalRangeSliderofAtom) childView).setEndValue(m_alRangeSliderDatas.get(nRow).get(((VerticalRangeSliderofAtom) childView).getVarName())[1], true);
                        }
                        childView.invalidate();
                    }
                }else if(childView instanceof DecorImageofAtom){
                    // Decor images carry no data; they are only redrawn.
                    childView.invalidate();
                }
            }
        }
        // With relative-effect views registered, the override swap runs once more after data
        // binding; this pass sets no values.
        if (m_hmrelativeEffectPropertyView != null && m_hmrelativeEffectPropertyView.size() > 0) {
            for (int col = 0; col < nChildCount; col++) {// 한줄 show or hide 하기위한 반복문
                View childView = parentLayout.getChildAt(col);

                if (childView == null) {// 뷰가 null인 경우 break
                    break;
                }
                if (!childView.getTag().equals("dummy")) // 더미 제외
                {
                    View newChild = null;
                    if (m_hmChangedPropertyView != null) // 부분 속성값이 적용이 되어 있을 경우
                    {
                        newChild = m_hmChangedPropertyView.get(nRow + ":" + childView.getTag());
                        if (newChild != null && childView.getId() != newChild.getId()) {
                            if (childView.getId() == -1 && newChild.getParent() != null)// 부분속성이 적용되어 있고 디폴트 뷰 변경
                            {
                                RelativeLayout copy = (RelativeLayout) newChild.getParent();
                                copy.removeView(newChild);
                                // 디폴트 샘플 적용
                                copy.addView(getDefaultView((String) newChild.getTag()), col);

                            }
                            parentLayout.removeView(childView);
                            try {
                                parentLayout.addView(newChild, col);
                            } catch (Exception e) {
                                RelativeLayout copy = (RelativeLayout) newChild.getParent();
                                copy.removeView(newChild);
                                // 디폴트 샘플 적용
                                copy.addView(getDefaultView((String) newChild.getTag()), col);
                                parentLayout.removeView(childView);
                                parentLayout.addView(newChild, col);
                            }
                        } else if (m_hmChangedPropertyView.get(nRow + ":" + childView.getTag()) == null && childView.getId() != -1) { // 적용되었다가 취소되었을 경우
                            parentLayout.removeView(childView);
                            newChild = getDefaultView((String) childView.getTag());
                            if (childView instanceof EditofAtom) {// edit  text값 적용유지
                                String previousValue = ((EditofAtom) childView).getValue();
                                ((EditofAtom) newChild).setValue(previousValue);
                                ((EditofAtom) newChild).setText(previousValue);
                            }
                            parentLayout.addView(newChild, col);
                        }
                    }
                }
            }
        }
        // For scroll types other than 3, a row without a visible bound edit control hides the
        // dummy and keeps its own size; otherwise the dummy stretches the row, unless a failed
        // auto-resize already hid it.
        if(m_objAttrib.getScrollType() != 3)
        {
            if(bRow)
                holder.itemView.findViewWithTag("dummy").setVisibility(View.GONE);
            else if(bVisibility)
                holder.itemView.findViewWithTag("dummy").setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
                // The inherited implementation forwards to the two-argument onBindViewHolder, so
                // payloads are ignored and every partial change rebinds the full row.
                super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with the input row on is type 0.
        if(m_objAttrib.getInputRow() && position == 0) return 0;
        return 1;
    }

    /**
     * Holder for the input row: a bordered bar with a prompt that opens the input dialog when
     * tapped.
     */
    public class InputRowViewHolder extends RecyclerView.ViewHolder{
        public InputRowViewHolder(View itemView) {
            super(itemView);
            // Reuses the multimedia navigation bar layout with its modify button hidden.
            RelativeLayout relativeInput = (RelativeLayout) View.inflate(m_context, R.layout.multimedia_navigation_bar, null);
            relativeInput.findViewById(R.id.multimedia_modify_btn).setVisibility(View.GONE);
            // Full width; the height is the input-row height scaled by s_fScaleY, so 60 at a scale
            // of 1.5 gives 90 pixels.
            relativeInput.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(m_objAttrib.getInputRowHeight()*GraphicLib.s_fScaleY)));
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(Color.TRANSPARENT);
            // Transparent fill with a 3-pixel dark gray border.
            backgroundDrawable.setStroke(3, Color.DKGRAY);
            relativeInput.setBackground(backgroundDrawable);
            TextView controlTitle = new TextView(m_context);
            controlTitle.setText("지금 무슨 생각을 하고 계신가요?");
            GraphicLib.setFontSize(controlTitle, 13);
            ViewGroup.MarginLayoutParams mParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The prompt sits 20 units times s_fScale from the left and 40 units times s_fScaleY
            // from the top.
            mParams.setMargins((int)(GraphicLib.s_fScale * 20), (int) (GraphicLib.s_fScaleY * 40), 0, 0);
            relativeInput.addView(controlTitle, mParams);
            ((RelativeLayout) itemView).addView(relativeInput);
            relativeInput.setClickable(true);
            relativeInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new editable layout is built on every tap and kept in m_objInputLayout,
                    // where getInputRowLayout can reach it while the dialog shows it.
                    m_objInputLayout = createAtomLayout(true); // 수정 가능한 레이아웃 만들기
                    MessageDialog.showAtomInputRowDialog(m_objAttrib.getTargetAtom().getDocument().getActivityCtx(), m_objInputLayout);
                }
            });
        }
    }

    /**
     * Holder for a data row: it sets the row's resting background and wires the radio, check and
     * toggle controls present when the row is created.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row layout itself, recorded in backList when bound.
         */
        RelativeLayout backgroundSet = null;
        /**
         * Row width before horizontal auto-resize changed it; 0 until the first such bind.
         */
        int originalWidth =0;
        public RecyclerViewHolder(final View itemView) {
            super(itemView);
            backgroundSet = (RelativeLayout)itemView;
            // Only with a click effect does the row itself accept clicks and focus.
            if(m_objAttrib.getClickEffect() >0) {
                backgroundSet.setClickable(true);
                backgroundSet.setFocusable(true);
            }
            // Same background precedence as the touch reset in onCreateViewHolder.
            if(unclickedD!= null)
                backgroundSet.setBackground(unclickedD);
            else {
                if (m_objAttrib.getBackColor() != null && !m_objAttrib.getIsSelectRow())
                    backgroundSet.setBackgroundColor(m_objAttrib.getBackColor().getARGB());
                else
                    backgroundSet.setBackgroundColor(Color.TRANSPARENT);
            }

            // Listeners go only to children present now; default views swapped in later get theirs
            // from getDefaultView, while override views from the map get none here.
            for(int col = 0 ; col < ((RelativeLayout)itemView).getChildCount() ;col++)
            {
                View childView = ((RelativeLayout) itemView).getChildAt(col);
                if(childView instanceof RadioofAtom)
                    childView.setOnTouchListener(onTouchRadioListener);
                if(childView instanceof CheckofAtom)
                    childView.setOnClickListener(onClickCheckListener);
                if(childView instanceof ToggleSwitchofAtom)
                    childView.setOnTouchListener(onTouchToggleListener);
            }
        }

        public void setoriginalWidth( int width)
        {
            originalWidth = width;
        }
        public int getoriginalWidth(){return originalWidth;}

    }

    public void setQueryBindIndex(HashMap<String, Integer> hashMap) // 변수별 데이터 인덱스를 가지고 있는 hashmap
    {
        // Stored by reference, so later changes to the map show up at the next bind.
        m_hmQueryBindIndex = hashMap;
    }

    public void setChangedPropertyView(HashMap<String, View> hashMap) // 각행별로 바뀐 뷰 속성 적용
    {
        // Stored by reference; removeChangeProperty edits this same map.
        m_hmChangedPropertyView = hashMap;
    }

    public HashMap<String, View> getChangeProperty() // 각행별로 바뀐 뷰 속성 적용
    {
        return m_hmChangedPropertyView;
    }

    public HashMap<String, View> getEffectPropertyView() // 이전값 상대적 효과와 삼분할 아이콘 등록을 위한 hashmap
    {
        return m_hmrelativeEffectPropertyView;
    }

    public void setEffectPropertyView(HashMap<String, View> hashMap) // 이전값 상대적 효과와 삼분할 아이콘 등록을 위한 hashmap
    {
        m_hmrelativeEffectPropertyView = hashMap;
    }

    /**
     * On touch-down, records the tapped radio's value as its group's selection, plays the
     * animation, runs the click script, flags the changed cell and refreshes the row. The row
     * comes from the scroll atom's selected row, shifted by one when the input row is on.
     */
    View.OnTouchListener onTouchRadioListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                RadioofAtom radio = (RadioofAtom) v;
                int nRow = ((ExtensionScrollAtom) m_objAttrib.getTargetAtom()).getSelectedRow();
                if (m_objAttrib.getInputRow()) nRow -= 1;
                ArrayList<HashMap<String, String>> alRadioData = m_wndScroll.getRadioDatas();
                // Rows outside the radio data stop here, before anything is recorded or run.
                if (nRow < 0 || nRow > alRadioData.size() - 1) return false;
                alRadioData.get(nRow).put(radio.getStrGroupName(), radio.getStrValue()); // 기존 데이터에 새롭게 바꾸는 부분 라디오 버튼
                radio.getRadioAtom().PlayAnimation(100);

                radio.getRadioAtom().onClickScript(nRow);
                ExtensionScrollAtom scrollAtom = ((ExtensionScrollAtom) m_objAttrib.getTargetAtom());
                // The update flag pairs the data row with the column index of the radio's var name
                // and the chosen value.
                scrollAtom.addUpdateFlag(nRow, scrollAtom.getDataRowColIndex(radio.getRadioAtom().getVarName()), radio.getStrValue());
                m_wndScroll.recyclerNotify(nRow);
            }
            // Returning false leaves the touch to the radio button itself.
            return false;
        }
    };

    /**
     * Runs after the click has toggled the box, so isChecked is the new state; it is stored only
     * when the row's map already has this var name.
     */
    View.OnClickListener onClickCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int nRow = ((ExtensionScrollAtom)m_objAttrib.getTargetAtom()).getSelectedRow();
            if(m_objAttrib.getInputRow()) nRow -= 1;
            ArrayList<HashMap<String, Boolean>> alCheckData = m_wndScroll.getCheckDatas();
            if(alCheckData.size() > 0 && nRow >= 0 && nRow < alCheckData.size() && alCheckData.get(nRow) != null)
            {
                CheckofAtom checkAtom = (CheckofAtom)v;
                if(checkAtom.isChecked()) // 체크된 상태 저장
                {
                    if(alCheckData.get(nRow).containsKey(((CheckofAtom)v).getVarName()))// 기존 데이터에 새롭게 바꾸는 부분 체크 버튼
                        alCheckData.get(nRow).put(((CheckofAtom)v).getVarName(),true);
                }else{
                    if(alCheckData.get(nRow).containsKey(((CheckofAtom)v).getVarName())) // 기존 데이터에 새롭게 바꾸는 부분 체크 버튼
                        alCheckData.get(nRow).put(((CheckofAtom)v).getVarName(),false);
                }
            }
            // The update flag, click script and refresh run even when the row check above fails,
            // with the same row value.
            ExtensionScrollAtom scrollAtom = ((ExtensionScrollAtom)m_objAttrib.getTargetAtom());
            CheckofAtom checkAtom = (CheckofAtom)v;
            scrollAtom.addUpdateFlag(nRow, scrollAtom.getDataRowColIndex(checkAtom.getAtom().getVarName()), checkAtom.getValue());
            ((Touch) checkAtom.getAtom()).onClickScript(nRow);
            m_wndScroll.recyclerNotify(nRow);
        }
    };

    /**
     * Runs on touch-down, before the switch flips, so bChecked is the state it is about to take.
     * Both branches store that new state, and only for a var name already in the row's map.
     */
    View.OnTouchListener onTouchToggleListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int nRow = ((ExtensionScrollAtom) m_objAttrib.getTargetAtom()).getSelectedRow();
                if (m_objAttrib.getInputRow()) nRow -= 1;
                ToggleSwitchofAtom checkAtom = (ToggleSwitchofAtom) v;
                boolean bChecked = !checkAtom.isChecked();
                ArrayList<HashMap<String, Boolean>> alCheckData = m_wndScroll.getCheckDatas();
                if (nRow >= 0 && nRow < alCheckData.size() && alCheckData.get(nRow) != null) {
                    if (checkAtom.isChecked()) // 체크가 되어있을 때 체크 해지
                    {
                        if (alCheckData.get(nRow).containsKey(checkAtom.getVarName()))// 기존 데이터에 새롭게 바꾸는 부분 체크 버튼
                            alCheckData.get(nRow).put(checkAtom.getVarName(), bChecked);
                    } else {
                        if (alCheckData.get(nRow).containsKey(checkAtom.getVarName())) // 기존 데이터에 새롭게 바꾸는 부분 체크 버튼
                            alCheckData.get(nRow).put(checkAtom.getVarName(), bChecked);
                    }
                }
                // As in the check listener, the flag, script and refresh run even when the row is
                // out of range.
                ExtensionScrollAtom scrollAtom = ((ExtensionScrollAtom) m_objAttrib.getTargetAtom());
                // The flag carries the toggle's on or off value for the new state.
                scrollAtom.addUpdateFlag(nRow, scrollAtom.getDataRowColIndex(checkAtom.getAtom().getVarName()), bChecked ? checkAtom.getOnValue() : checkAtom.getOffValue());
                checkAtom.getAtom().onClickScript(nRow);
                m_wndScroll.recyclerNotify(nRow);
            }
            // Returns false so the switch still receives the touch and flips.
            return false;
        }
    };

    public LinearLayout getInputRowLayout() // 입력행 수정 레이아웃
    {
        // Holds the LinearLayout from createAtomLayout(true) once the input row was tapped, and
        // null before.
        return (LinearLayout) m_objInputLayout;
    }

    public void setInputRowLayout( LinearLayout layout) // 입력행 수정 레이아웃
    {
        m_objInputLayout = layout;
    }

    public void setRangeSliderDatas(ArrayList<HashMap<String, float[]>> data){ // 레인지 슬라이더 데이터
        // Stored without a copy, unlike the lists given to the constructor; the update methods
        // later replace it with their own copy when the atom binds range sliders.
        m_alRangeSliderDatas = data;
    }

    public boolean isScriptAction() {
        return isScriptAction;
    }

    public void setScriptAction(boolean scriptAction) {
        isScriptAction = scriptAction;
    }
    /**
     * 속성에 의해 재정의된 스크롤행을 구성한다.
     *
     * @param objAtom objScrollAtom 이 가지고 있는 새로운 컨트롤이다.
     *
     */
    public View addScrollViewSubLook( final Atom objAtom, int nRow, int nCol)
    {
        // Callers pass the atom's index and the view type or 0 in the nRow and nCol slots.
        View objView = objAtom.createAtomControl(m_context, nRow, nCol);
        objAtom.moveExtensionScrollControl(objView, objAtom.getRect().clone(), m_objAttrib);
        if(objAtom.getAttrib().isHidden()) // 숨김이라면
        {
            objAtom.setVisibility(objView, false);
        }
        return objView;
    }

    /**
     * Scroll내부에 라디오버튼 컨트롤을 구성한다.
     *
     * @param objAtom objScrollAtom 이 가지고 있는 새로운 컨트롤이다.
     * @return objAtom 에 의해 구성된 윈도우
     *
     */
    public View addScrollViewSubVisualR( final Atom objAtom, int nRow, int nCol, ArrayList<RadioofAtom> alGroupList )
    {
        // Every radio joins the given group list; only one with a group name also gets the name
        // and the list set on its view.
        Radio radioAtom = (Radio) objAtom;
        View objView = (RadioofAtom) radioAtom.createAtomControl(m_context, nRow, nCol);
        if(!radioAtom.getGroupName().equals(""))
        {
            RadioofAtom wndView = (RadioofAtom)objView;
            wndView.setGroupName(radioAtom.getGroupName());
            wndView.setGroupList(alGroupList);
            alGroupList.add(wndView);
        }else{
            // alGroupList 추가
            alGroupList.add((RadioofAtom) objView);
        }
        // The display text becomes the radio's value, which onBindViewHolder compares with the
        // stored group selection.
        String strText = radioAtom.getDisplay();
        ((RadioofAtom) objView).setValue(strText);
        Rectangle rtTemp = objAtom.getRect().clone();
        objAtom.moveExtensionScrollControl(objView, rtTemp, m_objAttrib);
        // An alternate view may exist for the same rect, and only one of the two stays visible:
        // when s_nEditableHeight exceeds rtTemp's height the main control is hidden, otherwise the
        // alternate. With s_nEditableHeight 40 and a 30-high rect, the main control is GONE.
        View objAlterView = objAtom.createAlterView(rtTemp, m_context, nRow);
        if(objAlterView != null) objAtom.moveExtensionScrollControl(objAlterView, rtTemp, m_objAttrib);
        if(objAlterView != null)
        {
            if(GraphicLib.s_nEditableHeight > rtTemp.getHeight()) // 입력 가능한 상태
            {
                objView.setVisibility(View.GONE);
            }else{
                objAlterView.setVisibility(View.GONE);
            }
        }
        // A hidden radio hides both the control and its alternate.
        if(objAtom.getAttrib().isHidden()) // 숨김이라면
        {
            objAtom.setVisibility(objView,false);
            if(objAlterView != null)
                objAtom.setVisibility(objAlterView,false);
        }
        return objView;
    }

    /**
     * Scroll내부에 라디오버튼 컨트롤을 구성한다.
     *
     * @param objAtom objScrollAtom 이 가지고 있는 새로운 컨트롤이다.
     * @return objAtom 에 의해 구성된 윈도우
     *
     */
    public View addScrollViewSubVisualR( final Atom objAtom, int nRow, int nCol)
    {
        // Used by getDefaultView: the radio gets its group name even when empty and is linked to
        // the current alGroupList field, but is not added to it.
        Radio radioAtom = (Radio) objAtom;
        View objView = (RadioofAtom) radioAtom.createAtomControl(m_context, nRow, nCol);
        RadioofAtom wndView = (RadioofAtom)objView;
        wndView.setGroupName(radioAtom.getGroupName());
        wndView.setGroupList(alGroupList);
        String strText = radioAtom.getDisplay();
        ((RadioofAtom) objView).setValue(strText);
        Rectangle rtTemp = objAtom.getRect().clone();
        objAtom.moveExtensionScrollControl(objView, rtTemp, m_objAttrib);
        View objAlterView = objAtom.createAlterView(rtTemp, m_context, nRow);
        if(objAlterView != null) objAtom.moveExtensionScrollControl(objAlterView, rtTemp, m_objAttrib);
        if(objAlterView != null)
        {
            if(GraphicLib.s_nEditableHeight > rtTemp.getHeight()) // 입력 가능한 상태
            {
                objView.setVisibility(View.GONE);
            }else{
                objAlterView.setVisibility(View.GONE);
            }
        }
        if(objAtom.getAttrib().isHidden()) // 숨김이라면
        {
            objAtom.setVisibility(objView,false);
            if(objAlterView != null)
                objAtom.setVisibility(objAlterView,false);
        }

        return objView;
    }

    /**
     * Scroll내부에 다른 컨트롤을 구성한다.
     *
     * @param objAtom objScrollAtom 이 가지고 있는 새로운 컨트롤이다.
     * @return objAtom 에 의해 구성된 윈도우
     *
     */
    public View addScrollViewSubVisual( final Atom objAtom, int nRow, int nCol)
    {
        // 컨트롤을 구성한다.
        View objView = objAtom.createAtomControl(m_context, nRow, nCol);
        // For a row number label the atom's value is set to nRow + 1, where nRow is the atom index
        // from the caller, and its view is registered for the context menu of the model activity.
        if(objAtom.isClassOf(LabelNum.class))
        {
            objAtom.setValue(TypeX.toString(nRow+1));
            ((Activity) MessageDialog.s_objModelContext).registerForContextMenu(objView);
        }
        if(objAtom != null && objAtom.isClassOf(Input.class))
        {
            InputAttrib attrib = (InputAttrib) objAtom.getAttrib();
            // For an input whose display type is set and which is not yet set up, a format
            // starting with a year pattern prefills the current date.
            if (!StringLib.isEmpty(attrib.getStrDispType()) && !StringLib.isEmpty(attrib.getStrDispType()) && !((Input)objAtom).isSetting()) {
                // Y and D are lower-cased for DateFormat, so "YYYY-MM-DD" becomes "yyyy-MM-dd";
                // formats not starting with "yy" leave the text alone.
                String strFormat = attrib.getStrDispType().replace("Y","y");
                if(strFormat.startsWith("yy")) {
                    String datebyformat = DateFormat.format(strFormat.replace("D","d"), new Date()).toString();
                    ((EditofAtom) objView).setText(datebyformat);
                }
            }
            //속성 숨김을 디폴트로 설정한 경우
            if(attrib.isHidden()) ((EditofAtom) objView).setGoneByproperty(true);
        }
        Rectangle rtTemp = objAtom.getRect().clone();
        objAtom.moveExtensionScrollControl(objView, rtTemp, m_objAttrib);

        View objAlterView = objAtom.createAlterView(rtTemp, m_context, nRow);
        if(objAlterView != null) objAtom.moveExtensionScrollControl(objAlterView, rtTemp, m_objAttrib);
        if(objAlterView != null)
        {
            if(GraphicLib.s_nEditableHeight > rtTemp.getHeight()) // 입력 가능한 상태
            {
                objView.setVisibility(View.GONE);
            }else{
                objAlterView.setVisibility(View.GONE);
            }
        }
        if(objAtom.getAttrib().isHidden()) // 숨김이라면
        {
            // A hidden Look is hidden through the atom itself; other atoms hide the view and its
            // alternate.
            if(objAtom instanceof Look)
            {
                objAtom.setVisibility(false);
            }else{
                objAtom.setVisibility(objView,false);
                if(objAlterView != null)
                    objAtom.setVisibility(objAlterView,false);
            }
        }
        return objView;
    }

    public void setImage(final View view, final int nRow, final String strVar)
    {
            // The row's image map must exist; the image is looked up by var name and may be null.
            if(view instanceof ScanofAtom) {
                ((ScanofAtom) view).setScrollImage(m_alImageDatas.get(nRow).get(strVar));
            }else if(view instanceof PictureofAtom){ // 픽처
                ((PictureofAtom) view).setScrollImage(m_alImageDatas.get(nRow).get(strVar),nRow);
            }
    }

    public void setEmptyImage(final View view, int nRow)
    {
        // A null image clears scan and picture controls; other views are ignored.
        if(view instanceof ScanofAtom) { // 스캔
            ((ScanofAtom) view).setScrollImage(null);
        }else if(view instanceof PictureofAtom) { // 픽처
             ((PictureofAtom) view).setScrollImage(null,nRow);
        }
    }

    public void setClear(final ScanofAtom view)
    {
        view.setClearImg();
    }

    /**
     * Copies the outer list and each row's inner list, while the elements themselves stay shared;
     * every row must be non-null, since each is cloned. The four methods below do the same for map
     * rows.
     */
    public static List<ArrayList<String>> cloneStringList(List<ArrayList<String>> list) {
        List<ArrayList<String>> clone = new ArrayList<ArrayList<String>>(list.size());
        for(ArrayList<String> item : list) clone.add((ArrayList<String>) item.clone());
        return clone;
    }

    public static List<HashMap<String,byte[]>> cloneImageList(List<HashMap<String,byte[]>> list) {
        List<HashMap<String,byte[]>> clone = new ArrayList<HashMap<String,byte[]>>(list.size());
        for(HashMap<String,byte[]> item : list) clone.add((HashMap<String, byte[]>) item.clone());
        return clone;
    }
    public static List<HashMap<String,String>> cloneRadioList(List<HashMap<String,String>> list) {
        List<HashMap<String,String>> clone = new ArrayList<HashMap<String,String>>(list.size());
        for(HashMap<String,String> item : list) clone.add((HashMap<String, String>) item.clone());
        return clone;
    }

    public static List<HashMap<String,Boolean>> cloneCheckList(List<HashMap<String,Boolean>> list) {
        List<HashMap<String,Boolean>> clone = new ArrayList<HashMap<String,Boolean>>(list.size());
        for(HashMap<String,Boolean> item : list) clone.add((HashMap<String, Boolean>) item.clone());
        return clone;
    }

    public static List<HashMap<String,float[]>> cloneFloatList(List<HashMap<String,float[]>> list) {
        List<HashMap<String,float[]>> clone = new ArrayList<HashMap<String,float[]>>(list.size());
        for(HashMap<String,float[]> item : list) clone.add((HashMap<String, float[]>) item.clone());
        return clone;
    }

    /**
     * Property가 적용 되었을때 기본값으로 돌아가서 기본값 적용
     */
    public View getDefaultView(String strVarName) // 기본값 적용을 위한 change한 property를 가지고 새롭게 만드는 함수
    {
        //해당 아톰을 찾는다.
        Atom objAtom = null;
        // Takes the first bound atom with this var name; if none matches, no view is built and
        // null is returned.
        int nIndex = -1;
        for(int idx = 0 ; idx < m_alBindedAtoms.size() ; idx++)
        {
            if (m_alBindedAtoms.get(idx).getVarName().equals(strVarName)) {
                objAtom = m_alBindedAtoms.get(idx);
                nIndex = idx;
                break;
            }
        }

        // 컨트롤을 구성한다.
        View objView = null;
        // Built like a row child in onCreateViewHolder, with the atom index as row and 0 as
        // column, but not added to any layout.
        if ( null != objAtom )
        {
            if(objAtom instanceof Look)
                objView = addScrollViewSubLook(objAtom, nIndex, 0);
            else if( objAtom instanceof Radio )
                objView = addScrollViewSubVisualR(objAtom, nIndex, 0);
            else
                objView = addScrollViewSubVisual(objAtom, nIndex, 0);
            if(objView != null) {
                objView.setTag(objAtom.getVarName());
                objView.setId(-1);
                objView.setAlpha(objAtom.getAttrib().getOpacity() / 100.0f);
                if(objAtom.getAttrib().isDisable()) // 비활성
                {
                    Attrib attrib = objAtom.getAttrib();
                    // As in onCreateViewHolder, classes are compared exactly, so subclasses only
                    // get setEnabled(false).
                    Class<?> viewClass = objView.getClass();
                    if (viewClass == EditofAtom.class) // 이름표, 입력, 읽기전용에서만 edit로 들어오기 때문에 구분하기 위해.
                    {
                        objView.setEnabled(false); // 입력창 비활성화 처리.
                        objView.setClickable(false);
                        objView.setFocusable(false);
                        objView.setFocusableInTouchMode(false);
                        ObjectFont font = attrib.getFont(attrib.getFontKey());
                        GraphicLib.setFontStyle((EditofAtom) objView, font, true);
                    }else if((objView.getClass() == ButtonofAtom.class)){ // 버튼
                        ActionAttrib attribs = (ActionAttrib) objAtom.getAttrib();
                        ObjectImage image = attribs.getImage(attribs.getImageKey());
                        ObjectImage objImagehover = attribs.getImage(attribs.getRolloverKey());
                        if(image == null && objImagehover == null)
                        {
                            if(((ButtonofAtom) objView).getImagePath().isEmpty())
                                objView.setAlpha(0.5f);
                        }
                        objView.setEnabled(false);
                        ((ButtonofAtom) objView).setButtonAtomEnbale(false);
                        ((ButtonofAtom) objView).setButtonTextColor(false);
                    }else if(objView.getClass() == EBookMultiMediaofAtom.class){
                        objView.setEnabled(false);
                        ((EBookMultiMediaofAtom) objView).setIsEnabled(false);
                    }else
                        objView.setEnabled(false); // 컨트롤 비활성화.
                }
            }
        }
        // Default views replace children after the holder was built, so they get the row listeners
        // here.
        if(objView instanceof RadioofAtom) { // 라디오
                objView.setOnTouchListener(onTouchRadioListener);
        } else if(objView instanceof CheckofAtom) { // 라디오 체크버튼
            objView.setOnClickListener(onClickCheckListener);
        } else if(objView instanceof ToggleSwitchofAtom) { // 토글
            objView.setOnTouchListener(onTouchToggleListener);
        }
        return objView;
    }

    public View createAtomLayout(boolean bModify) // 입력행 구성하는 레이아웃 만들기
    {
        // Same structure as a data row from onCreateViewHolder, but sized from the scroll's
        // original rect and with no data bound.
        RelativeLayout parentLayout = new RelativeLayout(m_context);
        parentLayout.setId(0);
        parentLayout.setFocusable(true);
        parentLayout.setFocusableInTouchMode(true);
        int width = GraphicLib.getScaleRect(m_objAttrib.getTargetAtom().getOriginRect()).width() / m_colCount;
        parentLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // A new group list makes the dialog's radios a group of their own.
        alGroupList = new ArrayList<>();
        for (int idx = 0; idx < m_alBindedAtoms.size(); idx++) {
            View objAtomCtrl = null;
            Atom objAtom = m_alBindedAtoms.get(idx);
            Attrib pAttrib = objAtom.getAttrib();
            if(objAtom instanceof Combo)
            {
                // 콤보, 스크롤내의 콤보 속성의 모디파이가 즉시 적용이 되어야 하는 로직
                Combo combo = (Combo) objAtom;
                combo.initScrollAction(); // 콤보 초기화
            }
            if(objAtom instanceof Look)
                objAtomCtrl = addScrollViewSubLook(objAtom, idx ,0);
            else if( objAtom instanceof Radio )
                objAtomCtrl = addScrollViewSubVisualR(objAtom, idx, 0, alGroupList);
            else
                objAtomCtrl = addScrollViewSubVisual(objAtom, idx, 0);

            // Scan and e-book controls are told they sit in the input dialog.
            if(objAtomCtrl instanceof ScanofAtom) {
                ((ScanofAtom) objAtomCtrl).setIsInputRowDialog(true);
            }else if(objAtomCtrl instanceof EBookMultiMediaofAtom){
                ((EBookMultiMediaofAtom) objAtomCtrl).setIsInputRowDialog(true);
            }
            if(objAtomCtrl != null) {
                objAtomCtrl.setTag(objAtom.getVarName());
                objAtomCtrl.setId(-1);
                parentLayout.addView(objAtomCtrl);
            }
            // Radios in the dialog have no row data behind them, so exclusivity is handled here:
            // the tapped radio is checked and every other radio in its group list unchecked;
            // without a list it is only checked.
            if(objAtomCtrl instanceof RadioofAtom) {
                objAtomCtrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioofAtom radio = (RadioofAtom)v;
                        ArrayList<RadioofAtom> alGroupList = radio.getGroupList();
                        if(alGroupList != null ) {
                            for(RadioofAtom rdbtn : alGroupList) { // 라디오버튼 리스트
                                if(rdbtn == v) {
                                    rdbtn.setChecked(true); //터치한 라디오 버튼 체크로 설정
                                }else{
                                    rdbtn.setChecked(false); // 나머지 체크 해제
                                }
                            }
                        }else{
                            radio.setChecked(true);
                        }
                    }
                });
            }
        }// 아톰 컨트롤 생성
        RelativeLayout controlLayout = null;
        View view = new View(m_context);
        // Same 1x1 corner view as in data rows, always INVISIBLE so the layout spans the scroll
        // rect.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(1, 1));
        lp.setMargins(GraphicLib.getScaleRect(m_wndScroll.m_objScrollAtom.getOriginRect()).width()-1,GraphicLib.getScaleRect(m_wndScroll.m_objScrollAtom.getOriginRect()).height()-1, 0, 0);
        view.setLayoutParams(lp);
        view.setTag("dummy");
        view.setVisibility(View.INVISIBLE);
        parentLayout.addView(view);
        // Without bModify only the row layout is returned; with it, the layout sits under a title
        // bar and above a save button in a white vertical LinearLayout.
        if(!bModify) { // 수정 입력행
            return parentLayout;
        }
        else{ // 입력 행
            LinearLayout baseLayout = new LinearLayout(m_context);
            baseLayout.setOrientation(LinearLayout.VERTICAL);
            baseLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            baseLayout.setBackgroundColor(Color.WHITE);

            TextView textView = new TextView(m_context);
            GraphicLib.setFontSize(textView,14);
            textView.setText("입력 화면");
            textView.setGravity(Gravity.START);
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.LTGRAY);
            GraphicLib.setPadding(textView, 30, 20, 20, 20);
            baseLayout.addView(textView);
            baseLayout.addView(parentLayout);

            controlLayout = new RelativeLayout(m_context);
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            controlLayout.setLayoutParams(linearParams);
            Button btnSave = new Button(m_context);
            btnSave.setText("게시");
            GraphicLib.setFontSize(btnSave,14);
            btnSave.setTextColor(Color.WHITE);
            btnSave.setBackgroundColor(Color.BLUE);
            // The 80x40 button is pushed right by a left margin of scroll width minus 90 units:
            // with a 720-pixel width and scale 1 it starts at 630 and ends at 710.
            ViewGroup.MarginLayoutParams btnParam = new ViewGroup.MarginLayoutParams((int)(GraphicLib.s_fScale * 80), (int) (GraphicLib.s_fScaleY * 40));
            btnParam.setMargins(GraphicLib.getScaleRect(m_objAttrib.getTargetAtom().getOriginRect()).width()-(int)(GraphicLib.s_fScale*90), (int) (GraphicLib.s_fScaleY*10), 0, (int) (GraphicLib.s_fScaleY * 10));
            btnSave.setLayoutParams(btnParam);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // 입력완료 버튼 클릭
                    // Collects the dialog's values as update flags for a new record, runs the
                    // input-row save action and then the inquiry action.
                    ExtensionScrollAtom scrollAtom = (ExtensionScrollAtom) m_objAttrib.getTargetAtom();
                    LightJDoc doc = scrollAtom.getDocument();
                    // The current data row count is where a scanned image is stored.
                    int nInputRow = scrollAtom.getDataRowCount(); // 입력 할 행
                    int nLastNumber;
                    // The new record number is the last number plus one, or 1 when there is none:
                    // "41" gives 42. A value that is not an integer aborts the save and leaves the
                    // dialog open.
                    String last = doc.getActionManager().getLastNumber(m_objAttrib.getTargetAtom());
                    if (last == null) nLastNumber = 1;
                    else {
                        try {
                            nLastNumber = Integer.parseInt(last) + 1;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    // With a row count of -1 nothing is saved and the dialog just closes.
                    if (nInputRow != -1) {
                        for(int childCol = 0 ; childCol < parentLayout.getChildCount() ;childCol++)
                        {
                            View view = parentLayout.getChildAt(childCol);
                            // Children are matched to document atoms by their var name tag; a tag
                            // without an atom is skipped.
                            String strTag = view.getTag().toString();
                            Atom atom = doc.getAtomByVarName(strTag); //조건 변수명으로 컨트롤 접근
                            if(atom == null || atom.getVarName() == null ) continue;
                            else
                            {
                                if(view instanceof ScanofAtom) { // 이미지가 있을 때 이미지 등록
                                    byte[] img = ((ScanofAtom) view).getImage();
                                    // Images go into the adapter's image list at the new row: a
                                    // new map is appended when the list is not that long yet,
                                    // otherwise the existing row map is updated.
                                    if(m_alImageDatas.size() <= nInputRow) { // 이미지가 있을 때 이미지 등록
                                        HashMap<String,byte[]> hmImg = new HashMap<>();
                                        hmImg.put(atom.getVarName(),img);
                                        m_alImageDatas.add(hmImg);
                                    }else
                                    {
                                        m_alImageDatas.get(nInputRow).put(strTag,img);
                                    }
                                    ExtensionScrollAtom extscrollatom = ((ExtensionScrollAtom) m_objAttrib.getTargetAtom());
                                    // The row is also marked for an image update on the scroll
                                    // atom.
                                    extscrollatom.addImgUpdateRow(nInputRow);
                                }else if(view instanceof EditofAtom || view instanceof DateofAtom || view instanceof ComboofAtom || view instanceof EBookMultiMediaofAtom) {  // 입력 컨트롤 일 때
                                    if(view instanceof EBookMultiMediaofAtom){
                                        ((EBookMultiMediaofAtom) view).setEditModeFalse();
                                    }
                                    // Edit, date, combo and e-book controls all report their value
                                    // through TouchControl.getValue.
                                    String strValue = ((TouchControl) view).getValue();
                                    ExtensionScrollAtom extscrollatom = ((ExtensionScrollAtom) m_objAttrib.getTargetAtom());
                                    // Value controls are flagged under the new record number, not
                                    // the row index.
                                    extscrollatom.addUpdateFlag(nLastNumber,extscrollatom.getDataRowColIndex(atom.getVarName()),strValue);
                                }else if(view instanceof RadioofAtom) { // 라디오 버튼일 때 check한 컨트롤 찾아서 데이터 넣기
                                    RadioofAtom radioAtom = (RadioofAtom) view;
                                    String strValue = radioAtom.getValue();
                                    ExtensionScrollAtom extscrollatom = ((ExtensionScrollAtom) m_objAttrib.getTargetAtom());
                                    extscrollatom.addUpdateFlag(nLastNumber,extscrollatom.getDataRowColIndex(atom.getVarName()),strValue);
                                }else if(view instanceof CheckofAtom) { // 체크 버튼 일때
                                    CheckofAtom checkAtom = (CheckofAtom)view;
                                    String strValue = checkAtom.getValue();
                                    ExtensionScrollAtom extscrollatom = ((ExtensionScrollAtom) m_objAttrib.getTargetAtom());
                                    extscrollatom.addUpdateFlag(nLastNumber,extscrollatom.getDataRowColIndex(atom.getVarName()),strValue);
                                }else if(view instanceof ToggleSwitchofAtom) { // 토글 버튼일 때
                                    ToggleSwitchofAtom checkAtom = (ToggleSwitchofAtom)view;
                                    String strValue = checkAtom.getValue();
                                    ExtensionScrollAtom extscrollatom = ((ExtensionScrollAtom) m_objAttrib.getTargetAtom());
                                    extscrollatom.addUpdateFlag(nLastNumber,extscrollatom.getDataRowColIndex(atom.getVarName()),strValue);
                                }
                            }
                        }
                        // The serial-number update setting is switched off during the save action
                        // and restored after it.
                        boolean bSerialFlag = ((ScrollAttrib)scrollAtom.getAttrib()).getIsUpdateSerialNum();
                        if(bSerialFlag)
                            ((ScrollAttrib)scrollAtom.getAttrib()).setIsUpdateSerialNum(false);
                        // Sets the refresh-to-top flag before the save action runs.
                        m_objAttrib.setRefreshScrollTopFlag(true);
                        doc.getActionManager().executeInputRowSaveAction();
                        if(bSerialFlag)
                            ((ScrollAttrib)scrollAtom.getAttrib()).setIsUpdateSerialNum(true);
                        // Runs inquiry action 0 with an empty argument after the save.
                        doc.getActionManager().executeInquiryAction(0,"");
                    }
                    // The dialog closes on every path except the number parse failure.
                    MessageDialog.builderClose();                }
            });
            controlLayout.addView(btnSave);
            baseLayout.addView(controlLayout);
            return baseLayout;
        }
    }

    public void removeChangeProperty(int nRow) { //리스트 삭제시 해시맵에서 삭제
        // Removing through the iterator avoids the ConcurrentModificationException that changing
        // the key set while walking it would throw.
        Iterator<String> it = m_hmChangedPropertyView.keySet().iterator();
        while(it.hasNext()){
            String key = it.next();
            // Keys have the form "row:varName"; only the row's own keys go.
            // m_hmChangedPropertyView must be set before this is called.
            if(key.startsWith(nRow + ":")){
                // The ":" in the prefix keeps rows apart: for nRow 3, "3:name" is removed while
                // "13:name" and "30:name" stay.
                it.remove();
            }
        }
    }
}
