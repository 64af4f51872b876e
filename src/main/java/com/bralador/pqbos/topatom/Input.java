/*
 * Connects a form text field to its InputAttrib settings and to the document's script events,
 * either as one standalone field or as one edit per cell of a scroll atom. serialize caches the
 * attributes and works out the prefix and the mask flag. createControl then builds the EditofAtom,
 * wrapped in a shadow layout when asked. setEventListener routes IME actions, focus changes,
 * clicks and long clicks into editorActionProc, focusGainProc, focusLostProc and numbered script
 * actions. Values come in through setValue, which reshapes them with setFieldValue, and go out
 * through getValue, which adds the prefix; m_strValue holds the last value reported through
 * setContentString. Scripts read and write properties through getProperty, setProperty and action,
 * where most cases pair a short index with a longer ID.
 */
package com.bralador.pqbos.topatom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;

import com.bralador.lib.gigamole.ShadowLayout;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.model.ModelEvent;
import com.bralador.pqbos.model.ModelEventType;
import com.bralador.pqbos.model.dialog.AlertDialogEx;
import com.bralador.pqbos.model.dialog.MessageDialog;
import com.bralador.pqbos.model.event.PopupSelectEvent;
import com.bralador.pqbos.model.event.PopupSelectEventListener;
import com.bralador.pqbos.model.status.TOUCH_STATUS;
import com.bralador.pqbos.model.status.TouchStatus;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.topatom.control.AlterView;
import com.bralador.pqbos.topatom.control.EditofAtom;
import com.bralador.pqbos.topatom.control.TouchControl;
import com.bralador.pqbos.topatom.extra.ValidationRuleHelper;
import com.bralador.pqbos.topatom.extra.ValidationRuleType;
import com.bralador.pqbos.topsmartatom.MatrixScrollAtom;
import com.bralador.pqcore.define.EVS_TYPE;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.ByteLengthFilter;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.TypeX;
import com.bralador.pqcore.library.lightGdi.Color;
import com.bralador.pqcore.library.lightGdi.Font;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.pqcore.topapp.carrayx.CStringArray;
import com.bralador.pqcore.topapp.gdi.ObjectFont;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Input 클래스
 * 단일형 Input컨트롤 생성 속성을 갖으며 EditofAtom, AlterView 를 관리한다
 */
public class Input extends Touch implements ScrollType, Cloneable {

    /**
     * Input 속성
     */
    protected InputAttrib m_objAttr;
    /**
     * 입력 컨트롤
     */
    protected EditofAtom m_wndEdit;
    /**
     * 값 앞에 붙는 prefix 문자열
     */
    private String m_strPrefix = "";
    /**
     * input format
     * ex>날자 입력
     */
    private boolean m_bFormatMask = false;
    /**
     * 읽기 전용 플레그
     */
    private boolean m_bReadOnly = false;
    /**
     * 포맷 마스크 문자열
     */
    private String m_strFormatValue = null;
    /**
     * Set once property 288 has created this atom's own font entry; after that, font changes
     * overwrite that entry instead of adding another.
     */
    private boolean m_bCreateFont = false;
    /**
     * True when the patch-occur atom is a BindPopup, recorded when the standalone control is
     * built.
     */
    private boolean m_bisPopup = false;
    /**
     * Set true by script property 203 when no popup is bound and false when one is; callers read
     * and reset it through isSetting and setSetting.
     */
    private boolean m_bSetting = false;
    private boolean m_bInputClick = false;
    /**
     * Key listener taken off a read-only single-line edit, kept so that clearing read-only through
     * property 325 can give typing back.
     */
    private KeyListener m_objKeyListener;
    /**
     * When true, refresh keeps the current value instead of clearing it before applying the
     * default.
     */
    private boolean m_bIsStrVarInfo = false;
    /**
     * Rectangle last used by property 324: the current rect when auto-resize is turned on, or the
     * origin rect the control is moved back to when it is turned off.
     */
    private Rectangle m_objRect;

    /**
     * Column passed to the most recent scroll-cell createControl; it stays -1 until a cell is
     * built, and each new cell overwrites it.
     */
    private int m_nCol = -1;

