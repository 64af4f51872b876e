/*
 * Binds a date-entry control (DateofAtom) to a scripted atom. createControl builds the control,
 * optionally inside a ShadowLayout, wires its click and touch listeners, and clears it through
 * refresh. Scripts read and write it through numeric property IDs in getProperty, setProperty and
 * action, which route each pair of short and long IDs to the date, field, GDI, reference, atom or
 * window handlers. The row-indexed overloads do the same for a control that lives in a scroll
 * atom, fetching that row's view first. Most members read m_wndDate directly, so a control has to
 * exist, through createControl or getValue, before they run.
 */
package com.bralador.pqbos.topatom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.bralador.lib.gigamole.ShadowLayout;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.control.DateofAtom;
import com.bralador.pqbos.topatom.control.TouchControl;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateAtom extends Touch {
    /**
     * The date control this atom drives. createControl sets it, and the row overload overwrites it
     * with each row it builds, so it holds the latest row. getValue creates one if it is still
     * null. refresh, setFocusAtom, getDisplayValue, invalidate and raw_DateAction use it without a
     * null check.
     */
    protected DateofAtom m_wndDate;

    public DateAtom()
    {
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
    }

    @Override
    protected View createControl(Context context) {
        m_wndDate = new DateofAtom(context, this);

        m_wndDate.setOwnerAtom(this);
        m_wndDate.setLandStyle(getAttrib());
        setEventListener(m_wndDate);

        // refresh reads m_wndDate, so it has to run after the field is assigned; it leaves the
        // control with a cleared value.
        refresh();

        // With shadows on, the returned view is the ShadowLayout wrapping the control, while
        // m_wndDate still points at the inner control. The shadow distance scales with the atom's
        // width, and the wrapper's full distance is recorded through setshadowedlength.
        if (getAttrib().isShadow() == true) {
            ShadowLayout shadowLayout = new ShadowLayout(context);
            shadowLayout.setIsShadowed(true);
            shadowLayout.setShadowAngle(90.0f);
            shadowLayout.setShadowRadius(5 * GraphicLib.s_fScale);
            shadowLayout.setShadowDistance(GraphicLib.getShadowSize(getRect().getWidth()));
            setshadowedlength(shadowLayout.getfullDistance());
            shadowLayout.setShadowColor(Color.DKGRAY);
            shadowLayout.addView(m_wndDate);
            return shadowLayout;
        }

        return m_wndDate;
    }

    @Override
    protected View createControl(Context context, int nRow, int nCol) {
        DateofAtom wndDate = new DateofAtom(context, this);
        // Each row's control replaces m_wndDate, so after a scroll atom builds several rows the
        // field holds the most recent one, and the refresh below clears this new row.
        m_wndDate = wndDate;

        wndDate.setOwnerAtom(this);
        wndDate.setLandStyle(getAttrib());
        // Stores the row and column on the control; the click listener reads the row back through
        // getScrollRowPos.
        wndDate.setScrollPosition(nRow, nCol);
        setEventListener(wndDate);

        refresh();

        // A scroll cell is the bare control, without the shadow wrapper: the scroll and the row
        // properties cast the cell to DateofAtom.
        return wndDate;
    }

    @Override
    public void createWindowAtom(Context context, ViewGroup container)
    {
        super.createWindowAtom(context, container);
    }

    @Override
    public void setDualViewLayout(View view)
    {
        super.setDualViewLayout(view);
        // The cast below needs the bare DateofAtom, not a ShadowLayout wrapper. The background
        // becomes the platform edit_text drawable and the text size is fixed at 20 dip.
        view.setBackground(view.getResources().getDrawable(android.R.drawable.edit_text));

        ((DateofAtom)view).setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);

        return;
    }

    @Override
    public void restoreLayout(View view)
    {
        // Undoes setDualViewLayout by resetting the layout and the background resource and
        // clearing the owner activity. Focus then goes to m_wndDate, which need not be the view
        // passed in.
        view.setVisibility(View.VISIBLE);
        resetLayout(true);
        DateofAtom wndDate = (DateofAtom) view;
        wndDate.resetBackgroundResource();
        wndDate.setOwnerActivity(null);

        m_wndDate.setFocusControl();
    }

    protected void setEventListener(final DateofAtom viewEdit)
    {
        viewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row index passed to the script starts as the control's stored scroll row; an
                // extension scroll atom replaces it with the view's position as that atom reports
                // it.
                int nPos = ((TouchControl)v).getScrollRowPos();

                if (getScrollAtom() != null && getScrollAtom() instanceof ExtensionScrollAtom)
                {
                    nPos = ((ExtensionScrollAtom) getScrollAtom()).getViewPosition(viewEdit);
                }

                String[] script_arglist = null;

                // With nPos of 0 or more, the script gets two arguments: the row index as text and
                // this atom's variable name. With nPos of -1 or lower, the arguments stay null.
                if (-1 < nPos){
                    script_arglist = new String[2];
                    script_arglist[0] = String.valueOf(nPos);
                    script_arglist[1] = getVarName();
                }

                // ON_CLICK 이벤트 처리
                if (-1 != m_objDoc.executeScriptAction(
                        m_nScrIndex, 55, script_arglist, true)) {
                    // Runs only when the action call did not return -1.
                    m_objDoc.executeScriptAfterAction(
                            m_nScrIndex, 55, script_arglist);
                }

                // After the script events come onClickScript with the row index and a 100
                // animation, and only then the control's own onClickProc.
                onClickScript(nPos);
                PlayAnimation(100);

                ((DateofAtom)v).onClickProc(m_objDoc.getActivityCtx());
            }
        });

        viewEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch handling is left to the control; the boolean it returns decides, as usual
                // on Android, whether the event is consumed.
                return ((DateofAtom)v).onTouchProc(event);
            }
        });
    }

    @Override
    public View getAlterView() {
        return m_wndDate;
    }

    @Override
    public void setFocusAtom()
    {
        m_wndDate.setFocusControl();
    }

    @Override
    public boolean refresh() {

        // Resets the null-check state and then clears the value, so every refresh drops the
        // current date, including the one after a date-format change.
        m_wndDate.initNullCheck();
        setValue("");

        return true;
    }

    @Override
    public void setValue(String strValue) {
        String strDateValue = StringLib.removeDateFormat(strValue);
        m_wndDate.setValue(strDateValue);
    }

    /**
     * Row form: applies the same conversion to the given row's control instead of m_wndDate.
     */
    public void setValue(DateofAtom wndDate, String strValue) {
        String strTextValue = StringLib.removeDateFormat(strValue);
        wndDate.setValue(strTextValue);
    }

    /**
     * Calls the control's setUpdateValue rather than setValue. Property 203 writes come through
     * here, while refresh and the row-less setValue use setValue.
     */
    public void setUpdateValue(DateofAtom wndDate, String strValue)
    {
        String strTextValue = StringLib.removeDateFormat(strValue);
        wndDate.setUpdateValue(strTextValue);
    }

    @Override
    public String getValue() {

        // An all-zero value counts as empty while the default date is in use
        if(m_wndDate != null && ((DateAttrib)getAttrib()).getUseDefaultDate() &&
                (m_wndDate.getValue().matches("[0-9]+") && (Long.parseLong(m_wndDate.getValue()) == 0L))){
            // For example, "00000000" matches the digit pattern and parses to 0, so null is
            // returned, while "20240305" is returned as is. The digit check keeps parseLong from
            // ever seeing non-digit text.
            return null;
        }
        else if(m_wndDate != null){
            return m_wndDate.getValue();
        }

        // With no control yet, builds one from the activity context and wires it like
        // createControl, but without the shadow wrapper or refresh, and keeps it in m_wndDate for
        // later calls. The all-zero rule is not applied on this path.
        m_wndDate = new DateofAtom(m_objDoc.getActivityCtx(), this);

        m_wndDate.setOwnerAtom(this);
        m_wndDate.setLandStyle(getAttrib());
        setEventListener(m_wndDate);

        return m_wndDate.getValue();
    }

    @Override
    public String getDisplayValue()
    {
        // Unlike getValue, returns the stored value even when it is all zeros.
        return m_wndDate.getValue();
    }

    public void doValueChange(int nRow, int nCol)
    {
        // In a scroll atom, the scroll operation runs for row nRow under this atom's variable
        // name; otherwise the document runs this atom's operation. Either one runs before the
        // change script below.
        Scrollable scrAtom = getScrollAtom();

        if (scrAtom != null) {
            scrAtom.doScrollOperation(nRow, getVarName());
        }
        else {
            m_objDoc.executeAtomOperation(this);
        }

        // ON_CHANGED 이벤트 처리: in a scroll atom with the changed row's value
        String strValue = scrAtom != null ? scrAtom.getValue(nRow, getVarName()) : getValue();
        // The changed value is the only script argument. Outside a scroll atom it comes from
        // getValue, which can be null under the all-zero rule.
        if (-1 != m_objDoc.executeScriptAction(
                m_nScrIndex, 98,new String[]{strValue}, true)) {
            m_objDoc.executeScriptAfterAction(
                    m_nScrIndex, 98,new String[]{strValue});
        }
    }

    /**
     * Fires the script event with two arguments, this atom's order number as text and an empty
     * string. The after-action runs only when the first call did not return -1.
     */
    public void nextFocusMove()
    {
        // ON_COMPLETE 이벤트 처리
        if (-1 != m_objDoc.executeScriptAction(
                m_nScrIndex, 64,
                new String[]{String.valueOf(m_nOrder), ""}, true)) {
            m_objDoc.executeScriptAfterAction(
                    m_nScrIndex, 64,
                    new String[]{String.valueOf(m_nOrder), ""});
        }
    }

    @Override
    public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {

        // Each pair of cases sends a short ID and its long ID to the same handler, always passing
        // the long ID, so the handlers switch only on long IDs. Unlisted IDs return 3, and the
        // handlers return 0 for IDs they handle.
        switch (wNameID) {

            case 0:
            case 203:
                return get_DateProperty(203, pvaArgs, pRetVal);

            case 8:
            case 342:
                return get_FieldProperty(342, pvaArgs, pRetVal);

            case 15:
            case 391:
                return get_DateProperty(391, pvaArgs, pRetVal);

            case 38:
            case 347:
                // Read through getProperty, 347 runs the control's click handling rather than
                // returning a value.
                return raw_DateAction(347, pvaArgs, pRetVal);

            case 29:
            case 251:
                return get_AtomProperty(251, pvaArgs, pRetVal);

            case 22:
            case 253:
                return get_GdiProperty(253, pvaArgs, pRetVal);

            case 20:
            case 286:
                return get_GdiProperty(286, pvaArgs, pRetVal);

            case 21:
            case 287:
                return get_GdiProperty(287, pvaArgs, pRetVal);

            case 25:
            case 302:
                return get_RefProperty(302, pvaArgs, pRetVal);

            case 26:
            case 303:
                return get_RefProperty(303, pvaArgs, pRetVal);

            case 27:
            case 304:
                return get_RefProperty(304, pvaArgs, pRetVal);

            case 28:
            case 305:
                return get_RefProperty(305, pvaArgs, pRetVal);

            case 30:
            case 300:
                return get_AtomProperty(300, pvaArgs, pRetVal);

            case 31:
            case 301:
                return get_AtomProperty(301, pvaArgs, pRetVal);

            default:
                return 3;
        }
    }

    @Override
    public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        // Uses the same aliasing as getProperty, but the settable IDs differ: 385, 390, 393, 288
        // and window 272 appear only here, and 342 and 302 only in the getter.
        switch (wNameID) {

            case 0:
            case 203:
                return set_DateProperty(203, pvaArgs, pRetVal);

            case 9:
            case 385:
                return set_DateProperty(385, pvaArgs, pRetVal);

            case 14:
            case 390:
                return set_DateProperty(390, pvaArgs, pRetVal);

            case 15:
            case 391:
                return set_DateProperty(391, pvaArgs, pRetVal);

            case 18:
            case 393:
                return set_DateProperty(393, pvaArgs, pRetVal);

            case 20:
            case 286:
                return set_GdiProperty(286, pvaArgs, pRetVal);

            case 21:
            case 287:
                return set_GdiProperty(287, pvaArgs, pRetVal);

            case 22:
            case 253:
                return set_GdiProperty(253, pvaArgs, pRetVal);

            case 24:
            case 288:
                return set_DateProperty(288, pvaArgs, pRetVal);

            case 26:
            case 303:
                return set_RefProperty(303, pvaArgs, pRetVal);

            case 27:
            case 304:
                return set_RefProperty(304, pvaArgs, pRetVal);

            case 28:
            case 305:
                return set_RefProperty(305, pvaArgs, pRetVal);

            case 29:
            case 251:
                return set_AtomProperty(251, pvaArgs, pRetVal);

            case 30:
            case 300:
                return set_AtomProperty(300, pvaArgs, pRetVal);

            case 31:
            case 301:
                return set_AtomProperty(301, pvaArgs, pRetVal);

            case 39:
            case 272:
                return set_WindowProperty(272, pvaArgs, pRetVal);

            default:
                return 3;
        }
    }

    @Override
    public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue, int nScrollRowIndex) throws PQScriptException {
        // Works on one row's control instead of m_wndDate. Without a scroll atom, nothing is set
        // and 3 is returned.
        Scrollable scrollAtom = getScrollAtom();
        if (scrollAtom != null) {
            Attrib attrib = null;
            DateofAtom wndDate;
            if (scrollAtom instanceof ExtensionScrollAtom) {
                ExtensionScrollAtom scrollExtAtom = (ExtensionScrollAtom) scrollAtom;
                wndDate = (DateofAtom) scrollExtAtom.getAtomView(this,nScrollRowIndex,false);
                // Records the row's view under the variable name (its tag) as having a changed
                // property. A row without a view records nothing.
                scrollExtAtom.addChangedPropertyView(nScrollRowIndex,getVarName(),wndDate);

            }
            else
            {
                // A plain scroll atom may supply an attribute for the row. setAttrib makes it this
                // atom's attribute, so later attribute reads, including those in get_DateProperty,
                // see that row's settings.
                wndDate = (DateofAtom) scrollAtom.getAtomView(this, nScrollRowIndex);
                attrib = scrollAtom.getLookAtomAttrib(this, nScrollRowIndex);
                if (attrib != null) {
                    setAttrib(attrib);
                }
            }


            // The short aliases here differ from the row-less setProperty (36 and 38 instead of 20
            // and 22), so the two switches have to be edited separately. The GDI cases pass the
            // row index, not the fetched view.
            switch (wNameID) {

                case 0:
                case 203:
                    return set_DateProperty(wndDate,203, pvaArgs, pValue);

                case 9:
                case 385:
                    return set_DateProperty(wndDate,385, pvaArgs, pValue);

                case 15:
                case 391:
                    return set_DateProperty(wndDate,391, pvaArgs, pValue);

                case 18:
                case 393:
                    return set_DateProperty(wndDate,393, pvaArgs, pValue);

                case 36:
                case 286:
                    return set_GdiProperty(286,pvaArgs,pValue,nScrollRowIndex);

                case 38:
                case 253:
                    return set_GdiProperty(253,pvaArgs,pValue,nScrollRowIndex);

                default:
                    return 3;
            }
        }
        return 3;
    }

    @Override
    public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue, int nScrollRowIndex) throws PQScriptException {
        // Without a scroll atom, returns 0 and leaves pValue untouched, whereas the row setter
        // returns 3.
        Scrollable scrollAtom = getScrollAtom();
        if ( scrollAtom != null)
        {
            DateofAtom wndDate;
            if (scrollAtom instanceof ExtensionScrollAtom)
            {
                wndDate = (DateofAtom)((ExtensionScrollAtom)scrollAtom).
                        getAtomView(this,nScrollRowIndex,false);
            }
            else
            {
                wndDate = (DateofAtom)scrollAtom.getAtomView(this, nScrollRowIndex);
            }

            switch (wNameID) {

                case 0:
                case 203:
                    return get_DateProperty(wndDate,203, pvaArgs, pValue);

                case 15:
                case 391:
                    return get_DateProperty(wndDate,391, pvaArgs, pValue);

                case 23:
                case 286:
                    // Alias 23 maps to 286, which in this overload reads the row view's visibility
                    // through get_DateProperty instead of the GDI handler.
                    return get_DateProperty(wndDate,286, pvaArgs, pValue);

                default:
                    return 3;
            }
        }
        return 0;
    }

    @Override
    public int action(int wPropID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        // IDs not handled as actions fall through to getProperty, so 347, for example, also works
        // as an action.
        switch(wPropID)
        {
            case 32:
            case 306:
                return raw_MoveAtom(pvaArgs, pRetVal);

            case 34:
            case 344:
                return raw_LandAction(344, pvaArgs, pRetVal);

            case 36:
            case 345:
                return raw_LandAction(345, pvaArgs, pRetVal);

            case 35:
            case 346:
                return raw_ExecDB(pvaArgs, pRetVal);

            case 33:
            case 343:
                return raw_ExecOperate(pvaArgs,pRetVal);

            default:
                return getProperty(wPropID, pvaArgs, pRetVal);
        }
    }

    public int raw_DateAction(Integer nNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        switch (nNameID) {
            case 347:
                // Runs the control's click handling on m_wndDate with the activity context,
                // without the script events that the click listener fires.
                m_wndDate.onClickProc(m_objDoc.getActivityCtx());
                break;

            default:
                return 3;
        }

        return 0;
    }

    public int get_DateProperty(DateofAtom wndDate, Integer nNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        // attrib comes from m_pAttrib, which the row setter may have replaced with a row's
        // attribute.
        DateAttrib attrib = (DateAttrib) m_pAttrib;

        switch (nNameID) {
            case 203:
                // With a second argument of 1200, the displayed text is returned. Any other second
                // argument leaves pRetVal unset but still returns 0. Without a second argument,
                // the stored value is returned, or an empty string for an all-zero value while the
                // default date is in use.
                if (pvaArgs != null && 1 < pvaArgs.length) {
                    if (pvaArgs[1].toInt() == 1200) {
                        pRetVal.setValue(wndDate.getText().toString());
                    }
                }
                else {
                    if (((DateAttrib)getAttrib()).getUseDefaultDate() &&
                            (wndDate.getValue().matches("[0-9]+") && (Long.parseLong(wndDate.getValue()) == 0L))){
                        pRetVal.setValue("");
                    }
                    else{
                        pRetVal.setValue(wndDate.getValue());
                    }
                }

                break;

            case 389:
                pRetVal.setValue(attrib.getHeader());
                break;

            case 322:
                pRetVal.setValue(attrib.getHelper());
                break;

            case 390:
                pRetVal.setValue(attrib.getIsDateValid());
                break;

            case 391:
                GregorianCalendar minDate = attrib.getMinDate();
                Calendar minCal = Calendar.getInstance();
                minCal.setTime(minDate.getTime());
                // Calendar.MONTH is zero-based, hence the +1. 2024-03-05 is reported as
                // "20240305", the form that set 391 reads.
                String minText = String.format("%04d%02d%02d", minCal.get(Calendar.YEAR), minCal.get(Calendar.MONTH) + 1, minCal.get(Calendar.DAY_OF_MONTH));
                GregorianCalendar maxDate = attrib.getMaxDate();
                Calendar maxCal = Calendar.getInstance();
                maxCal.setTime(maxDate.getTime());
                String maxText = String.format("%04d%02d%02d", maxCal.get(Calendar.YEAR), maxCal.get(Calendar.MONTH) + 1, maxCal.get(Calendar.DAY_OF_MONTH));
                // The minimum and maximum are joined by "~", as in "20240101~20241231", which is
                // the text that set 391 parses.
                String strDate = minText.concat("~").concat(maxText);
                pRetVal.setValue(strDate);
                break;

            case 392:
                pRetVal.setValue(attrib.getIsFocusVisible());
                break;

            case 393:
                pRetVal.setValue(attrib.getUseDefaultDate());
                break;

            case 286:
                // The row's own visibility, as the row setter 286 sets it on the row's view.
                pRetVal.setValue(wndDate.getVisibility() == View.VISIBLE);
                break;

            default:
                return 3;
        }
        return 0;
    }

    public int set_DateProperty(Integer nNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        // The row-less forms target m_wndDate by delegating to the row forms.
        return set_DateProperty(m_wndDate,nNameID,pvaArgs,pValue);
    }

    public int get_DateProperty(int nNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        return get_DateProperty(m_wndDate,nNameID, pvaArgs,pValue);
    }

    public int set_DateProperty(DateofAtom wndDate,Integer nNameID, CVariantX[] pvaArgs, CVariantX pValue) {

        switch (nNameID) {
            case 203:
                // Goes through setUpdateValue, not setValue.
                setUpdateValue(wndDate,pValue.toStringX());
                break;

            case 288:
                // Without a second argument, nothing happens and 0 is returned. Only 1133 is
                // accepted, which applies the color with this atom's getValue() as the value
                // argument; any other second argument returns 9.
                if (pvaArgs != null && 1 < pvaArgs.length)
                {
                    int nArgs = pvaArgs[1].toInt();
                    if (1133 == nArgs)
                        wndDate.setValueColor(getValue(),pValue.toInt());
                    else
                        return 9;
                }
                break;

            // Updates both the attribute and the control, then re-initialises the null check and
            // resets the shown value, so toggling the option drops the current date.
            case 393:
                ((DateAttrib)m_pAttrib).setUseDefaultDate(pValue.toBoolean());
                wndDate.setUseDefaultDate(pValue.toBoolean());
                wndDate.initNullCheck();
                wndDate.setValue(StringLib.removeDateFormat(""));
                break;

            case 390:
                ((DateAttrib)m_pAttrib).setDateValid(pValue.toBoolean());
                break;

            case 391:
                // Range given as "yyyyMMdd~yyyyMMdd"
                String strMinMax = pValue.toStringX();
                // Without "~", nothing changes and 0 is returned. Each half needs at least eight
                // characters. In "20240101~20241231", the month parses as 01 - 1 = 0, that is
                // January, because GregorianCalendar months start at 0.
                int nIndex = strMinMax.indexOf("~");
                if (-1 < nIndex){
                    try{
                        String strMinDate = strMinMax.substring(0, nIndex);
                        String strMaxDate = strMinMax.substring(nIndex + 1);

                        String sYear = strMinDate.substring(0, 4);
                        String sMonth = strMinDate.substring(4, 6);
                        String sDay = strMinDate.substring(6, 8);
                        int nYear = Integer.parseInt(sYear);
                        int nMonth = Integer.parseInt(sMonth) - 1;
                        int nDay = Integer.parseInt(sDay);

                        // The minimum is stored before the maximum is parsed, so a malformed
                        // maximum leaves the new minimum paired with the old maximum.
                        GregorianCalendar minCal =
                                new GregorianCalendar(nYear, nMonth, nDay);

                        ((DateAttrib)m_pAttrib).setminDate(minCal);

                        sYear = strMaxDate.substring(0, 4);
                        sMonth = strMaxDate.substring(4, 6);
                        sDay = strMaxDate.substring(6, 8);
                        nYear = Integer.parseInt(sYear);
                        nMonth = Integer.parseInt(sMonth) - 1;
                        nDay = Integer.parseInt(sDay);

                        GregorianCalendar maxCal =
                                new GregorianCalendar(nYear, nMonth, nDay);

                        ((DateAttrib)m_pAttrib).setmaxDate(maxCal);
                    }catch (Exception e){
                        // Parse failures, such as short or non-numeric parts, are only logged, and
                        // the method still returns 0.
                        Log.e("Date", "Failed While Parsing Date");
                    }
                }
                break;

            case 385:
                ((DateAttrib)m_pAttrib).setDateFormat(pValue.toStringX());
                // refresh works on m_wndDate, not on wndDate, and clears its value.
                refresh();
                break;

            default:
                return 3;
        }
        return 0;
    }


    public void drawItemReport(Paint paint, Canvas canvas) {
        // The base drawing always runs; the date text is drawn only for an atom that is not hidden
        // and not in a scroll atom.
        super.drawItem(paint, canvas);
        if (m_pAttrib.isHidden() == true)
            return;

        //Scroll Atom 분지처리
        if (getScrollAtom() != null)
            return;

        Rect scLabRect = GraphicLib.getScaleRect(getRect());
        DateAttrib attrib = (DateAttrib) getAttrib();
        GraphicLib.setFontStyle(paint, attrib.getFont(attrib.getFontKey()));
        int eAlign = attrib.getAlign();
        // Draws the control's shown text rather than getValue, inside the scaled atom rectangle,
        // with the attribute's font and alignment.
        String label = m_wndDate.getText().toString();

        GraphicLib.drawTextRect(paint, canvas, label, scLabRect, eAlign, 1);
    }

    @Override
    public void invalidate() {
        // Repaints only the date control.
        m_wndDate.invalidate();
    }

    @Override
    public void startAnimation(Animation animation) {
        // Animates both the atom itself, through the base class, and the date control.
        super.startAnimation(animation);
        m_wndDate.startAnimation(animation);
    }
}
