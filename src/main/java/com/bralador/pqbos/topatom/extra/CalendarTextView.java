/*
 * Displays one calendar schedule entry as a small single-line TextView whose text and colors come
 * from a CalendarScheduleData. Every constructor stores the data and calls initStyle, which copies
 * the entry's start and end dates into the view and applies its content and colors.
 * initStyletoList can then restyle the view for list display. Only the context-only constructor
 * also puts the entry into the pdatas list.
 */
package com.bralador.pqbos.topatom.extra;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bralador.pqbos.library.GraphicLib;

import java.util.ArrayList;

public class CalendarTextView extends  TextView{

    private  String  m_StartDateTime = "";
    private  String  m_EndDateTime = "";
    /**
     * initStyle does not fill the title and content; they change only through their setters.
     */
    private  String m_strScheduleTitle = "";
    private  String m_strScheduleContent = "";
    private boolean m_IsMultiItem = false;
    /**
     * Starts empty, and only the context-only constructor adds the initial entry. getPdatas
     * returns this list itself, so callers change it directly.
     */
    private ArrayList<CalendarScheduleData> pdatas =  new ArrayList<>();
    private CalendarScheduleData pData;

    public CalendarTextView(Context context, AttributeSet attrs, int defStyleAttr, CalendarScheduleData data) {
        super(context, attrs, defStyleAttr);
        pData = data;
        initStyle();
    }

    public CalendarTextView(Context context, AttributeSet attrs, CalendarScheduleData data) {
        super(context, attrs);
        pData = data;
        initStyle();
    }

    public CalendarTextView(Context context,  CalendarScheduleData data) {
        super(context);
        pData = data;
        initStyle();
        pdatas.add(pData);
    }

    /**
     * pData must be set before this runs, because every value is read from it. The view gets text
     * size 10 in scaled pixels, a single line and centered text, and is brought in front of its
     * siblings.
     */
    public void initStyle(){
        m_StartDateTime = pData.getstrStartDate();
        m_EndDateTime = pData.getEndDate();
        setText(pData.getCalContent());
        setTextColor(pData.getCalForeground());
        setBackgroundColor(pData.getCalBackground());
        setTextSize(10);
        setSingleLine();
        bringToFront();
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }


    /**
     * Replaces the entry's colors with dark grey on transparent, aligns text to the start, and
     * pads the left by 5 times GraphicLib.s_fScale, which gives 10 pixels at scale 2.
     */
    public void initStyletoList(){
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding((int) (5*GraphicLib.s_fScale), 0,0,0);
        setTextSize(10);
        setSingleLine();
        bringToFront();
        setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    }
    public String getStartDateTime() {
        return m_StartDateTime;
    }

    public void setStartDateTime(String m_StartDateTime) {
        this.m_StartDateTime = m_StartDateTime;
    }

    public String getEndDateTime() {
        return m_EndDateTime;
    }

    public void setEndDateTime(String m_EndDateTime) {
        this.m_EndDateTime = m_EndDateTime;
    }

    public String getScheduleTitle() {
        return m_strScheduleTitle;
    }

    public void setScheduleTitle(String m_strScheduleTitle) {
        this.m_strScheduleTitle = m_strScheduleTitle;
    }


    public String getScheduleContent() {
        return m_strScheduleContent;
    }

    public void setM_strScheduleContent(String m_strScheduleContent) {
        this.m_strScheduleContent = m_strScheduleContent;
    }


    public boolean isM_IsMultiItem() {
        return m_IsMultiItem;
    }

    public void setM_IsMultiItem(boolean m_IsMultiItem) {
        this.m_IsMultiItem = m_IsMultiItem;
    }

    public ArrayList<CalendarScheduleData> getPdatas() {
        return pdatas;
    }
}