    /**
     * After the base class reads the archive, an InputAttrib is cached in m_objAttr and owned by
     * this atom, and init works out the prefix and mask flag. createControl and initInputAttr both
     * read m_objAttr, so serialization has to happen before the control is built.
     */
    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);

        if (m_pAttrib instanceof InputAttrib) {
            m_objAttr = (InputAttrib) m_pAttrib;
            m_objAttr.setOwnerAtom(this);
            init();
        }
    }

    public Input clone() throws CloneNotSupportedException {
        return (Input) super.clone();
    }

    /**
     * Once the base class has created the window, the standalone edit's view ID is set to this
     * atom's tab order.
     */
    @Override
    public void createWindowAtom(Context context, ViewGroup rootLayout) {
        super.createWindowAtom(context, rootLayout);

        if (m_wndEdit instanceof EditofAtom)
            initTabOrderId(m_wndEdit);
    }

    /**
     * Builds the standalone edit, stores it in m_wndEdit and applies style, attributes and
     * listeners. When the attributes ask for a shadow, the edit is wrapped in a ShadowLayout. In
     * that case the wrapper is what is returned, so code that needs the edit itself goes through
     * m_wndEdit or getControl.
     */
    @Override
    protected View createControl(Context context) {
        m_wndEdit = new EditofAtom(context, this);
        m_wndEdit.setLandStyle(getAttrib());
        initInputAttr(m_wndEdit);
        setEventListener(m_wndEdit);
        m_bisPopup = hasBindPopup();

        if (this.getAttrib().isShadow()) {
            ShadowLayout shadowLayout;
            // A positive border radius selects the ShadowLayout constructor that takes true; zero
            // or less uses the plain one.
            if (((InputAttrib) (this.getAttrib())).getBorderRadius() > 0)
                shadowLayout = new ShadowLayout(context, true);
            else
                shadowLayout = new ShadowLayout(context);

            shadowLayout.setIsShadowed(true);
            shadowLayout.setShadowAngle(90f);
            shadowLayout.setShadowRadius(GraphicLib.s_fScale * 5f);
            // GraphicLib derives the shadow distance from the atom's width, and the layout's
            // resulting full distance is recorded through setshadowedlength.
            shadowLayout.setShadowDistance(GraphicLib.getShadowSize(getRect().getWidth()));

            setshadowedlength(shadowLayout.getfullDistance());
            shadowLayout.setShadowColor(android.graphics.Color.DKGRAY);
            shadowLayout.addView(m_wndEdit);
            return shadowLayout;
        }
        return m_wndEdit;
    }

    /**
     * Builds the edit for one cell, at row nRow and column nCol of a scroll atom. Unlike the
     * standalone control, this edit is not stored in m_wndEdit. It gets its own tab ID, attributes
     * and listeners, and each callback finds it again through the view it receives.
     */
    @Override
    protected View createControl(Context context, int nRow, int nCol) {
        EditofAtom editofAtom = new EditofAtom(context, this);
        editofAtom.setLandStyle(getAttrib());
        m_nCol = nCol;
        editofAtom.setScrollPosition(nRow, nCol);

        initTabOrderId(editofAtom);
        initInputAttr(editofAtom);
        setEventListener(editofAtom);

        // A scroll cell is the bare edit, without the shadow wrapper: the scroll and the row
        // properties cast the cell to EditofAtom.
        return editofAtom;
    }

    /**
     * Returns true only when the patch-occur atom exists and is a BindPopup; a null patch-occur
     * gives false.
     */
    protected boolean hasBindPopup() {
        Atom patchoccur = getAtomPatchOccur();
        boolean bOccure = false;
        if (patchoccur != null) {
            if (patchoccur.isClassOf(BindPopup.class)) {
                bOccure = true;
            }
        }

        return bOccure;
    }

    /**
     * The standalone alter view uses scroll row -1 and is kept in m_wndAlter. setValue,
     * focusLostProc and the font and align properties update it later.
     */
    @Override
    public View createAlterView(Rectangle rcAtom, Context context) {
        m_wndAlter = (AlterView) createAlterView(rcAtom, context, -1);
        return m_wndAlter;
    }

    /**
     * Opens the bound popup for row nIndex, passing true as the fourth argument where
     * raw_ExecPopup passes false. Does nothing when no BindPopup is bound.
     */
    public void onPopup(int nIndex) {
        Atom patchoccur = getAtomPatchOccur();
        if (patchoccur != null) {
            if (patchoccur.isClassOf(BindPopup.class)) {
                ((BindPopup) patchoccur).onPopup(m_objDoc.getActivityCtx(), this, nIndex, true, null);
            }
        }
    }

    /**
     * Shows the long-click menu. Each entry is split at its first '$' into a label and a target.
     * When the link type is 1 to 5, one extra item is appended last, with the target "Menu Link
     * Action". For example, two entries plus a link action give three items, and choosing index 2
     * fires MENU_LINK_ACTION with the proper var. The dialog is shown only when the list has
     * entries.
     */
    public void openSaMenuList(CStringArray saMenuList) {
        int nItemCount = 0;
        int nMenuCount = saMenuList.toArray().length;
        boolean bLinkAction = isLinkAction();

        if (bLinkAction)
            nItemCount = nMenuCount + 1;
        else
            nItemCount = nMenuCount;

        // Both arrays are sized for the menu entries plus the optional link item, so the dialog's
        // item index maps straight to openForm at the same index.
        String[] menuItem = new String[nItemCount];
        String[] openForm = new String[nItemCount];
        if (saMenuList.getCount() > 0) {
            for (int i = 0; i < saMenuList.getSize(); i++) {
                String strMen = (String) saMenuList.getAt(i);
                if (-1 < strMen.indexOf("$")) {
                    menuItem[i] = strMen.substring(0, strMen.indexOf("$"));
                    openForm[i] = strMen.substring(strMen.indexOf("$") + 1);
                }
            }
            //링크 액션 정보가 있으면 메뉴에 추가 한다.
            if (bLinkAction) {
                menuItem[nItemCount - 1] = getActivityContext().getString(R.string.msg_input_5);
                openForm[nItemCount - 1] = "Menu Link Action";
            }
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(m_objDoc.getActivityCtx());
            builder.setIcon(R.drawable.mbiz_pop_title_icon_search);
            builder.setTitle(this.getActivityContext().getString(R.string.msg_input_6));
            builder.setItems(menuItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String strForm[];
                    // A null target, left by an entry without '$', makes the click do nothing.
                    if (openForm[which] != null) {
                        // A target containing the link marker fires MENU_LINK_ACTION, the same
                        // event the long click fires when the menu list is empty.
                        if (-1 < openForm[which].indexOf("Menu Link Action")) {
                            String[] strArgs = new String[2];
                            strArgs[0] = "Menu Link Action";
                            strArgs[1] = m_pAttrib.getProperVar();
                            m_objDoc.fireModelEvent(new ModelEvent(Input.this, ModelEventType.MENU_LINK_ACTION, strArgs));
                        } else if (-1 < openForm[which].indexOf("$")) {
                            String strModal = "";
                            // The target holds '$'-separated fields: form, argument and an
                            // optional flag. Flag "1" opens the child form modal. For example,
                            // the entry "Orders$frmA$x$1" opens frmA with x as MODAL, and
                            // "Orders$frmA$x" opens it as not modal.
                            strForm = openForm[which].split("[$]");
                            if (2 < strForm.length && "1".equals(strForm[2]))
                                strModal = "MODAL";
                            m_objDoc.openChildForm(strForm[0], strForm[1], strModal);
                        }
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Builds an alter view for scroll row nScrollRow, or -1 for the standalone one. With
     * placeholder enabled, the hint is the edit's per-atom help when the atom is in a scroll atom
     * and the standalone edit exists, because property 322 writes changed help there. Otherwise
     * the hint is the attribute help.
     */
    @Override
    public View createAlterView(Rectangle rcAtom, Context context, int nScrollRow) {
        AlterView alterview = new AlterView(context);

        alterview.setOwnerAtom(this);
        alterview.setLandStyle(getAttrib());
        alterview.setScrollRow(nScrollRow);

        if (m_objAttr.getIsPlaceHolder()) {
            if (getScrollAtom() != null && m_wndEdit != null) {
                alterview.setHint(m_wndEdit.getOfAtomHelp());

            } else {
                alterview.setHint(m_objAttr.getHelp());
            }
        }

        return alterview;
    }

    /**
     * Runs after the base teardown. The standalone edit has to exist by then; the alter view is
     * optional.
     */
    @Override
    public void onDestroyProc() {
        super.onDestroyProc();

        m_wndEdit.onDestroyProc();
        if (m_wndAlter != null) {
            m_wndAlter.onDestroyProc();
        }
    }

    /**
     * In dual view the edit gets a fixed text size of 22 (setTextSize with a float is in scaled
     * pixels), 10 pixels of padding left and right, and 5 above and below.
     */
    @Override
    public void setDualViewLayout(View view) {
        super.setDualViewLayout(view);

        if (view instanceof EditofAtom) {
            EditofAtom editview = (EditofAtom) view;
            editview.setTextSize(22.0f);
            editview.setPadding(10, 5, 10, 5);
        }
    }

    @Override
    public void setNormalizeRect(Rect rcView) {
        float fRate = GraphicLib.s_fScaleEditable;
        fRate = GraphicLib.s_fScale;
    }

    /**
     * Uses m_nOrder as the view ID, so every cell edit built for this atom carries the same ID as
     * the standalone edit.
     */
    private void initTabOrderId(EditofAtom editofatom) {
        editofatom.setId(m_nOrder);
    }

    /**
     * Applies the read-only, disabled and password settings to an edit as it is built. Read-only
     * stops focus and hides the cursor. A single-line read-only edit is also ellipsized at the
     * end, made single-line and loses its key listener, so it accepts no typing. The listener is
     * saved first: from m_wndEdit when it exists, otherwise the default listener of a fresh
     * EditText.
     */
    private void initInputAttr(EditofAtom editview) {
        if (m_objAttr.getIsReadOnly() == true) {
            editview.setFocusable(false);
            editview.setCursorVisible(false);
            m_bReadOnly = m_objAttr.getIsReadOnly();
            if (m_objAttr.getIsMultiline() != true) {
                editview.setEllipsize(TextUtils.TruncateAt.END);
                if (m_wndEdit != null)
                    m_objKeyListener = m_wndEdit.getKeyListener();
                else {
                    EditText edt = new EditText(ContextApplication.getInstance().getActivityContext());
                    m_objKeyListener = edt.getKeyListener();
                }
                editview.setKeyListener(null);
                editview.setSingleLine();
            }
        } else {
            editview.setCursorVisible(true);
        }
        //사용 불가 상태로 표시한다
        if (m_objAttr.isDisable() == true) {
            editview.setEnabled(false);
            editview.setFocusable(false);
            editview.setClickable(false);
            editview.setFocusableInTouchMode(false);
        }
        //Seurity 입력인 경우
        if (m_objAttr.getIsPassword() == true) {
            editview.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * A null atom counts as touch-enabled. Otherwise a disabled atom is not, and neither is an
     * Input whose attributes are read-only.
     */
    public boolean isTouchEnable(Atom atom) {
        boolean bResult = false;
        if (atom != null) {
            bResult = !(true == atom.getAttrib().isDisable());

            if (atom != null && atom instanceof Input && true == ((InputAttrib) (atom.getAttrib())).getIsReadOnly())
                bResult = false;
        } else
            bResult = true;
        return bResult;
    }

    /**
     * Voice output reads getValue, so the prefix is spoken along with the text.
     */
    @Override
    public String getTextForVoice() {
        return getValue();
    }

    /**
     * Draws the base item. Unless the atom is hidden or inside a scroll atom, it then draws the
     * standalone edit's current text in the attribute font within the scaled rectangle, aligned
     * vertically by getAlign.
     */
    public void drawItemReport(Paint p, Canvas canvas) {
        super.drawItem(p, canvas);
        if (!m_pAttrib.isHidden() && getScrollAtom() == null) {
            Rect r = GraphicLib.getScaleRect(this.getRect());

            InputAttrib attrib = (InputAttrib) this.getAttrib();

            ObjectFont objfont = attrib.getFont(attrib.getFontKey());

            GraphicLib.setFontStyle(p, objfont);

            int nVertAlign = attrib.getAlign();

            int horzAlign = attrib.getHorzAlign();

            // 출력용 정렬 값으로 변환 (1 <-> 2)
            if (horzAlign == 1)
                horzAlign = 2;
            else if (horzAlign == 2)
                horzAlign = 1;

            GraphicLib.drawMultiLineInputText(p, canvas, m_wndEdit.getText().toString(), r, horzAlign, nVertAlign);
        }
    }

    /**
     * Registers the IME, focus, click and long-click callbacks on one edit and sets its owner.
     * Each callback casts the view it receives and reads that view's scroll row, so the same
     * listeners serve the standalone edit (row -1) and every scroll cell. It is also called again
     * after the validation tooltip and after the dual-view action, to put the long-click listener
     * back.
     */
    protected void setEventListener(final EditofAtom editview) {

        editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyevent) {
                // The edit's own scroll row is passed on, and the boolean result tells the
                // platform whether the action was consumed.
                return editorActionProc(actionId, keyevent, ((EditofAtom) v).getScrollRowPos());
            }
        });
        editview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    focusLostProc((EditofAtom) v);
                } else {
                    focusGainProc((EditofAtom) v);
                }
            }
        });

        editview.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The tapped cell's row becomes the selected row of an ordinary scroll atom;
                // extension scroll atoms are left alone here.
                int nPos = ((TouchControl) view).getScrollRowPos();

                Scrollable scrollatom = getScrollAtom();
                if (scrollatom != null && !(scrollatom instanceof ExtensionScrollAtom)) {
                    scrollatom.setSelectedRow(nPos);
                }

                InputAttrib attrib = (InputAttrib) m_pAttrib;
                // Only an editable, enabled field is made focusable on tap, but the 100 animation
                // plays on every tap.
                if (!attrib.getIsReadOnly() && !attrib.isDisable()) {
                    setEnableFocusable(nPos);
                }
                PlayAnimation(100);
            }
        });

        // Runs script action 50, then opens the menu list, or fires MENU_LINK_ACTION when the list
        // is empty. Returning false leaves the long press unconsumed.
        editview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Here and throughout the class, executeScriptAfterAction runs only when
                // executeScriptAction returned something other than -1.
                if (-1 != m_objDoc.executeScriptAction(m_nScrIndex, 50, null, true)) {
                    m_objDoc.executeScriptAfterAction(m_nScrIndex, 50, null);
                }

                CStringArray menuList = m_objAttr.getSaMenuList();
                if (menuList.size() > 0) {
                    openSaMenuList(menuList);
                } else {
                    String[] strArgs = new String[2];
                    strArgs[0] = "Menu Link Action";
                    strArgs[1] = m_pAttrib.getProperVar();
                    m_objDoc.fireModelEvent(new ModelEvent(Input.this, ModelEventType.MENU_LINK_ACTION, strArgs));
                }
                return false;
            }
        });

        editview.setOwnerAtom(this);
    }

    /**
     * Fires LINK_ACTION with the marker "Link Action" and the proper var, unlike the long-click
     * path, which fires MENU_LINK_ACTION.
     */
    public void directLinkAction() {
        String[] strArgs = new String[2];
        strArgs[0] = "Link Action";
        strArgs[1] = m_pAttrib.getProperVar();
        m_objDoc.fireModelEvent(new ModelEvent(this, ModelEventType.LINK_ACTION, strArgs));
    }

    /**
     * Reports a changed value to script action 98 and plays a 2000 animation. This happens only
     * when the document and the standalone edit both exist and the edit is not in DB-input mode.
     * Callers that want the report (focus loss, property 203, a non-empty default in refresh) turn
     * DB-input mode off around the call and back on afterwards.
     */
    public void setContentString(String strValue) {
        if (m_objDoc != null && m_wndEdit != null) {
            if (!m_wndEdit.isDBInput()) {
                m_objDoc.executeScriptAction(m_nScrIndex, 98, new String[]{strValue}, true);
                PlayAnimation(2000);
            }
        }
    }

    /**
     * Waits 200 ms on a background thread. Then, on the thread that called this method, it runs
     * onClickScript(nIndex), but only if the touch status is still TOUCH_WAIT. The Handler is
     * built without a looper argument, so it binds to the calling thread's looper; the caller has
     * to be a thread that has one, such as the main thread.
     */
    public void setThreadonClickScript(final int nIndex) {
        final Handler handler;
        handler = new Handler()  // 핸들러 생성합니다
        {
            @Override
            public void handleMessage(Message msg) // 스레드가 받아서 가져올 값인 msg 입니다
            {

                super.handleMessage(msg);
                // timer always returns -1 as the message's what value, so this check passes for
                // every message this method sends.
                if (msg.what == -1) {
                    if (TOUCH_STATUS.TOUCH_WAIT == TouchStatus.getTouchStatus()) {
                        onClickScript(nIndex);
                    }
                }
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                int delay = timer();
                handler.sendEmptyMessage(delay);
            }
        };
        thread.start();
    }

    /**
     * Sleeps 200 ms on the calling thread and returns -1. An interrupt is printed, and -1 is still
     * returned.
     */
    public int timer() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * StringLib.getPrefix reads the attribute's prefix. When that text is a global-info key, the
     * looked-up value replaces it. The mask flag is then worked out from the default value.
     */
    private void init() {
        m_strPrefix = StringLib.getPrefix(((InputAttrib) m_pAttrib).getPrefix());
        if (CScriptApp.containsGlobalInfo(m_strPrefix)) {
            m_strPrefix = CScriptApp.lookupGlobalInfo(m_strPrefix);
        }
        m_bFormatMask = checkFormatMask();
    }

    public EditofAtom getControl() {
        return m_wndEdit;
    }

    /**
     * After the base reset, full auto-resize takes precedence over horizontal auto-resize, and
     * either is called with -1.
     */
    public void resetLayout(boolean bShowControl) {
        super.resetLayout(bShowControl);
        if (m_objAttr.isAutoResize()) {
            m_wndEdit.autoResize(-1);
        } else if (m_objAttr.isAutoResizeHorizontal())
            m_wndEdit.autoResizeHorizontal(-1);
    }

    /**
     * Reshapes and shows a new value and reports a real change. Trailing whitespace is trimmed,
     * setFieldValue cuts or recalculates the value, and the edit is updated. If the result differs
     * both from getValue before the call and from m_strValue, setContentString reports it and
     * m_strValue takes it. The alter view text and auto-resize are then refreshed.
     */
    public void setValue(String strValue) {
        if (!StringLib.isEmpty(strValue)) {
            strValue = StringLib.trimEnd(strValue);
        }

        String strCurrent = m_wndEdit.getValue();

        // An empty value arriving at an empty edit leaves a field that has a display type
        // untouched, and its alter view keeps its text.
        if (StringLib.isEmpty(strValue) && StringLib.isEmpty(strCurrent) && !StringLib.isEmpty(m_objAttr.getStrDispType())) {
            return;
        }
        String strPrev = getValue();

        strValue = setFieldValue(strValue);
        m_wndEdit.setValue(strValue);

        if (!strPrev.equals(strValue)) {
            // The edit's change flag stays raised while the report below runs and is cleared after
            // the alter view update.
            m_wndEdit.setValueChange(true);

            if (StringLib.isEmpty(m_strValue)) {
                // 처음 값이 "" 이고 전달 받은 값이 "" 이 아니면
                if (!StringLib.isEmpty(strValue)) {
                    // 콘텐트 스트링에 반영
                    setContentString(strValue);
                    m_strValue = strValue;
                }
            } else {
                // 처음 값하고 전달 받은 값이 다르면
                if (!m_strValue.equals(strValue)) {
                    // 콘텐트 스트링 반영
                    setContentString(strValue);
                    m_strValue = strValue;
                }
            }
        }

        if (m_wndAlter != null) {
            String strAlter;
            if (!StringLib.isEmpty(m_objAttr.getStrDispType())) {
                // Y becomes y and D becomes d for DateFormat. For example, "YYYY-MM-DD" becomes
                // "yyyy-MM-dd", and the alter view shows today's date in it for an empty value or
                // one that names a date format (as the display type set by 318 does); other values
                // are shown as they are.
                strAlter = m_objAttr.getStrDispType().replace("Y", "y");
                if (strAlter.startsWith("yy") && (StringLib.isEmpty(strValue) || m_wndEdit.dateFormatcheck(strValue))) {
                    strAlter = strAlter.replace("D", "d");
                    strAlter = DateFormat.format(strAlter, new Date()).toString();
                } else {
                    strAlter = strValue;
                }
            } else {
                // Without a display type, the alter view gets setDisplayValue's form of the value:
                // masked for passwords, blank for a hidden zero, or with commas inserted.
                strAlter = setDisplayValue(strValue);
            }

            m_wndAlter.setText(strAlter);
        }

        m_wndEdit.setValueChange(false);

        if (m_objAttr.isAutoResize())
            m_wndEdit.autoResize(-1);
        else if (m_objAttr.isAutoResizeHorizontal())
            m_wndEdit.autoResizeHorizontal(-1);
    }

    /**
     * Returns the prefix followed by the edit's text, or just the prefix when no standalone edit
     * exists; getDisplayValue returns the text without the prefix.
     */
    public String getValue() {
        String strValue = "";

        if (m_wndEdit != null)
            strValue = m_wndEdit.getValue();

        return m_strPrefix + strValue;
    }

    public String getDisplayValue() {
        return m_wndEdit.getValue();
    }

    public String getAlterValue() {
        return m_wndAlter.getText().toString();
    }

    public String getPrefix() {
        return m_strPrefix;
    }

    /**
     * Resets the field to its default. The value is cleared first unless m_bIsStrVarInfo is set,
     * and an empty default or a numeric field stops there. Otherwise surrounding double quotes are
     * removed, so "\"ABC\"" becomes ABC. The default is then looked up as a global-info key, first
     * upper-cased and then as written. A default that is no key is dropped when the edit reports
     * unFormatcheck and the value fails dateFormatcheck. Always returns true.
     */
    public boolean refresh() {
        if (!m_bIsStrVarInfo)
            setValue("");

        String defaultValue = ((InputAttrib) m_pAttrib).getDefaultValue();
        if (StringLib.isEmpty(defaultValue) || m_objAttr.getIsInputNum()) {
            return true;
        }

        if (defaultValue.matches("^\"(.*)\"$")) {
            defaultValue = defaultValue.replaceAll("^\"(.*)\"$", "$1");
        }
        String key = defaultValue.toUpperCase();
        if (CScriptApp.containsGlobalInfo(key)) {
            defaultValue = CScriptApp.lookupGlobalInfo(key);
        } else if (CScriptApp.containsGlobalInfo(defaultValue)) {
            defaultValue = CScriptApp.lookupGlobalInfo(defaultValue);
        } else {
            if (m_wndEdit.unFormatcheck() && !m_wndEdit.dateFormatcheck(defaultValue)) {
                defaultValue = "";

            }
        }

        // These literal names are cleared when they are still there after lookup, so an unresolved
        // name never becomes the field's value.
        if (defaultValue.equals("PS_CODE") || defaultValue.equals("USER_NAME") || defaultValue.equals("PS_NAME")
                || defaultValue.equals("PS_CODE") || defaultValue.equals("USER_NAME") || defaultValue.equals("PS_NAME")
                || defaultValue.equals("PS_CLASS")) {
            defaultValue = "";
        }

        // A non-empty default is set with DB-input mode off, so setContentString reports it to
        // script action 98. DB-input mode is switched back on afterwards in every case.
        if (!StringLib.isEmpty(defaultValue) && m_wndEdit != null)
            m_wndEdit.setIsDBInput(false);
        setValue(defaultValue);
        m_wndEdit.setIsDBInput(true);
        return true;
    }


    /**
     * IME Action 이벤트 처리
     *
     * @param nActionId
     * @param objKeyEvent
     * @param index 스크롤 행 위치
     * @return
     */
    private boolean editorActionProc(int nActionId, KeyEvent objKeyEvent, int index) {

        // Handles an IME action for the edit in scroll row index, or -1 for the standalone edit,
        // and returns true when focus moved on. The scroll limits below use the scroll atom of the
        // next atom in tab order when that atom has one.
        boolean bResult = false;
        int nCurAtom = m_objDoc.getCurrentAtomIndex(this);
        int nAtomSize = m_objDoc.getAtomColumnSize();
        Atom nextatom = (Atom) m_objDoc.getNextOrderAtom(this);
        Scrollable scrollatom = getScrollAtom();
        if (nextatom != null && nextatom.getScrollAtom() != null)
            scrollatom = nextatom.getScrollAtom();

        switch (nActionId) {
            case EditorInfo.IME_ACTION_DONE:

            {

                // Done always hides the keyboard and clears focus from the standalone edit before
                // deciding whether to move on.
                if (m_wndEdit != null) {

                    InputMethodManager imm = (InputMethodManager) m_objDoc.getActivityCtx().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_wndEdit.getWindowToken(), 0);

                    m_wndEdit.clearFocus();
                }

                // index > -1 means the edit sits in a scroll row, and the limits below come from
                // the scroll atom of the next atom in order, or from this atom's own when the next
                // atom is in no scroll atom.
                if (index > -1) {
                    // This atom is the last column when its index equals the column count minus
                    // one. In a matrix the move stops only at the last cell, allRow times
                    // maxRowSize minus one; with 3 rows of 4, index 11 stays put. In other scroll
                    // atoms the move stops on the last row, and a successful move forces the
                    // keyboard back open, since it was hidden above.
                    if (nCurAtom == nAtomSize - 1) {
                        if (scrollatom.getClass() == MatrixScrollAtom.class || index != (scrollatom.getAllRow() - 1)) {
                            if (scrollatom.getClass() == MatrixScrollAtom.class) {
                                if (index != (scrollatom.getAllRow() * scrollatom.getMaxRowSize() - 1))
                                    bResult = editorNextAction(index);
                            } else {
                                bResult = editorNextAction(index);
                                if (bResult) {
                                    InputMethodManager imm = (InputMethodManager) m_objDoc.getActivityCtx().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                }
                            }
                        }
                    } else {
                        // In a column other than the last, a matrix stops at matrixColumn times
                        // maxRowSize minus one; with 2 columns and 4 per page, that is index 7.
                        if( scrollatom.getClass() == MatrixScrollAtom.class ) {
                            if (index != (scrollatom.getMatrixColumn() * scrollatom.getMaxRowSize() - 1)) {
                                bResult = editorNextAction(index);
                            }
                        } else {
                            // Before the last row the move always happens. On the last row it
                            // happens only when the next enabled atom, found by
                            // PreviousAtomDisable, comes after this one in atom order, so Done on
                            // the last row does not jump back to an earlier atom.
                            if (index < scrollatom.getAllRow() - 1) {
                                bResult = editorNextAction(index);
                            } else {
                                int nCurAtomIndex = m_objDoc.getCurrentAtomIndex(this);
                                Atom next = PreviousAtomDisable(nextatom, nextatom);
                                int nNextAtomIndex = m_objDoc.getCurrentAtomIndex(next);

                                if (nNextAtomIndex > nCurAtomIndex) {
                                    bResult = editorNextAction(index);
                                }
                            }
                        }
                    }
                } else {
                    // Outside a scroll row, Done always moves on.
                    bResult = editorNextAction(index);
                }

            }
            break;
            // Next always moves on, skipping the Done checks and without hiding the keyboard.
            case EditorInfo.IME_ACTION_NEXT:
                bResult = editorNextAction(index);
                break;
            // Search runs script action 64 with this atom's tab order but leaves focus where it
            // is.
            case EditorInfo.IME_ACTION_SEARCH: {

                if (-1 != m_objDoc.executeScriptAction(m_nScrIndex, 64, new String[]{String.valueOf(m_nOrder), ""}, true)) {
                    m_objDoc.executeScriptAfterAction(m_nScrIndex, 64, new String[]{String.valueOf(m_nOrder), ""});
                }

            }
            break;
            default:
                break;
        }
        m_wndEdit.getScrollRowPos();
        return bResult;
    }

    /**
     * Moves on from scroll row nScrollRowPos. A load-field atom first runs inquiry action 0, then
     * script action 64 gets this atom's tab order, and moveNextTabAtom moves focus. Always returns
     * true, which editorActionProc passes to the platform as consumed.
     */
    public boolean editorNextAction(int nScrollRowPos) {
        if (((InputAttrib) getAttrib()).isLoadField()) {
            m_objDoc.getActionManager().executeInquiryAction(0, "");
        }

        String[] strArgs = new String[]{String.valueOf(m_nOrder), ""};
        if (-1 != m_objDoc.executeScriptAction(m_nScrIndex, 64, strArgs, true)) {
            m_objDoc.executeScriptAfterAction(m_nScrIndex, 64, new String[]{String.valueOf(m_nOrder), ""});
        }

        moveNextTabAtom(nScrollRowPos);
        return true;
    }

    /**
     * Runs the same inquiry step as editorNextAction for a load-field atom, without the script
     * action or the focus move.
     */
    public void afterPopupSelect() {
        if (((InputAttrib) getAttrib()).isLoadField()) {
            m_objDoc.getActionManager().executeInquiryAction(0, "");
        }
    }

    /**
     * Uses the scroll atom's selected row as the row, or -1 outside a scroll atom.
     */
    public boolean editorNextAction() {
        Scrollable scrollatom = getScrollAtom();
        if (scrollatom != null) {
            return editorNextAction(scrollatom.getSelectedRow());
        }
        return editorNextAction(-1);
    }

    /**
     * Handles the next action in dual view. The row is the view's scroll row, or its position
     * within an extension scroll atom. With a bound popup, the popup opens and script action 64
     * waits for the listener that runs after a selection; if onPopup returns false, action 64 runs
     * at once. Without a popup, an auto-load or load-field atom first runs inquiry action 0.
     * Listeners are registered on the view again before returning true.
     */
    public boolean editorNextActionDualView(Context context, TextView textView) {
        EditofAtom editview = (EditofAtom) textView;
        int nPos = editview.getScrollRowPos();
        int nRow = nPos;
        if (getScrollAtom() != null && getScrollAtom() instanceof ExtensionScrollAtom) {
            nRow = ((ExtensionScrollAtom) getScrollAtom()).getViewPosition(m_wndEdit);
        }

        boolean bPopup = false;
        Atom patchoccur = getAtomPatchOccur();
        if (patchoccur != null && patchoccur.isClassOf(BindPopup.class)) {
            // 팝업 선택 후 IME 액션 스크립트를 실행한다
            PopupSelectEventListener selectListener = new PopupSelectEventListener() {
                @Override
                public void popupSelectEventOccured(PopupSelectEvent objEvent) {
                    if (-1 != m_objDoc.executeScriptAction(m_nScrIndex, 64,
                            new String[]{String.valueOf(m_nOrder), ""}, true)) {
                        m_objDoc.executeScriptAfterAction(m_nScrIndex, 64,
                                new String[]{String.valueOf(m_nOrder), ""});
                    }
                }
            };
            bPopup = ((BindPopup) patchoccur).onPopup(context, this, nRow, false, selectListener);
        } else {
            InputAttrib attrib = (InputAttrib) getAttrib();
            if (attrib.getIsAutoLoad() || attrib.isLoadField()) {
                m_objDoc.getActionManager().executeInquiryAction(0, "");
            }
        }

        if (!bPopup
                && -1 != m_objDoc.executeScriptAction(m_nScrIndex, 64, new String[]{String.valueOf(m_nOrder), ""}, true)) {
            m_objDoc.executeScriptAfterAction(m_nScrIndex, 64, new String[]{String.valueOf(m_nOrder), ""});
        }

        setEventListener(editview);
        return true;
    }

    /**
     * View 포커스 소실 시 처리루틴
     *
     * @param objUI 포커스를 잃은 입력 컨트롤
     */
    public void focusLostProc(EditofAtom objUI) {

        // On focus loss the clear button is hidden, and the border is redrawn for fields with a
        // focus border or required input.
        if (objUI != null) {
            objUI.setClearButtonWhenFocused(false);
            if (this.m_objAttr.isFocusBorder()) {
                objUI.drawBorder(false);
            } else if (m_objAttr.isRequiredInput()) {
                objUI.drawBorder(false);
            }
        }

        // Steps run in this order: range check, then content-string report, then write-back into
        // the scroll atom or alter view. A rejected or empty value has already been replaced by
        // the default through refresh() when these run, and they take the value the edit holds.
        if (objUI.isValueChanged()) {
            // checkInputType returns "" for an out-of-range number after showing its message, and
            // refresh then puts the default back. A value that passes is written back in its
            // setFieldValue form; for field type 1, for example, a typed "12.7" is stored as "12".
            String strCurrent = checkInputType(setFieldValue(objUI.getValue()));
            if (strCurrent.isEmpty()) {
                refresh();
                strCurrent = objUI.getValue();
            } else
                objUI.setValue(strCurrent);

            // With DB-input mode off, setContentString reports the value to script action 98; the
            // mode is switched back on right after.
            m_wndEdit.setIsDBInput(false);

            if (StringLib.isEmpty(m_strValue)) {
                // 처음 값이 "" 이고 전달 받은 값이 "" 이 아니면
                if (!StringLib.isEmpty(strCurrent)) {
                    // 콘텐트 스트링에 반영
                    setContentString(strCurrent);

                    m_strValue = strCurrent;
                }
            } else {
                // 처음 값하고 전달 받은 값이 다르면
                if (!m_strValue.equals(strCurrent)) {
                    // 콘텐트 스트링 반영
                    setContentString(strCurrent);
                    m_strValue = strCurrent;
                }
            }
            m_wndEdit.setIsDBInput(true);

            Scrollable scrollable = this.getScrollAtom();
            if (scrollable != null) {
                // 스프레드
                if (scrollable instanceof ExtensionScrollAtom) {
                    ExtensionScrollAtom extScrollAtom = (ExtensionScrollAtom) scrollable;
                    // An extension scroll atom finds the row by the view's position. The row value
                    // is written, and its update flag added, only when the stored value exists and
                    // differs, so leaving an unchanged cell records nothing.
                    int nRow = extScrollAtom.getViewPosition(objUI);
                    m_objDoc.executeScrollAtomOperation(this, nRow);
                    if (nRow >= 0) {
                        if (extScrollAtom.getValue(nRow, this.getVarName()) != null && !extScrollAtom.getValue(nRow, this.getVarName()).equals(strCurrent)) {
                            extScrollAtom.setValue(nRow, this.getVarName(), strCurrent);
                            scrollable.doScrollOperation(nRow, this.getVarName());

                            int nUpdateRow = extScrollAtom.getDataRowColIndex(this.getVarName());
                            extScrollAtom.addUpdateFlag(nRow, nUpdateRow, strCurrent);

                        }
                    }
                } else {
                    // Other scroll atoms are addressed by the edit's row and column. A value that
                    // reaches the edit's maximum length calls checkColtrolRow; with a maximum of
                    // 4, "1234" triggers it.
                    int nSelectedRow = objUI.getScrollRowPos();
                    int nSelectedCol = objUI.getScrollColPos();
                    scrollable.setValue(nSelectedRow, nSelectedCol, strCurrent);
                    scrollable.doScrollOperation(nSelectedRow, nSelectedCol);

                    if (!StringLib.isEmpty(strCurrent) && objUI.getMaXLengsh() <= strCurrent.length())
                        scrollable.checkColtrolRow();
                }
            } else {
                // A standalone field refreshes its alter view from the edit's alter value in
                // display form, then runs the atom operation.
                if (m_wndAlter != null) {
                    String strCurrentAlter = objUI.getAlterValue();
                    m_wndAlter.setText(setDisplayValue(strCurrentAlter));
                }

                m_objDoc.executeAtomOperation(this);
            }
        }

        // 벨리데이션 룰  체크
        if (!IsValidationRuleCheck(objUI.getValue()))
            return;

        // A failed validation rule has already returned before this point, so script action 56
        // runs only for a passing or unchecked value. In a scroll row its arguments are the row
        // and the var name; otherwise they are null.
        int nRow = objUI.getScrollRowPos();

        String args[] = null;
        if (-1 < nRow)
            args = new String[]{String.valueOf(nRow), this.getVarName()};

        // While script action 56 runs, the edit is flagged as leaving focus. An enable call made
        // during that time only redraws the border and posts itself again, so the focus change
        // waits until the flag is cleared.
        m_wndEdit.setActivatingLeavingfocus(true);

        if (-1 != m_objDoc.executeScriptAction(m_nScrIndex, 56, args, true)) {
            m_objDoc.executeScriptAfterAction(m_nScrIndex, 56, args);
        }

        m_wndEdit.setActivatingLeavingfocus(false);

        m_wndEdit.setSureInputActivated(false);
    }

    /**
     *
     * 벨리데이션 룰  체크
     *
     * @param strCurrent
     * @return
     */
    public boolean IsValidationRuleCheck(String strCurrent) {
        // No rule, or an empty value, counts as valid and runs no script. Otherwise
        // ValidationRuleHelper decides, and the validation-check script gets "1" and the result as
        // text. Failure feedback runs only when that script did not return -1: the field becomes
        // required, sure input is activated and the rule's message becomes the tooltip. A passing
        // value clears sure input and redraws the border whether the script ran or not.
        ValidationRuleType fieldValidation = m_objAttr.getValidationRule();
        boolean bCheckValidation = true;
        if (fieldValidation != ValidationRuleType.None && !StringLib.isEmpty(strCurrent)) {
            ValidationRuleHelper validationRuleHelper = new ValidationRuleHelper();
            bCheckValidation = validationRuleHelper.CheckValidationRule(m_objAttr.getValidationRule(), strCurrent);

            String args[] = new String[2];
            args[0] = "1";
            args[1] = String.valueOf(bCheckValidation);
            if (-1 != m_objDoc.executeScriptAction(m_nScrIndex, EVS_TYPE.EVS_A_VALIDATION_CHECK, args, true)) {
                if (!bCheckValidation) {
                    m_objAttr.setRequiredInput(true);

                    m_wndEdit.setSureInputActivated(true);

                    String strValidationMsg = validationRuleHelper.GetValidationMessage(m_objAttr.getValidationRule());

                    TooltipCompat.setTooltipText(m_wndEdit, strValidationMsg);

                    // The tooltip is shown by performing a long click. This atom's
                    // OnLongClickListener (script 50, then the menu list or a MENU_LINK_ACTION
                    // event) is off during it and set again after. The posted cancel ends the
                    // press after one second.
                    m_wndEdit.setOnLongClickListener(null);
                    m_wndEdit.performLongClick();
                    setEventListener(m_wndEdit);
                    new Handler().postDelayed(() -> {
                        m_wndEdit.cancelLongPress();
                    }, 1000L);

                    m_wndEdit.drawBorder(false);

                }
                m_objDoc.executeScriptAfterAction(m_nScrIndex, EVS_TYPE.EVS_A_VALIDATION_CHECK, args);
            }
        }
        if (bCheckValidation) {
            m_wndEdit.setSureInputActivated(false);
            m_wndEdit.drawBorder(false);
        }

        return bCheckValidation;

    }

    /**
     * 숫자 입력 범위 확인
     *
     * @param strValue 확인 필드 값
     * @return 확인 후 결과 값(실패시 empty String 반환)
     */
    private String checkInputType(String strValue) {

        // Only numeric fields are range-checked; other values pass through unchanged. With min 10
        // and max 0, only the lower bound counts, so "5" fails. With min 0 and max 100, only the
        // upper bound counts, so "150" fails. With min 10 and max 100, both bounds apply. On
        // failure a dialog lists the limits and "" is returned.
        boolean bNumberCondition = m_objAttr.getIsInputNum();
        boolean bCheckCondition = false;

        if (bNumberCondition == true) {
            Double inputValue = TypeX.toDouble(strValue);
            double dMax = m_objAttr.getMaxNum();
            double dMin = m_objAttr.getMinNum();

            String strInfo = MessageDialog.s_objModelContext.getText(R.string.msg_input_2).toString();
            String strMin = MessageDialog.s_objModelContext.getText(R.string.msg_chartatom_8).toString();
            String strMax = MessageDialog.s_objModelContext.getText(R.string.msg_chartatom_7).toString();
            String strCaption = MessageDialog.s_objModelContext.getText(R.string.msg_input_1).toString();

            // 최대 최소가 같거나 모두 0 이면 범위 체크를 하지 않는다
            if (dMax != dMin && (dMin != 0 || dMax != 0)) {
                if (dMax == 0) {
                    bCheckCondition = (inputValue < dMin) ? true : false;
                    strInfo += "\n" + strMin + ": " + dMin;
                } else if (dMin == 0) {
                    bCheckCondition = (inputValue > dMax) ? true : false;
                    strInfo += "\n" + strMax + ": " + dMax;
                } else {
                    bCheckCondition = (inputValue < dMin || inputValue > dMax) ? true : false;
                    strInfo += "\n" + strMin + ": " + dMin + " , " + strMax + ": " + dMax;
                }

                if (true == bCheckCondition) {

                    MessageDialog.showMessageDialog(strCaption, strInfo, 1013, 1071);
                    return "";

                }
            }
        }

        return strValue;

    }

    /**
     * Fills an empty value with today's date when the display type starts as a date pattern. Y
     * becomes y and D becomes d, so "YYYY.MM.DD" formats today as yyyy.MM.dd. Non-empty values and
     * other display types pass unchanged.
     */
    private String checkDefaultValue(String strValue, InputAttrib objAttrib) {
        if (!StringLib.isEmpty(objAttrib.getStrDispType()) && strValue.isEmpty()) {
            String strFormat = objAttrib.getStrDispType().replace("Y", "y");
            if (strFormat.startsWith("yy")) {
                strValue = DateFormat.format(strFormat.replace("D", "d"), new Date()).toString();
            }
        }
        return strValue;
    }

    /**
     * Finishes the Input that still holds the document's focus before another field takes it. Its
     * alter view leaves focus, and its edit text is written again through checkDefaultValue, so an
     * empty date field shows today's date. focusGainProc and enable call this before the focus
     * atom changes.
     */
    protected void lostFocusAlterView() {
        Atom focusAtom = m_objDoc.getFocusAtom();
        String strText = "";
        if (focusAtom != null && focusAtom.isClassOf(Input.class)) {
            strText = ((Input) focusAtom).m_wndEdit.getText().toString();
        }

        if (focusAtom != null && focusAtom instanceof Input) {
            Input input = (Input) focusAtom;
            AlterView alterView = (AlterView) input.getAlterView();
            if (alterView != null) {
                alterView.lostFocusControl();
            }
            // When the focus atom is this same field, its text is kept as it is.
            if (input.m_wndEdit != m_wndEdit) {
                input.m_wndEdit.setText(checkDefaultValue(strText, (InputAttrib) focusAtom.getAttrib()));
            }
        }
    }

    /**
     * View 포커스 획득 시 처리루틴
     *
     * @param objUI 포커스를 얻은 입력 컨트롤
     * @return 스크립트 실행 결과
     */
    public int focusGainProc(EditofAtom objUI) {

        // The previous focus atom is finished before this atom is recorded as the focus atom
        // below.
        lostFocusAlterView();

        if (objUI != null) {
            objUI.setClearButtonWhenFocused(true);
            if (m_objAttr.isFocusBorder()) {
                objUI.drawBorder(false);
            } else if (m_objAttr.isRequiredInput()) {
                objUI.drawBorder(false);
            }
        }

        // A cell's row comes from its position in an extension scroll atom; in other scroll atoms
        // the cell's row becomes the selected row. Script action 55 gets the row and var name, and
        // its error code is returned, where -1 means the after-action was skipped.
        int nRow = objUI.getScrollRowPos();
        Scrollable scrollatom = getScrollAtom();
        if (scrollatom instanceof ExtensionScrollAtom) {
            nRow = ((ExtensionScrollAtom) scrollatom).getViewPosition(objUI);
        } else if (-1 < nRow) {
            scrollatom.setSelectedRow(nRow);
        }

        m_objDoc.setFocusAtom(this);
        m_objDoc.setFocusInputAtom(objUI);

        String args[] = null;
        if (-1 < nRow)
            args = new String[]{String.valueOf(nRow), this.getVarName()};

        int nErrorCode = m_objDoc.executeScriptAction(m_nScrIndex, 55, args, true);
        if (-1 != nErrorCode) {
            m_objDoc.executeScriptAfterAction(m_nScrIndex, 55, args);
        }

        return nErrorCode;
    }

    /**
     * Decides whether the default value is a format mask. A default shorter than 2 characters
     * never is. A default made only of # A ? - ( ) / . : counts as a mask; "###-####" does, "AB"
     * does not.
     */
    private boolean checkFormatMask() {
        String defaultValue = ((InputAttrib) m_pAttrib).getDefaultValue();
        if (defaultValue.length() < 2) {
            return false;
        }

        // 마스크 문자로만 구성 되어 있는지 확인한다
        boolean bMask = true;
        for (int i = 0; i < defaultValue.length(); i++) {
            char ch = defaultValue.charAt(i);
            if ('#' != ch && 'A' != ch && '?' != ch && '-' != ch && '(' != ch && ')' != ch
                    && '/' != ch && '.' != ch && ':' != ch) {
                bMask = false;
                break;
            }
        }

        // A default that is not a pure mask counts only when it matches one of the eight listed
        // date patterns exactly: "YYYY-MM-DD" does, "DD-MM-YYYY" does not.
        if (!bMask) {
            String[] dateFormats = {"YYMMDD", "YY-MM-DD", "YY/MM/DD", "YY.MM.DD", "YYYYMMDD", "YYYY-MM-DD", "YYYY/MM/DD",
                    "YYYY.MM.DD"};
            for (int i = 0; i < 8; i++) {
                if (defaultValue.equals(dateFormats[i])) {
                    m_strFormatValue = defaultValue.replace("[YMD]", " ");
                    return true;
                }
            }
        } else {
            m_strFormatValue = defaultValue.replace("[A#?]", " ");
        }
        return bMask;
    }

    /**
     * True for field type strings "char" and "text"; setDisplayValue uses it to keep the zero rule
     * off character fields.
     */
    private boolean isCharacterType() {
        String strFieldType = ((InputAttrib) m_pAttrib).getFieldTypeString();
        return "char".equals(strFieldType) || "text".equals(strFieldType);
    }

    /**
     * Builds the text shown in the alter view. A password becomes one '*' per character, so "abc"
     * shows "***". A numeric non-character field with not-zero set shows "" for a value of 0.
     * Commas are inserted only when the field has no format mask and insert-comma is set, after
     * any commas already present are removed.
     */
    private String setDisplayValue(String strValue) {
        if (m_objAttr.getIsPassword()) {
            strValue = strValue.replaceAll(".", "\\*");
        }
        if (!isCharacterType() && isNumericType() && m_objAttr.getIsNotZero() && 0.0 == TypeX.toDouble(strValue)) {
            strValue = "";
        }
        if (!m_bFormatMask && m_objAttr.getIsInsertComma()) {
            return StringLib.insertComma(strValue.replaceAll(",", ""));
        }
        return strValue;
    }

    /**
     * Maps a script property ID to its getter. Each pair of labels, a short index and a longer ID,
     * reaches the same handler with the longer ID, so 0 and 203 both return getValue. IDs that are
     * not listed return 3.
     */
    @Override
    public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        switch (wNameID) {
            case 0:
            case 203:
                return get_InputProperty(203, pvaArgs, pRetVal);
            case 1:
            case 307:
                return get_InputProperty(307, pvaArgs, pRetVal);
            case 2:
            case 308:
                return get_InputProperty(308, pvaArgs, pRetVal);
            case 3:
            case 309:
                return get_InputProperty(309, pvaArgs, pRetVal);
            case 8:
            case 342:
                return get_FieldProperty(342, pvaArgs, pRetVal);
            case 14:
            case 319:
                return get_DataProperty(319, pvaArgs, pRetVal);
            case 15:
            case 320:
                return get_DataProperty(320, pvaArgs, pRetVal);
            case 20:
            case 324:
                return get_InputProperty(324, pvaArgs, pRetVal);
            case 35:
            case 340:
                return get_WindowProperty(340, pvaArgs, pRetVal);
            case 36:
            case 286:
                return get_GdiProperty(286, pvaArgs, pRetVal);
            case 37:
            case 287:
                return get_GdiProperty(287, pvaArgs, pRetVal);
            case 38:
            case 253:
                return get_GdiProperty(253, pvaArgs, pRetVal);
            case 39:
            case 263:
                return get_WindowProperty(263, pvaArgs, pRetVal);
            case 40:
            case 288:
                return get_InputProperty(288, pvaArgs, pRetVal);
            case 42:
            case 302:
                return get_RefProperty(302, pvaArgs, pRetVal);
            case 43:
            case 303:
                return get_RefProperty(303, pvaArgs, pRetVal);
            case 44:
            case 304:
                return get_RefProperty(304, pvaArgs, pRetVal);
            case 45:
            case 305:
                return get_RefProperty(305, pvaArgs, pRetVal);
            case 46:
            case 251:
                return get_AtomProperty(251, pvaArgs, pRetVal);
            case 47:
            case 300:
                return get_AtomProperty(300, pvaArgs, pRetVal);
            case 48:
            case 301:
                return get_AtomProperty(301, pvaArgs, pRetVal);
            case 59:
            case 543:
                return get_InputProperty(543, pvaArgs, pRetVal);
            case 61:
            case 768:
                return get_InputProperty(768, pvaArgs, pRetVal);
            case 62:
            case 769:
                return get_InputProperty(769, pvaArgs, pRetVal);
            case 64:
            case 563:
                return get_InputProperty(563, pvaArgs, pRetVal);
            case 65:
            case 446:
                return get_FieldProperty(446, pvaArgs, pRetVal);
            case 67:
            case 426:
                return get_WindowProperty(426, pvaArgs, pRetVal);
            default:
                return 3;
        }
    }

    /**
     * Writes a property of the standalone field, with m_wndEdit as the edit being changed. IDs
     * that are not listed return 3. Setting 340 also redraws the border after the window property
     * changes.
     */
    @Override
    public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        switch (wNameID) {
            case 0:
            case 203:
                return set_InputProperty(203, pvaArgs, pRetVal, m_wndEdit);
            case 5:
            case 311:
                return set_InputProperty(311, pvaArgs, pRetVal, m_wndEdit);
            case 6:
            case 312:
                return set_InputProperty(312, pvaArgs, pRetVal, m_wndEdit);
            case 7:
            case 313:
                return set_InputProperty(313, pvaArgs, pRetVal, m_wndEdit);
            case 8:
            case 342:
                return set_FieldProperty(342, pvaArgs, pRetVal);
            case 9:
            case 314:
                return set_InputProperty(314, pvaArgs, pRetVal, m_wndEdit);
            case 10:
            case 315:
                return set_InputProperty(315, pvaArgs, pRetVal, m_wndEdit);
            case 11:
            case 316:
                return set_InputProperty(316, pvaArgs, pRetVal, m_wndEdit);
            case 12:
            case 317:
                return set_DataProperty(317, pvaArgs, pRetVal);
            case 13:
            case 318:
                return set_InputProperty(318, pvaArgs, pRetVal, m_wndEdit);
            case 14:
            case 319:
                return set_InputProperty(319, pvaArgs, pRetVal, m_wndEdit);
            case 15:
            case 320:
                return set_DataProperty(320, pvaArgs, pRetVal);
            case 17:
            case 322:
                return set_InputProperty(322, pvaArgs, pRetVal, m_wndEdit);
            case 18:
            case 326:
                return set_InputProperty(326, pvaArgs, pRetVal, m_wndEdit);
            case 19:
            case 323:
                return set_InputProperty(323, pvaArgs, pRetVal, m_wndEdit);
            case 20:
            case 324:
                return set_InputProperty(324, pvaArgs, pRetVal, m_wndEdit);
            case 21:
            case 325:
                return set_InputProperty(325, pvaArgs, pRetVal, m_wndEdit);
            case 26:
            case 331:
                return set_InputProperty(331, pvaArgs, pRetVal, m_wndEdit);
            case 27:
            case 332:
                return set_InputProperty(332, pvaArgs, pRetVal, m_wndEdit);
            case 28:
            case 333:
                return set_InputProperty(333, pvaArgs, pRetVal, m_wndEdit);
            case 29:
            case 334:
                return set_InputProperty(334, pvaArgs, pRetVal, m_wndEdit);
            case 30:
            case 335:
                return set_InputProperty(335, pvaArgs, pRetVal, m_wndEdit);
            case 31:
            case 336:
                return set_InputProperty(336, pvaArgs, pRetVal, m_wndEdit);
            case 35:
            case 340: {
                int nResult = set_WindowProperty(340, pvaArgs, pRetVal);
                m_wndEdit.drawBorder(false);
                return nResult;
            }
            case 36:
            case 286:
                return set_GdiProperty(286, pvaArgs, pRetVal);
            case 37:
            case 287:
                return set_GdiProperty(287, pvaArgs, pRetVal);
            case 38:
            case 253:
                return set_GdiProperty(253, pvaArgs, pRetVal);
            case 39:
            case 263:
                return set_InputProperty(263, pvaArgs, pRetVal, m_wndEdit);
            case 40:
            case 288:
                return set_InputProperty(288, pvaArgs, pRetVal, m_wndEdit);
            case 43:
            case 303:
                return set_RefProperty(303, pvaArgs, pRetVal);
            case 44:
            case 304:
                return set_RefProperty(304, pvaArgs, pRetVal);
            case 45:
            case 305:
                return set_RefProperty(305, pvaArgs, pRetVal);
            case 46:
            case 251:
                return set_AtomProperty(251, pvaArgs, pRetVal);
            case 47:
            case 300:
                return set_AtomProperty(300, pvaArgs, pRetVal);
            case 48:
            case 301:
                return set_AtomProperty(301, pvaArgs, pRetVal);
            case 60:
            case 299:
                return raw_InputCheck(299, pvaArgs, pRetVal);
            case 64:
            case 563:
                return set_InputProperty(563, pvaArgs, pRetVal, m_wndEdit);
            case 65:
            case 446:
                return set_FieldProperty(446, pvaArgs, pRetVal);
            case 66:
            case 272:
                return set_WindowProperty(272, pvaArgs, pRetVal);
            case 67:
            case 426:
                return set_WindowProperty(426, pvaArgs, pRetVal);
            default:
                return 3;
        }
    }

    /**
     * Writes a property for one scroll row, returning 3 when there is no scroll atom. In an
     * extension scroll atom the row's own view is fetched and recorded as changed, and input
     * properties apply to that view. In other scroll atoms the row's look attributes are installed
     * as this atom's attributes through setAttrib, so changes land in them. Most GDI and window
     * properties also receive the row index.
     */
    @Override
    public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue, int nScrollRowIndex)
            throws PQScriptException {
        Scrollable scrollatom = getScrollAtom();
        EditofAtom editview = m_wndEdit;
        if (scrollatom == null) {
            return 3;
        }

        if (scrollatom instanceof ExtensionScrollAtom) {
            ExtensionScrollAtom extScrollAtom = (ExtensionScrollAtom) scrollatom;
            editview = (EditofAtom) extScrollAtom.getAtomView(this, nScrollRowIndex, false);
            extScrollAtom.addChangedPropertyView(nScrollRowIndex, getVarName(), editview);
        } else {
            Attrib lookAttrib = scrollatom.getLookAtomAttrib(this, nScrollRowIndex);
            if (lookAttrib != null) {
                setAttrib(lookAttrib);
            }
        }

        switch (wNameID) {
            case 0:
            case 203:
                return set_InputProperty(203, pvaArgs, pValue, editview);
            case 5:
            case 311:
                return set_InputProperty(311, pvaArgs, pValue, editview);
            case 6:
            case 312:
                return set_InputProperty(312, pvaArgs, pValue, editview);
            case 7:
            case 313:
                return set_InputProperty(313, pvaArgs, pValue, editview);
            case 9:
            case 314:
                return set_InputProperty(314, pvaArgs, pValue, editview);
            case 10:
            case 315:
                return set_InputProperty(315, pvaArgs, pValue, editview);
            case 11:
            case 316:
                return set_InputProperty(316, pvaArgs, pValue, editview);
            case 13:
            case 318:
                return set_InputProperty(318, pvaArgs, pValue, editview);
            case 14:
            case 319:
                return set_InputProperty(319, pvaArgs, pValue, editview);
            case 15:
            case 320:
                return set_DataProperty(320, pvaArgs, pValue);
            case 17:
            case 322:
                return set_InputProperty(322, pvaArgs, pValue, editview);
            case 18:
            case 326:
                return set_InputProperty(326, pvaArgs, pValue, editview);
            case 19:
            case 323:
                return set_InputProperty(323, pvaArgs, pValue, editview);
            case 21:
            case 325:
                return set_InputProperty(325, pvaArgs, pValue, editview);
            case 26:
            case 331:
                return set_InputProperty(331, pvaArgs, pValue, editview);
            case 27:
            case 332:
                return set_InputProperty(332, pvaArgs, pValue, editview);
            case 28:
            case 333:
                return set_InputProperty(333, pvaArgs, pValue, editview);
            case 29:
            case 334:
                return set_InputProperty(334, pvaArgs, pValue, editview);
            case 30:
            case 335:
                return set_InputProperty(335, pvaArgs, pValue, editview);
            case 35:
            case 340: {
                int nResult = set_WindowProperty(340, pvaArgs, pValue);
                editview.drawBorder(false);
                return nResult;
            }
            case 36:
            case 286:
                return set_GdiProperty(286, pvaArgs, pValue, nScrollRowIndex);
            case 37:
            case 287:
                return set_GdiProperty(287, pvaArgs, pValue, nScrollRowIndex);
            case 38:
            case 253:
                return set_GdiProperty(253, pvaArgs, pValue, nScrollRowIndex);
            case 39:
            case 263:
                return set_WindowProperty(263, pvaArgs, pValue, nScrollRowIndex);
            case 40:
            case 288:
                return set_GdiProperty(288, pvaArgs, pValue, nScrollRowIndex);
            case 43:
            case 303:
                return set_RefProperty(303, pvaArgs, pValue);
            case 44:
            case 304:
                return set_RefProperty(304, pvaArgs, pValue);
            case 45:
            case 305:
                return set_RefProperty(305, pvaArgs, pValue);
            case 46:
            case 251:
                return set_AtomProperty(251, pvaArgs, pValue);
            case 47:
            case 300:
                return set_AtomProperty(300, pvaArgs, pValue);
            case 48:
            case 301:
                return set_AtomProperty(301, pvaArgs, pValue);
            case 60:
            case 299:
                return raw_InputCheck(299, pvaArgs, pValue);
            case 66:
            case 272:
                return set_WindowProperty(272, pvaArgs, pValue, nScrollRowIndex);
            case 67:
            case 426:
                return set_WindowProperty(426, pvaArgs, pValue, nScrollRowIndex);
            case 113:
                return set_WindowProperty(113, pvaArgs, pValue, nScrollRowIndex);
            default:
                return 3;
        }
    }

    /**
     * Runs script methods (popup, input check, move, select all, operate, land action and DB
     * execution). Any other ID falls back to getProperty, so a property can also be read through
     * an action call.
     */
    @Override
    public int action(int wPropID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        switch (wPropID) {
            case 53:
            case 347:
                return raw_ExecPopup(pvaArgs, pRetVal);
            case 60:
            case 299:
                return raw_InputCheck(299, pvaArgs, pRetVal);
            case 56:
            case 306:
                return raw_MoveAtom(pvaArgs, pRetVal);
            case 57:
            case 536:
                return raw_SelectAll(pvaArgs, pRetVal);
            case 49:
            case 343:
                return raw_ExecOperate(pvaArgs, pRetVal);
            case 50:
            case 344:
                return raw_LandAction(344, pvaArgs, pRetVal);
            case 51:
            case 346:
                return raw_ExecDB(pvaArgs, pRetVal);
            default:
                return getProperty(wPropID, pvaArgs, pRetVal);
        }
    }

    /**
     * Writes the result into pRetVal and returns 0, or returns 3 for an ID it does not handle. For
     * 288, only subcode 1127 in pvaArgs[1] returns anything: the font size as text.
     */
    public int get_InputProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        switch (wNameID) {
            case 203:
                setReturnValue(getValue(), pRetVal);
                break;
            case 288: {
                int fontKey = m_pAttrib.getFontKey();
                ObjectFont objFont = m_pAttrib.getFont(fontKey);
                if (objFont != null) {
                    int nSize = objFont.getFont().getSize();
                    if (pvaArgs[1].toInt() == 1127) {
                        setReturnValue(Integer.toString(nSize), pRetVal);
                    }
                }
                break;
            }
            case 324:
                pRetVal.setValue(((InputAttrib) m_pAttrib).isAutoResize());
                break;
            case 314:
                setReturnValue(TypeX.toString(m_objAttr.getMaxNum()), pRetVal);
                break;
            case 315:
                setReturnValue(TypeX.toString(m_objAttr.getMinNum()), pRetVal);
                break;
            case 307:
                setReturnValue(TypeX.toString(m_objAttr.getDBIndex()), pRetVal);
                break;
            case 308:
                setReturnValue(m_objAttr.getTableName(), pRetVal);
                break;
            case 309:
                setReturnValue(m_objAttr.getFieldName(), pRetVal);
                break;
            default:
                return 3;
        }
        return 0;
    }

    /**
     * The m_wndEdit parameter hides the field of the same name, so every view change in here goes
     * to the view passed in, which is a row cell when called for a scroll row. setValue, refresh
     * and m_wndAlter still act on the standalone controls. A null view logs an error and returns 0
     * as if the property were handled.
     */
    public int set_InputProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue, EditofAtom m_wndEdit) {
        if (m_wndEdit == null) {
            Log.e("Input", "No View Enable");
            return 0;
        }

        switch (wNameID) {
            // m_bSetting is marked only when no popup is bound. The value is then set with
            // DB-input mode off, so setContentString reports it to script action 98.
            case 203: {
                String strValue = pValue.toStringX();
                Atom patchoccur = getAtomPatchOccur();
                if (patchoccur != null && patchoccur.isClassOf(BindPopup.class)) {
                    m_bSetting = false;
                } else {
                    m_bSetting = true;
                }
                m_wndEdit.setIsDBInput(false);
                setValue(strValue);
                m_wndEdit.setIsDBInput(true);
                break;
            }
            // The value is read both as an integer and as text, and the attribute's back color
            // always comes from the integer. Text containing a comma is parsed as a color string
            // instead. Border style 0 sets the edit's background to 0. Otherwise an integer of 0
            // means the text is parsed for the ARGB, and any other color is used as it is.
            case 263: {
                String strColor = pValue.toStringX();
                int nColor = pValue.toInt();
                Color color = new Color(nColor);
                ((LandAttrib) getAttrib()).setBackColor(color);
                if (!StringLib.isEmpty(strColor) && -1 < strColor.indexOf(",")) {
                    color = new Color(strColor, true);
                    nColor = color.getRGB();
                }
                if (m_objAttr.getBorderStyle() == 0) {
                    m_wndEdit.setBackColor(0);
                } else {
                    int argb;
                    if (nColor == 0) {
                        argb = new Color(pValue.toStringX(), true).getARGB();
                    } else {
                        argb = color.getARGB();
                    }
                    m_wndEdit.setBackColor(argb);
                }
                m_wndEdit.drawBorder(false);
                break;
            }
            // pvaArgs[1] selects the change: 1127 the size, 1128 the style from the value, 1129,
            // 1130 and 1131 the fixed styles 2, 4 and 8, and 1133 the color. A new ObjectFont is
            // built from the current one. The first change stores it under a new key equal to the
            // font map's size, for example 5 when five fonts exist; later changes overwrite the
            // key the attributes then point at.
            case 288: {
                int nNewFontKey = 0;
                if (!m_bCreateFont) {
                    nNewFontKey = m_pAttrib.getGDIManager().getGDIFontMap().size();
                }
                int fontKey = m_pAttrib.getFontKey();
                ObjectFont objFont = m_pAttrib.getFont(fontKey);
                if (objFont != null) {
                    Font font = objFont.getFont();
                    String strName = font.getName();
                    int nSize = font.getSize();
                    int nStyle = font.getStyle();
                    Color color = objFont.getColor();
                    int nNewStyle;
                    switch (pvaArgs[1].toInt()) {
                        case 1127:
                            nSize = pValue.toInt();
                            nNewStyle = nStyle;
                            break;
                        case 1128:
                            nNewStyle = pValue.toInt();
                            break;
                        case 1129:
                            nNewStyle = 2;
                            break;
                        case 1130:
                            nNewStyle = 4;
                            break;
                        case 1131:
                            nNewStyle = 8;
                            break;
                        case 1133:
                            color = new Color(pValue.toInt());
                            nNewStyle = nStyle;
                            break;
                        default:
                            nNewStyle = nStyle;
                            break;
                    }

                    ObjectFont newFont = new ObjectFont();
                    newFont.setFont(new Font(strName, nNewStyle, nSize));
                    newFont.setColor(color);
                    if (m_pAttrib instanceof InputAttrib) {
                        if (!m_bCreateFont) {
                            ((InputAttrib) m_pAttrib).setFontKey(nNewFontKey);
                            ((InputAttrib) m_pAttrib).setFont(nNewFontKey, newFont);
                            m_bCreateFont = true;
                        } else {
                            ((InputAttrib) m_pAttrib).setFont(fontKey, newFont);
                        }
                        // 취소선 스타일
                        if (nNewStyle == 8) {
                            String strText = m_wndEdit.getText().toString();
                            if (!StringLib.isEmpty(strText)) {
                                // The text is set again so
                                // the flag takes effect on existing content. With empty text the
                                // flags are replaced by the strike-through flag alone.
                                m_wndEdit.setPaintFlags(m_wndEdit.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                m_wndEdit.setText(strText);
                            } else {
                                m_wndEdit.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            if (m_wndAlter != null) {
                                m_wndAlter.setPaintFlags(m_wndAlter.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                        }
                    }
                    // The edit always takes the new font; the alter view gets only the
                    // strike-through flag.
                    GraphicLib.setFontStyle(m_wndEdit, newFont);
                }
                break;
            }
            // Properties 563, 331, 332, 333 and 335 only switch the edit's input mode, to 1, 2, 5,
            // 6 and 0. Property 334 picks 3 or 4 by its boolean.
            case 563:
                m_wndEdit.setInputmode(1);
                break;
            // Stores the display type. With a default value index of 0 or more, the field is reset
            // through refresh; otherwise the display type text itself goes to setValue, whose
            // alter view step turns a date pattern into today's date.
            case 318: {
                String strDispType = pValue.toStringX();
                m_objAttr.setStrDispType(strDispType);
                if (m_objAttr.getDefalutValueIndex() >= 0) {
                    refresh();
                } else {
                    setValue(strDispType);
                }
                break;
            }
            // A value of type 3 is compared as text with a resource string: a match turns mask
            // saving off, anything else turns it on. Other types are read as a boolean. Both
            // mask-save flags always get the same value.
            case 319:
                if (pValue.getType() == 3) {
                    if (pValue.toStringX().equals(getActivityContext().getString(R.string.msg_input_7))) {
                        m_objAttr.setIsMaskSave(false);
                        m_objAttr.setIsMaskSave2(false);
                    } else {
                        m_objAttr.setIsMaskSave(true);
                        m_objAttr.setIsMaskSave2(true);
                    }
                } else {
                    m_objAttr.setIsMaskSave(pValue.toBoolean());
                    m_objAttr.setIsMaskSave2(pValue.toBoolean());
                }
                break;
            // The new length also goes to a ByteLengthFilter given the KSC5601 charset name. The
            // current value is then set again, so setFieldValue cuts it to the new length.
            case 311: {
                int nLength = pValue.toInt();
                m_objAttr.setFieldLength(nLength);
                m_wndEdit.setFilters(new InputFilter[]{new ByteLengthFilter(nLength, "KSC5601")});
                setValue(getValue());
                break;
            }
            case 312:
                m_objAttr.setIsSureInput(pValue.toBoolean());
                break;
            case 313:
                m_objAttr.setIsSureInputScroll(pValue.toBoolean());
                break;
            case 314:
                m_objAttr.setMaxNum(pValue.toDouble());
                break;
            case 315:
                m_objAttr.setMinNum(pValue.toDouble());
                break;
            // Setting the current value again lets setValue and the alter view apply the changed
            // attribute.
            case 316:
                m_objAttr.setPrimeNum(pValue.toInt());
                setValue(getValue());
                break;
            // For scroll atoms the edit's own help copy is kept in step, since the alter view hint
            // and the required-input message read it from there.
            case 322: {
                String strHelp = pValue.toStringX();
                m_objAttr.setHelp(strHelp);
                if (m_wndEdit != null && getScrollAtom() != null) {
                    m_wndEdit.setOfAtomHelp(strHelp);
                }
                break;
            }
            // 1144 maps to align 2, 1145 to 1, and anything else to 0. The attribute and the alter
            // view style follow the edit.
            case 323: {
                int nAlign = 1;
                switch (pValue.toInt()) {
                    case 1144:
                        nAlign = 2;
                        break;
                    case 1145:
                        break;
                    default:
                        nAlign = 0;
                        break;
                }
                m_wndEdit.setAlign(nAlign);
                m_objAttr.setHorzAlign(nAlign);
                if (m_wndAlter != null)
                    m_wndAlter.setLandStyle(m_objAttr);
                break;
            }
            // The same value is also applied as properties 326 and 325. Turning auto-resize on
            // therefore makes the edit multiline and read-only, and turning it off clears both.
            // Off also moves the control back to its origin rectangle.
            case 324:
                m_objAttr.setAutoResize(pValue.toBoolean());
                set_InputProperty(326, pvaArgs, pValue, m_wndEdit);
                set_InputProperty(325, pvaArgs, pValue, m_wndEdit);
                m_objRect = getRect();
                if (m_objAttr.isAutoResize()) {
                    m_wndEdit.autoResize(-1);
                } else {
                    m_objRect = getOriginRect();
                    moveControl(m_objRect);
                }
                break;
            case 325: {
                boolean bReadOnly = pValue.toBoolean();
                m_objAttr.setIsReadOnly(bReadOnly);
                // Read-only keeps the current key listener so clearing read-only can restore it;
                // an edit that is read-only already has none, and the kept one stays. Restoring
                // happens only if one was saved.
                if (bReadOnly) {
                    m_wndEdit.setFocusable(false);
                    m_wndEdit.setCursorVisible(false);
                    m_wndEdit.setDisableFocusable();
                    m_bReadOnly = m_objAttr.getIsReadOnly();
                    if (!m_objAttr.getIsMultiline()) {
                        m_wndEdit.setEllipsize(TextUtils.TruncateAt.END);
                        if (m_wndEdit.getKeyListener() != null)
                            this.m_objKeyListener = m_wndEdit.getKeyListener();
                        m_wndEdit.setKeyListener(null);
                    }
                } else {
                    m_wndEdit.setFocusable(true);
                    m_wndEdit.setCursorVisible(true);
                    m_wndEdit.setEnableFocusable();
                    m_bReadOnly = m_objAttr.getIsReadOnly();
                    if (!m_objAttr.getIsMultiline()) {
                        m_wndEdit.setEllipsize(null);
                        if (this.m_objKeyListener != null) {
                            m_wndEdit.setKeyListener(this.m_objKeyListener);
                        }
                    }
                }
                m_wndEdit.setFocusable(!bReadOnly);
                break;
            }
            // The multiline flag is stored from the value, and setMultiline is called on the edit
            // either way.
            case 326:
                m_objAttr.setIsMultiline(pValue.toBoolean());
                m_wndEdit.setMultiline();
                break;
            case 331:
                m_wndEdit.setInputmode(2);
                break;
            case 332:
                m_wndEdit.setInputmode(5);
                break;
            case 333:
                m_wndEdit.setInputmode(6);
                break;
            case 334:
                if (pValue.toBoolean()) {
                    m_wndEdit.setInputmode(3);
                } else {
                    m_wndEdit.setInputmode(4);
                }
                break;
            case 335:
                m_wndEdit.setInputmode(0);
                break;
            // Always turns auto-tab on; the passed value is not read.
            case 336:
                m_objAttr.setAutoTab(true);
                break;
            default:
                return 3;
        }
        return 0;
    }

    public String setFieldValue(String strValue) {
        // Only InputScndAttrib fields are reshaped, and for them a null value becomes "". Every
        // other field only has surrounding whitespace trimmed.
        if (this.m_pAttrib != null && this.m_pAttrib instanceof InputScndAttrib) {
            if (strValue == null) {
                strValue = "";
            }
            InputAttrib attrib = (InputAttrib) this.m_pAttrib;
            int fieldType = attrib.getFieldType();
            // Field types 3 and 4 go through reCalcProcessPeriod, which uses the process period
            // set by property 317. Type 1 keeps only the part before the first dot, so "12.50"
            // becomes "12".
            if (fieldType == 3 || fieldType == 4) {
                strValue = attrib.reCalcProcessPeriod(strValue);
            } else if (fieldType == 1) {
                // 소수점 이하 제거
                int nPoint = strValue.indexOf('.');
                if (-1 < nPoint) {
                    strValue = strValue.substring(0, nPoint);
                }
            } else {
                // All other types are cut to the field length. The default value serves as a mask
                // only for working out that length.
                int fieldLength = attrib.getFieldLength();
                String defaultValue = attrib.getDefaultValue();
                if (defaultValue != null && defaultValue.length() > 0) {
                    // 마스크의 '#' 개수가 필드 길이와 같으면 마스크 전체 길이를 사용한다
                    int nMaskCount = 0;
                    int nIndex;
                    while (-1 != (nIndex = defaultValue.indexOf("#"))) {
                        defaultValue = defaultValue.substring(nIndex + 1);
                        nMaskCount++;
                    }
                    // For example, a mask "###-####" with field length 7 has seven '#' characters,
                    // so the limit becomes the mask's full length of 8, leaving room for the dash.
                    if (nMaskCount == fieldLength) {
                        fieldLength = attrib.getDefaultValue().length();
                    }
                }

                String prefix = attrib.getPrefix();
                if (CScriptApp.containsGlobalInfo(prefix)) {
                    prefix = CScriptApp.lookupGlobalInfo(prefix);
                }
                // A leading prefix, resolved through global info as in init, is removed before the
                // length is checked.
                if (prefix.length() > 0 && strValue.indexOf(prefix) == 0) {
                    strValue = strValue.substring(prefix.length());
                }

                // A dot adds one to the limit, except for field types 0, 2, 5 and 6. With length
                // 5, "1234.5" stays whole, while "123456" becomes "12345".
                if (-1 < strValue.indexOf('.') && fieldType != 0 && fieldType != 2
                        && fieldType != 5 && fieldType != 6) {
                    fieldLength++;
                }
                if (fieldLength < strValue.length()) {
                    strValue = strValue.substring(0, fieldLength);
                }
            }
            return strValue;
        }
        return strValue.trim();
    }

    /**
     * Link types 1 to 5 count as a link action, which adds the link item to the long-click menu.
     */
    public boolean isLinkAction() {
        int nLinkType = ((InputAttrib) m_pAttrib).getLinkeType();
        return 1 <= nLinkType && nLinkType <= 5;
    }

    /**
     * Always reports 1 in pRetVal and returns 0. It opens the popup for the scroll atom's selected
     * row, or -1 outside a scroll atom, only when a BindPopup is bound.
     */
    public int raw_ExecPopup(CVariantX[] pvaArgs, CVariantX pRetVal) {
        pRetVal.setValue(1);
        Scrollable scrollatom = getScrollAtom();
        int nRow = scrollatom != null ? scrollatom.getSelectedRow() : -1;
        Atom patchoccur = getAtomPatchOccur();
        if (patchoccur != null && patchoccur.isClassOf(BindPopup.class)) {
            ((BindPopup) patchoccur).onPopup(m_objDoc.getActivityCtx(), this, nRow, false, null);
        }
        return 0;
    }

    /**
     * In an extension scroll atom the edit of the selected row's cell is used; otherwise the
     * standalone edit. Focus is requested first, and selectAll is posted to run after the pending
     * focus work, only if the edit still holds its select-all request.
     */
    public int raw_SelectAll(CVariantX[] pvaArgs, CVariantX pRetVal) {
        if (getScrollAtom() instanceof ExtensionScrollAtom) {
            ExtensionScrollAtom extScrollAtom = (ExtensionScrollAtom) getScrollAtom();
            EditofAtom editview = (EditofAtom) extScrollAtom.getView(extScrollAtom.getSelectedRow(), getVarName());
            editview.setSelectAllOnFocus(true);
            editview.requsetSelectAll(true);
            editview.requestFocus();
            new Handler().post(() -> {
                if (editview.isReqSelAll()) {
                    editview.selectAll();
                }
            });
        } else {
            m_wndEdit.setSelectAllOnFocus(true);
            m_wndEdit.requsetSelectAll(true);
            m_wndEdit.requestFocus();
            new Handler().post(() -> {
                if (m_wndEdit.isReqSelAll()) {
                    m_wndEdit.selectAll();
                }
            });
        }
        return 0;
    }

    /**
     * Only ID 299 is handled. A required field whose value is no longer than the prefix shows a
     * message naming the field, by its help text or otherwise by its proper var, and puts false in
     * pRetVal; any other case puts true. Both cases return 0.
     */
    public int raw_InputCheck(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        if (wNameID != 299) {
            return 3;
        }
        boolean bResult = true;
        boolean bSureInput = ((InputScndAttrib) m_pAttrib).getIsSureInput();
        // getValue() includes the prefix, so a value no longer than the prefix is empty.
        if (bSureInput && getValue().length() <= m_strPrefix.length()) {
            String strMsg = MessageDialog.s_objModelContext.getText(R.string.msg_input_3).toString();
            String strLanguage = MessageDialog.s_objModelContext.getResources().getConfiguration().locale
                    .getDisplayLanguage();
            // 한국어인 경우 항목명을 메시지 앞에 표시한다
            boolean bKorean = strLanguage.equals("Korean") || strLanguage.equals("\ud55c\uad6d\uc5b4");

            String strInfo;
            // In a scroll atom the help is taken from the edit, where property 322 keeps the
            // updated copy.
            if (!StringLib.isEmpty(m_objAttr.getHelp())) {
                String strHelp = m_objAttr.getHelp();
                if (getScrollAtom() != null && m_wndEdit != null) {
                    strHelp = m_wndEdit.getOfAtomHelp();
                }
                strInfo = bKorean ? strHelp + " " + strMsg : strMsg + " " + strHelp;
            } else {
                strInfo = bKorean ? m_pAttrib.getProperVar() + " " + strMsg : strMsg + " " + m_pAttrib.getProperVar();
            }
            MessageDialog.showMessageDialog(MessageDialog.s_objModelContext.getText(R.string.msg_input_4).toString(),
                    strInfo, 1013, 1071);
            bResult = false;
        }
        pRetVal.setValue(bResult);
        return 0;
    }

    /**
     * 319 returns mask saving as 1 or 0, and 320 returns the prefix as init resolved it.
     */
    public int get_DataProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        switch (wNameID) {
            case 319:
                pRetVal.setValue(m_objAttr.getIsMaskSave() ? 1 : 0);
                break;
            case 320:
                pRetVal.setValue(m_strPrefix);
                break;
            default:
                return 3;
        }
        return 0;
    }

    /**
     * For 317, the values 1086, 1087 and 1088 map to process period 0, 2 and 1, and other values
     * keep the current period. The value is set again either way, so fields of type 3 or 4 are
     * recalculated.
     */
    public int set_DataProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        switch (wNameID) {
            case 317:
                switch (pValue.toInt()) {
                    case 1086:
                        m_objAttr.setProcessPeriod(0);
                        break;
                    case 1087:
                        m_objAttr.setProcessPeriod(2);
                        break;
                    case 1088:
                        m_objAttr.setProcessPeriod(1);
                        break;
                    default:
                        break;
                }
                setValue(getValue());
                break;
            case 320:
                // Replaces the prefix exactly as given, without the global-info lookup that init
                // applies.
                m_strPrefix = pValue.toStringX();
                break;
            default:
                return 3;
        }
        return 0;
    }

    /**
     * Gives this field focus. While script action 56 of a focus loss is still running, it only
     * redraws the border, posts itself to run again later and returns true. Otherwise it finishes
     * the previous focus atom and fires FOCUS_ATOM with the var name. If focus is asked for and
     * the edit is visible, it moves focus to the control; outside a scroll atom, an editable,
     * enabled field also gets the keyboard. Exceptions from firing the event are printed and do
     * not stop the focus change.
     */
    @Override
    public boolean enable(boolean bShow, boolean bFocus) {
        if (m_wndEdit != null) {
            if (m_wndEdit.isActivatingLeavingfocus()) {
                m_wndEdit.drawBorder(false);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        enable(bShow, bFocus);
                    }
                });
                return true;
            }
        }
        lostFocusAlterView();
        String[] strArgs = new String[2];
        strArgs[0] = "Focus Atom";
        strArgs[1] = getVarName();
        try {
            m_objDoc.fireModelEvent(new ModelEvent(this, ModelEventType.FOCUS_ATOM, strArgs));
        } catch (NullPointerException exNull) {
            exNull.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (bFocus) {
            if (m_wndEdit.getVisibility() == View.VISIBLE) {
                if (getScrollAtom() != null) {
                    setFocusControl(true);
                } else {
                    setFocusControl(false);
                    InputAttrib attrib = (InputAttrib) this.getAttrib();
                    if (attrib.getIsReadOnly() != true && attrib.isDisable() != true)
                        showSoftKeyboard(m_wndEdit);
                }
            }
        }
        return true;
    }

    /**
     * The keyboard is requested only when the input method is not already accepting text.
     */
    protected void showSoftKeyboard(View view) {

        InputMethodManager imm = (InputMethodManager) this.getActivityContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isAcceptingText()) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Makes the same keyboard request after 500 ms, on a Handler bound to the calling thread's
     * looper.
     */
    protected void showDelaySoftKeyboard(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(view);
            }
        }, 500);
    }

    /**
     * A disabled field shows a lighter text color: each channel of the font color is multiplied by
     * 1.2 and capped at 255, so red 100 becomes 120 and red 230 becomes 255. Color.rgb makes the
     * result fully opaque. An enabled field gets the font color back.
     */
    @Override
    public void setEnabled(boolean bEnable) {
        super.setEnabled(bEnable);
        int fontKey = m_objAttr.getFontKey();
        if (getAttrib().isDisable()) {
            // 사용 불가 상태는 글자색을 밝게 표시한다
            int rgb = m_objAttr.getFont(fontKey).getColor().getRGB();
            int nRed = Math.round(android.graphics.Color.red(rgb) * 1.2f);
            int nGreen = Math.round(android.graphics.Color.green(rgb) * 1.2f);
            int nBlue = Math.round(android.graphics.Color.blue(rgb) * 1.2f);
            m_wndEdit.setTextColor(android.graphics.Color.rgb(Math.min(nRed, 255), Math.min(nGreen, 255),
                    Math.min(nBlue, 255)));
        } else {
            ObjectFont objFont = m_objAttr.getFont(fontKey);
            m_wndEdit.setTextColor(new Color(objFont.getColor().getRGB()).getRGB());
        }
    }

    /**
     * Counts a point as inside a scrollable area only for a multiline field; a single-line field
     * returns false even when rcView contains the point.
     */
    @Override
    public boolean getScrollTypeRect(Rect rcView, int x, int y) {
        boolean bInside = rcView.contains(x, y);
        if (bInside && ((InputAttrib) m_pAttrib).getIsMultiline() == true) {
            bInside = true;
        } else {
            bInside = false;
        }
        return bInside;
    }

    public boolean isSetting() {
        return m_bSetting;
    }

    public void setSetting(boolean m_bCheck) {
        this.m_bSetting = m_bCheck;
    }

    public boolean isInputClick() {
        return m_bInputClick;
    }

    public void setInputClick(boolean m_bInputClick) {
        this.m_bInputClick = m_bInputClick;
    }

    public Rectangle getobjRect() {
        return m_objRect;
    }

    public void setobjRect(Rectangle m_objRect) {
        this.m_objRect = m_objRect;
    }

    /**
     * Only the standalone edit is redrawn; the alter view and scroll cells are left alone.
     */
    @Override
    public void invalidate() {
        m_wndEdit.invalidate();
    }

    /**
     * The animation runs on the standalone edit only.
     */
    @Override
    public void startAnimation(Animation ani) {
        m_wndEdit.startAnimation(ani);
    }

    public EditofAtom getEditAtom() {
        return m_wndEdit;
    }

    public void setIsStrVarInfo(boolean strVarInfo) {
        m_bIsStrVarInfo = strVarInfo;
    }

    public boolean isStrVarInfo() {
        return m_bIsStrVarInfo;
    }


    public int getCol() {
        return m_nCol;
    }

    public InputAttrib get_InputAttrib() {
        return m_objAttr;
    }

    /**
     * Works out the default text for a new scroll row without touching any edit, and returns ""
     * when no default is set. Quotes, global-info keys and the cleared names are handled as in
     * refresh. An unresolved default is dropped only when the standalone edit exists and its
     * format checks reject the value.
     */
    public String getScrollDefaultValue() {


        if (!StringLib.isEmpty(m_objAttr.getDefaultValue())) {
            String defaultValue = m_objAttr.getDefaultValue();

            if (StringLib.isEmpty(defaultValue)) {
                return defaultValue;
            }
            if (m_objAttr.getIsInputNum()) {
                return defaultValue;
            }

            if (defaultValue.matches("^\"(.*)\"$")) {
                defaultValue = defaultValue.replaceAll("^\"(.*)\"$", "$1");
            }

            String key = defaultValue.toUpperCase();

            if (CScriptApp.containsGlobalInfo(key)) {
                defaultValue = CScriptApp.lookupGlobalInfo(key);
            } else if (CScriptApp.containsGlobalInfo(defaultValue)) {
                defaultValue = CScriptApp.lookupGlobalInfo(defaultValue);
            } else {
                if (m_wndEdit != null) {
                    if (m_wndEdit.unFormatcheck() && !m_wndEdit.dateFormatcheck(defaultValue)) {
                        defaultValue = "";
                    }
                }
            }

            if (defaultValue.equals("PS_CODE") || defaultValue.equals("USER_NAME") || defaultValue.equals("PS_NAME")
                    || defaultValue.equals("PS_CODE") || defaultValue.equals("USER_NAME") || defaultValue.equals("PS_NAME")
                    || defaultValue.equals("PS_CLASS")) {
                defaultValue = "";
            }

            int fieldType = m_objAttr.getFieldType();
            // Types 3 and 4 are recalculated for the process period. A char field whose display
            // type equals the msg_editofatom_8 string is then zero-padded to the field length:
            // with length 6, "123" gives "000123", and "0012" is parsed as 12 and gives "000012".
            // A default that does not parse gives "000000". Other type 3 or 4 defaults are
            // returned as recalculated.
            if (fieldType == 3 || fieldType == 4) {
                defaultValue = m_objAttr.reCalcProcessPeriod(defaultValue);

                Resources rs = ContextApplication.getInstance().getResources();

                if (m_objAttr.getFieldTypeString().equals("char") && m_objAttr.getStrDispType().equals(rs.getString(R.string.msg_editofatom_8)) && defaultValue.isEmpty() == false && defaultValue.equals(rs.getString(R.string.msg_editofatom_8)) == false) {

                    int nZeroCount = m_objAttr.getFieldLength() - defaultValue.length();
                    try {
                        int nDefault = Integer.parseInt(defaultValue);

                        if (m_objAttr.getFieldLength() - String.valueOf(nDefault).length() != nZeroCount) {
                            nZeroCount = m_objAttr.getFieldLength() - String.valueOf(nDefault).length();
                        }

                        StringBuffer b = new StringBuffer();
                        for (int i = 0; i < nZeroCount; i++) {
                            b.append("0");
                        }
                        b.append(nDefault);
                        return b.toString();
                    } catch (Exception exs) {
                        StringBuffer b = new StringBuffer();
                        for (int i = 0; i < m_objAttr.getFieldLength(); i++) {
                            b.append("0");
                        }
                        return b.toString();
                    }

                }
            } else if (fieldType == 1) {
                // Commas are removed first. Text longer than 9 characters is cut to its integer
                // part through BigDecimal, so "1234567890.5" gives "1234567890"; a failed
                // conversion leaves the comma-free text. Shorter text, which always fits an int,
                // goes through TypeX.toInt and back. Commas are added again when the attribute
                // asks for them.
                if (StringLib.isEmpty(defaultValue)) {
                    return defaultValue;
                }
                String strValue = defaultValue.replaceAll(",", "");
                if (strValue.length() > 9) {
                    try { // 값이 확장 길이 체크
                        BigDecimal fValue = TypeX.toBigDecimal(strValue);
                        strValue = fValue.toBigInteger().toString();
                    } catch (Exception e) {
                    }
                } else {
                    strValue = TypeX.toString(TypeX.toInt(strValue));
                }

                if (m_objAttr.getIsInsertComma() == true)
                    strValue = StringLib.insertComma(strValue);

                return strValue;
            } else {
                // For other types, a default the edit sees as a number format goes through
                // reCalcProcessPeriod; any other default is returned as resolved.
                if (m_wndEdit != null && StringLib.isEmpty(defaultValue) == false && m_wndEdit.isNumberFormat(defaultValue))
                    return m_objAttr.reCalcProcessPeriod(defaultValue);
                return defaultValue;
            }
            return defaultValue;
        } else {
            return "";
        }
    }
}
