/*
 * Shows one month as a grid of day cells inside a frame, with a header holding the title,
 * previous, next and today controls, and draws schedule bars as extra views laid over the grid.
 * initLayout builds the views and reads the display attributes, and setEventListener then wires
 * the clicks, using views that initLayout created. Every move changes the shared month calendar
 * and then calls refreshCalendar; that rebuilds the adapter's days, calls the atom's loadSchedule
 * with the year and 1-based month, and runs DrawCalendarSchedule at the next pre-draw.
 * DrawCalendarSchedule clips each schedule to the shown month, stacks overlapping ones with
 * per-cell counters, splits spans that cross a week into one bar per row, and folds what does not
 * fit into "+N" markers. Schedule edits keep pdatalist and three pending insert, update and delete
 * queues that callers read through getters, and reportDateClick turns cell and schedule taps into
 * script events.
 */
package com.bralador.pqbos.topatom.control;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.ChineseCalendar;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralador.pqandroid.R;
import com.bralador.pqandroid.environment.LocaleManager;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.CalendarAdapter;
import com.bralador.pqbos.topatom.CalendarAtom;
import com.bralador.pqbos.topatom.CalendarAttrib;
import com.bralador.pqbos.topatom.extra.CalendarScheduleData;
import com.bralador.pqbos.topatom.extra.CalendarTextView;
import com.bralador.pqbos.topatom.extra.HolidayManager;
import com.bralador.pqcore.define.EVS_TYPE;
import com.bralador.pqcore.topapp.gdi.ObjectFont;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarofAtom extends FrameLayout implements TouchControl, ShapeControl {

    /**
     * Grid adapter built in initLayout from month. The click handler and the refresh methods call
     * its refreshDays and notifyDataSetChanged, and every cell date used here comes from its
     * static dayString list.
     */
    public CalendarAdapter adapter;
    /**
     * Independent copy of month taken once in initLayout; later moves of month do not change it.
     */
    public Calendar itemmonth;
    /**
     * The displayed month. Navigation changes this one object in place, and refreshCalendar, the
     * loadSchedule call, the title and DrawCalendarSchedule's clipping all read it, so it must be
     * moved before a refresh.
     */
    public Calendar month;
    public Handler handler;
    public ArrayList<String> items;
    /**
     * Keyed by the string of the adapter item at a cell position. When a previously selected cell
     * is restored, element 1 of its list is used as that cell's background color.
     * getRunModeFlagMap exposes the live map.
     */
    public Map<String, ArrayList<Integer>> RunModeFlagMap = new HashMap<>();
    CalendarAttrib m_objAttr;
    View view = null;
    Context mContext;
    CalendarAtom m_objAtom;
    /**
     * Grid position of the highlighted cell, or -1 before the first click; used to take the
     * highlight and the lunar label off that cell again.
     */
    private int previousSelectedPosition = -1;
    private GridView gridview;
    /**
     * One label view is reused for every selection. Because a view can have only one parent, it is
     * removed from the old cell before being added to the tapped one.
     */
    private TextView lunarDate;
    /**
     * Schedules of the shown month, looked up by title with the first match winning.
     * refreshCalendar empties it, and DrawCalendarSchedule merges holidays into it, sorts it and
     * reverses it in place.
     */
    private ArrayList<CalendarScheduleData> pdatalist = new ArrayList<>();
    /**
     * Pending new schedules, added by addCalendarScheduleData and dropped again by
     * deleteCalendarScheduleData. It holds the same objects as pdatalist, so a later edit by title
     * also changes the queued entry.
     */
    private ArrayList<CalendarScheduleData> m_CalendarScheduleInsertList = new ArrayList<CalendarScheduleData>();
    /**
     * Pending edits, only for schedules marked as loaded from the database, each held at most
     * once.
     */
    private ArrayList<CalendarScheduleData> m_CalendarScheduleUpDateList = new ArrayList<CalendarScheduleData>();
    /**
     * Pending removals, only for schedules marked as loaded from the database.
     */
    private ArrayList<CalendarScheduleData> m_CalendarScheduleDeleteList = new ArrayList<CalendarScheduleData>();
    /**
     * Every overlay view handed out for schedules in the current draw, so remove_ScheduleView can
     * take them all off this frame before the next draw.
     */
    private ArrayList<TextView> m_CalendarDrawList = new ArrayList<TextView>();

    /**
     * One overflow marker per cell date for the current draw. A later schedule that does not fit
     * on that date is appended to the marker instead of getting a new view. Cleared at the start
     * of each draw.
     */
    private HashMap<String, CalendarTextView> m_adderData = new HashMap<String, CalendarTextView>();

    /**
     * Per grid position, how many schedule rows are already taken on that day in the current draw.
     * Sized to the cell count and zeroed at each draw.
     */
    private int[] checker;
    /**
     * Per grid position, the row at which an overflow marker on that day is placed, derived from
     * checker while bars are stacked.
     */
    private int[] prevchecker;

    /**
     * Set on ACTION_DOWN on a schedule view and cleared once reportDateClick has reported that
     * schedule. While it is set, the next date report goes out as a schedule click.
     */
    private boolean hasTouchedSchedule = false;
    CalendarScheduleData selectedData = null;
    CalendarTextView selectedTextView = null;

    /**
     * Dates bound to the touched schedule view. For bars drawn in DrawCalendarSchedule they are
     * the dates clipped to the shown month, not the schedule's own dates.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Last clicked cell date in the adapter's yyyy-MM-dd form, or empty before any click.
     */
    private String selectedDate = "";

    /**
     * Stores only the context and the atom. The views, the adapter and month exist after
     * initLayout.
     */
    public CalendarofAtom(Context context, CalendarAtom pAtom) {
        super(context);
        this.mContext = context;
        this.m_objAtom = pAtom;
    }

    /**
     * Must run before setEventListener and before any refresh, because it creates view, gridview,
     * adapter, month and lunarDate, which the other methods dereference.
     */
    public void initLayout() {
        m_objAttr = (CalendarAttrib)m_objAtom.getAttrib();

        LayoutInflater inflater = (LayoutInflater) m_objAtom.getDocument().getActivityCtx()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent. It becomes this frame's first child at the end of the method,
        // and schedule overlays are later added beside it in the same frame.
        view = inflater.inflate(R.layout.calendar_layout, null);

        // From here on, the document context replaces the constructor's context for the adapter,
        // the locale checks and the lunar label.
        mContext = m_objAtom.getDocument().getContext();

        // Start type 0 shows the current month. Any other type parses the attribute as yyyyMM, so
        // "202403" gives 1 March 2024, and an unparsable value also falls back to now.
        if (m_objAttr.getnDisplayStartDateType() == 0) {
            month = Calendar.getInstance();
        } else {
            String strCurrentDate = m_objAttr.getstrStartDate();

            SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.KOREA);

            try {
                Date date = format.parse(strCurrentDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                month = calendar;
            } catch (ParseException e) {
                month = Calendar.getInstance();
            }
        }

        itemmonth = (Calendar) month.clone();

        gridview = (GridView) view.findViewById(R.id.gridview);
        items = new ArrayList<String>();
        // The cast needs month to be a GregorianCalendar instance at run time.
        adapter = new CalendarAdapter(mContext, (GregorianCalendar) month, gridview, m_objAttr, this);

        //Draw Day Border Thickness
        if (m_objAttr.isDisplayDayBorderThickness()) {
            // Both branches give the grid one scale unit of left and bottom padding and a
            // transparent background, so the border flag changes nothing on the grid view itself.
            gridview.setPadding((int) GraphicLib.s_fScale, 0, 0, (int) GraphicLib.s_fScale);

            gridview.setBackgroundColor(Color.TRANSPARENT);
        } else {
            gridview.setBackgroundColor(Color.TRANSPARENT);

            gridview.setPadding((int) GraphicLib.s_fScale, 0, 0, (int) GraphicLib.s_fScale);
        }

        gridview.setVerticalScrollBarEnabled(false);

        gridview.setAdapter(adapter);

        // Created once here and moved between cells by the grid click handler.
        lunarDate = new TextView(mContext);

        TextView todayText = (TextView) view.findViewById(R.id.todaydatetext);
        RelativeLayout todayDate = (RelativeLayout) view.findViewById(R.id.todaydate);
        TextView title = (TextView) view.findViewById(R.id.title);
        RelativeLayout nextButton = (RelativeLayout) view.findViewById(R.id.next);
        RelativeLayout prevButton = (RelativeLayout) view.findViewById(R.id.previous);

        // The header title follows the locale: the Korean and Japanese patterns add a year marker
        // after the year, and other locales show the year and then the full month name.
        if (LocaleManager.getInstance(mContext).isKorean()) {
            title.setText(DateFormat.format("yyyy년 MMMM", month));
        } else if (LocaleManager.getInstance(mContext).isJapaness()) {
            title.setText(DateFormat.format("yyyy年 MMMM", month));
        } else {
            title.setText(DateFormat.format("yyyy MMMM", month));
        }

        // Shows today's day of month, whatever month is displayed.
        int date = Calendar.getInstance().get(Calendar.DATE);
        todayText.setText(String.valueOf(date));

        /********************************
         * Change Title Font
         ************************************/
        ObjectFont objFont = m_objAttr.getFont(m_objAttr.getDateTimeGridFontKey());

        if (objFont != null)
            GraphicLib.setSMFontStyle(title, objFont.getFont());

        // measure(0, 0) uses unspecified specs, so this is the button's natural height. The
        // division is integral and happens before scaling: a height of 60 with scale 2 gives 3 * 2
        // = 6 pixels, and any height under 20 gives 0.
        nextButton.measure(0, 0);
        int iDefaultPadding = (int) ((nextButton.getMeasuredHeight() / 20) * GraphicLib.s_fScale);

        todayDate.setPadding(iDefaultPadding, iDefaultPadding, iDefaultPadding, iDefaultPadding);
        nextButton.setPadding(iDefaultPadding, iDefaultPadding, iDefaultPadding, iDefaultPadding);
        prevButton.setPadding(iDefaultPadding, iDefaultPadding, iDefaultPadding, iDefaultPadding);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();

        // Set Date Time Grid Content Align
        int iDateTimeContentAlign = m_objAttr.getDateTimeGridContentAlign();
        // Value 16 puts the title right after the previous button and pins that button to the
        // start. Value 64 puts the title right before the next button, pins next to the end and
        // moves the today box to the start. Any other value only adds vertical centering to the
        // rules already in the layout.
        switch (iDateTimeContentAlign) {
            case 16:
                layoutParams.addRule(RelativeLayout.END_OF, R.id.previous);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);

                title.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams prevButtonParams = (RelativeLayout.LayoutParams) prevButton.getLayoutParams();

                prevButtonParams.removeRule(RelativeLayout.START_OF);
                prevButtonParams.addRule(RelativeLayout.ALIGN_PARENT_START);

                prevButtonParams.width = prevButton.getLayoutParams().width;
                prevButton.setLayoutParams(prevButtonParams);
                break;
            case 64:
                layoutParams.addRule(RelativeLayout.START_OF, R.id.next); //Left 이동
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);

                title.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams nextButtonParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();

                nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                nextButtonParams.removeRule(RelativeLayout.END_OF);

                nextButtonParams.width = nextButton.getLayoutParams().width;
                nextButton.setLayoutParams(nextButtonParams);

                RelativeLayout.LayoutParams todayDateParams = (RelativeLayout.LayoutParams) todayDate.getLayoutParams();

                todayDateParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                todayDateParams.removeRule(RelativeLayout.ALIGN_PARENT_END);

                todayDate.setLayoutParams(todayDateParams);
                break;
            default:
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                title.setLayoutParams(layoutParams);
                break;
        }

        // Opens a date picker seeded with the displayed year, month and day. The chosen date goes
        // to move_Month, so the page jumps to the picked month.
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener callbackMethod = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        // The picker's month is zero-based, and both parts are zero-padded: year
                        // 2024, month 2, day 5 becomes "2024-03-05", the exact form move_Month
                        // parses.
                        String strMonth = String.valueOf(month + 1);
                        String strDate = String.valueOf(dayOfMonth);

                        if (strMonth.length() == 1)
                            strMonth = "0" + strMonth;

                        if (strDate.length() == 1)
                            strDate = "0" + strDate;

                        move_Month(year + "-" + strMonth + "-" + strDate);
                    }
                };

                // From API 28 on, the dialog is built with the holo light theme; older versions
                // use the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DatePickerDialog dpd = new DatePickerDialog(m_objAtom.getActivityContext(), AlertDialog.THEME_HOLO_LIGHT, callbackMethod, month.get(Calendar.YEAR), month.get(Calendar.MONTH), month.get(Calendar.DATE));
                    dpd.show();
                }
                else {
                    DatePickerDialog dpd = new DatePickerDialog(m_objAtom.getActivityContext(), callbackMethod, month.get(Calendar.YEAR), month.get(Calendar.MONTH), month.get(Calendar.DATE));
                    dpd.show();
                }
            }
        });

        /********************************
         * Change Day Week Grid Font
         ************************************/
        objFont = m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey());

        // Day Week Grid 그리기
        for (int nDayofWeek = 0; nDayofWeek < 7; nDayofWeek++) {
            // Index 0 to 6 maps to the layout's Sunday-to-Saturday views. The Korean locale keeps
            // the layout's own texts, while Japanese and all other locales set their labels here.
            TextView dayoftheweek = null;

            // The font key read just above also supplies the text colors in the Monday-first mode
            // below.
            if (LocaleManager.getInstance(mContext).isKorean()) {
                switch (nDayofWeek) {
                    case 0:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_sun);
                        break;
                    case 1:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_mon);
                        break;
                    case 2:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_tue);
                        break;
                    case 3:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_wed);
                        break;
                    case 4:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_thu);
                        break;
                    case 5:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_fri);
                        break;
                    case 6:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_sat);
                        break;
                }
            } else if (LocaleManager.getInstance(mContext).isJapaness()) {
                switch (nDayofWeek) {
                    case 0:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_sun);
                        dayoftheweek.setText("日");
                        break;
                    case 1:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_mon);
                        dayoftheweek.setText("月");
                        break;
                    case 2:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_tue);
                        dayoftheweek.setText("火");
                        break;
                    case 3:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_wed);
                        dayoftheweek.setText("水");
                        break;
                    case 4:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_thu);
                        dayoftheweek.setText("木");
                        break;
                    case 5:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_fri);
                        dayoftheweek.setText("金");
                        break;
                    case 6:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_sat);
                        dayoftheweek.setText("土");
                        break;
                }
            } else {
                switch (nDayofWeek) {
                    case 0:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_sun);
                        dayoftheweek.setText("SUN");
                        break;
                    case 1:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_mon);
                        dayoftheweek.setText("MON");
                        break;
                    case 2:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_tue);
                        dayoftheweek.setText("TUE");
                        break;
                    case 3:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_wed);
                        dayoftheweek.setText("WED");
                        break;
                    case 4:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_thu);
                        dayoftheweek.setText("THU");
                        break;
                    case 5:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_fri);
                        dayoftheweek.setText("FRI");
                        break;
                    case 6:
                        dayoftheweek = (TextView) view.findViewById(R.id.calendar_sat);
                        dayoftheweek.setText("SAT");
                        break;
                }
            }

            // With no font for the day-week key, the header cells keep the layout's style.
            if (objFont != null)
                GraphicLib.setSMFontStyle(dayoftheweek, objFont.getFont());

            // 월 - 화 - ... - 일
            if (m_objAttr.getDisplayDayWeekType() == 1) {
                if (LocaleManager.getInstance(mContext).isKorean()) {
                    switch (nDayofWeek) {
                        case 0:
                            dayoftheweek.setText("월");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 1:
                            dayoftheweek.setText("화");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 2:
                            dayoftheweek.setText("수");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 3:
                            dayoftheweek.setText("목");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 4:
                            dayoftheweek.setText("금");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 5:
                            dayoftheweek.setText("토");
                            dayoftheweek.setTextColor(Color.BLUE);
                            break;
                        case 6:
                            dayoftheweek.setText("일");
                            dayoftheweek.setTextColor(Color.RED);
                            break;
                    }
                } else if (LocaleManager.getInstance(mContext).isJapaness()) {
                    switch (nDayofWeek) {
                        case 0:
                            dayoftheweek.setText("月");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 1:
                            dayoftheweek.setText("火");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 2:
                            dayoftheweek.setText("水");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 3:
                            dayoftheweek.setText("木");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 4:
                            dayoftheweek.setText("金");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 5:
                            dayoftheweek.setText("土");
                            dayoftheweek.setTextColor(Color.BLUE);
                            break;
                        case 6:
                            dayoftheweek.setText("日");
                            dayoftheweek.setTextColor(Color.RED);
                            break;
                    }
                } else {
                    switch (nDayofWeek) {
                        case 0:
                            dayoftheweek.setText("MON");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 1:
                            dayoftheweek.setText("TUE");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 2:
                            dayoftheweek.setText("WED");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 3:
                            dayoftheweek.setText("THU");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 4:
                            dayoftheweek.setText("FRI");
                            dayoftheweek.setTextColor(m_objAttr.getFont(m_objAttr.getDayWeekGridFontKey()).getColor().getRGB());
                            break;
                        case 5:
                            dayoftheweek.setText("SAT");
                            dayoftheweek.setTextColor(Color.BLUE);
                            break;
                        case 6:
                            dayoftheweek.setText("SUN");
                            dayoftheweek.setTextColor(Color.RED);
                            break;
                    }
                }
            }

            //Day Week Grid Content Align
            int iAlignType = m_objAttr.getDayWeekGridContentAlign();
            // 16 aligns header text to the start, 64 to the end, and any other value centers it.
            switch (iAlignType) {
                case 16:
                    dayoftheweek.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                    break;
                case 64:
                    dayoftheweek.setTextAlignment(TEXT_ALIGNMENT_TEXT_END);
                    break;
                default:
                    dayoftheweek.setTextAlignment(TEXT_ALIGNMENT_CENTER);
                    break;
            }
        }

        // Set Background
        GradientDrawable drawable = new GradientDrawable();

        // A fill color and a 2-pixel border are added only when their flags are set. With neither
        // flag set, the frame keeps the background it already has.
        if (m_objAttr.isBrushFill()) {
            drawable.setColor(m_objAttr.getBrush(m_objAttr.getBrushKey()).getColor().getRGB());
        }

        if (m_objAttr.isPenFill()) {
            drawable.setStroke(2, m_objAttr.getPen(m_objAttr.getPenKey()).getColor().getRGB());
        }

        if (m_objAttr.isBrushFill() || m_objAttr.isPenFill()) {
            setBackground(drawable);
        }

        // Returning true for ACTION_MOVE consumes drags so the grid does not scroll. Child indexes
        // then stay equal to adapter positions, which the getChildAt lookups in this class use.
        // Other actions return false, so taps still reach the item click listener.
        gridview.setOnTouchListener(new GridView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                else
                    return false;
            }
        });

        this.addView(view);
    }

    /**
     * Needs initLayout first, since it reads the inflated view and gridview. The today, previous
     * and next controls each move month and redraw, and the grid click highlights a cell and
     * reports its date.
     */
    public void setEventListener() {
        //TodayDate를 눌렀을 경우 현재 달의 일자로 이동
        RelativeLayout todayDate = (RelativeLayout) view.findViewById(R.id.todaydate);
        // Any month is left for the current one; the day of the month is kept in the target date.
        todayDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Today is formatted as yyyy-MM-dd because move_Month parses exactly that form.
                Calendar today = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

                String strCurrentDate = sdf.format(today.getTime());

                move_Month(strCurrentDate);
            }
        });

        // Button 클릭 - 이전 달
        RelativeLayout previous = (RelativeLayout) view.findViewById(R.id.previous);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // month must move before refreshCalendar, which reads it for the days, the loaded
                // schedules and the title. The next button uses the same order.
                setPreviousMonth();
                refreshCalendar();
            }
        });

        // Button 클릭 - 다음 달
        RelativeLayout next = (RelativeLayout) view.findViewById(R.id.next);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
            }
        });

        // Calendar Day Grid 클릭
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The tapped cell gets the lunar label and the highlight. The previously selected cell
            // goes back to its mode color or plain background, and the tap is then reported
            // through reportDateClick.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String selectedGridDate;
                String lunarDateStr;

                try {
                    ((CalendarAdapter) parent.getAdapter()).setSelected(v);

                    //선택된 날짜 위치 확인 및 Scroll 변경
                    selectedGridDate = CalendarAdapter.dayString.get(position);
                    // Cell dates come as yyyy-MM-dd strings indexed by grid position; the third
                    // part is the day of the month.
                    String[] separatedTime = selectedGridDate.split("-");
                    String gridvalueString = separatedTime[2].replaceFirst("^0*", "");//taking last part of date. ie; 2 from 2012-12-02.
                    int gridValue = Integer.parseInt(gridvalueString);

                    //음력 날짜 변환
                    lunarDateStr = convertSolarToLunar(selectedGridDate);

                    // The lunar text is computed before any page turn, so it belongs to the tapped
                    // date. A day above 10 in the first 8 cells, or below 7 after position 28, is
                    // treated as an adjacent month: position 2 showing 28 moves back one month,
                    // and position 33 showing 3 moves forward.
                    if ((gridValue > 10) && (position < 8)) {
                        //이전 달(1월~다음달 위젯 상단의 마지막날까지 Grey색상으로 표현)
                        setPreviousMonth();
                        refreshCalendar();
                    } else if ((gridValue < 7) && (position > 28)) {
                        //다음 달(다음달 위젯 하단의 첫째날부터 Grey색상으로 표현)
                        setNextMonth();
                        refreshCalendar();
                    }

                    //현재 그리드의 배경색과 테두리 값을 변경함.
                    GradientDrawable dd = new GradientDrawable();

                    // The same 1-pixel stroke, in the day border color or transparent, is used for
                    // the cell being restored.
                    if (m_objAttr.isDisplayDayBorderThickness()) {
                        dd.setStroke(1, m_objAttr.getDayBorderBrushColor());
                    } else {
                        dd.setStroke(1, Color.TRANSPARENT);
                    }

                    //이전 Item의 배경변경
                    if (previousSelectedPosition != -1 && gridview.getChildCount() > previousSelectedPosition) {
                        // getChildAt counts visible children, which match adapter positions while
                        // the grid is unscrolled. The count check skips a stored position that is
                        // out of range for the current page.
                        View previousView = gridview.getChildAt(previousSelectedPosition);
                        String strPrevDate = String.valueOf(adapter.getItem(previousSelectedPosition));

                        // The shared lunar label is taken off the old cell before it is added to
                        // the tapped one further down.
                        if (((ViewGroup) previousView).indexOfChild(lunarDate) != -1) {
                            ((ViewGroup) previousView).removeView(lunarDate);
                        }

                        // With brush fill, the old cell gets its mode color if the map has an
                        // entry for its date, and opaque white otherwise. Without brush fill, the
                        // fallback is transparent white, so the frame's own background shows
                        // through.
                        if (m_objAttr.isBrushFill()) {
                            try {
                                if (RunModeFlagMap.size() > 0 && !strPrevDate.isEmpty()) {
                                    if (RunModeFlagMap.get(strPrevDate) != null) {
                                        // Element 1 of the mode entry is the color. A shorter list
                                        // throws, and the catch below logs it while the click goes
                                        // on to highlight the new cell.
                                        int nFlagColor = RunModeFlagMap.get(strPrevDate).get(1);

                                        dd.setColor(nFlagColor);
                                        previousView.setBackground(dd);

                                    } else {
                                        //해당월의 캘린더의 것이 아닌 Grey사이즈 캘린더는 기본색상으로 변경함.
                                        dd.setColor(Color.WHITE);
                                        previousView.setBackground(dd);
                                    }
                                } else {
                                    //Mode가 없는 경우 기본색상으로 변경함.
                                    dd.setColor(Color.WHITE); // Position Init
                                    previousView.setBackground(dd);
                                }
                            } catch (Exception e) {
                                Log.e("Calendar", "NullPointerException on first View previousPos");
                            }
                        } else {
                            // Alpha of TRANSPARENT is 0, so the argb fallbacks in this branch give
                            // white with alpha 0, fully see-through.
                            try {
                                if (RunModeFlagMap.size() > 0 && !strPrevDate.isEmpty()) {
                                    if (RunModeFlagMap.get(strPrevDate) != null) {
                                        int nFlagColor = RunModeFlagMap.get(strPrevDate).get(1);

                                        dd.setColor(nFlagColor);
                                        previousView.setBackground(dd);

                                    } else {
                                        //해당월의 캘린더의 것이 아닌 Grey사이즈 캘린더는 기본색상으로 변경함.
                                        dd.setColor(Color
                                                .argb(Color.alpha(Color.TRANSPARENT),
                                                        Color.red(Color.WHITE),
                                                        Color.green(Color.WHITE),
                                                        Color.blue(Color.WHITE)));
                                        previousView.setBackground(dd);
                                    }
                                } else {
                                    //Mode가 없는 경우 투명한 기본색상으로 변경함.
                                    dd.setColor(Color
                                            .argb(Color.alpha(Color.TRANSPARENT),
                                                    Color.red(Color.WHITE),
                                                    Color.green(Color.WHITE),
                                                    Color.blue(Color.WHITE))); // Position Init
                                    previousView.setBackground(dd);
                                }
                            } catch (Exception e) {
                                Log.e("Calendar", "NullPointerException on first View previousPos");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure before the highlight ends the click with no highlight and no
                    // report; the previous position also stays as it was.
                    Log.e("CalendarItemSelect", "Error in Click item position");
                    return;
                }

                //현재 클릭한 그리드의 색상과 테두리 값이 v을 눌렀을 때로만 Redraw함.
                try {
                    GradientDrawable dd = new GradientDrawable();

                    // setTextSize with one argument takes scaled pixels, so with scale 2 the label
                    // is size 6.
                    lunarDate.setText(lunarDateStr);
                    lunarDate.setTextSize(3 * GraphicLib.s_fScale);
                    lunarDate.setTextColor(Color.DKGRAY);

                    int iPadding = (int) (3 * GraphicLib.s_fScale);

                    RelativeLayout.LayoutParams lunarDate_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Unless the day content alignment is 64, the label sits at the cell's top end
                    // with top and end margins; with 64 it moves to the top start.
                    if (m_objAttr.getDayGridContentAlign() != 64) {
                        lunarDate_param.setMargins(0, iPadding, iPadding, 0);
                        lunarDate_param.addRule(RelativeLayout.ALIGN_PARENT_END);
                        lunarDate_param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    } else {
                        lunarDate_param.setMargins(iPadding, 0, iPadding, 0);
                        lunarDate_param.addRule(RelativeLayout.ALIGN_PARENT_START);
                        lunarDate_param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    }

                    ((ViewGroup) v).addView(lunarDate, lunarDate_param);

                    if (m_objAttr.isDisplayDayBorderThickness()) {
                        dd.setStroke(1, m_objAttr.getDayBorderBrushColor());
                    } else {
                        dd.setStroke(1, Color.TRANSPARENT);
                    }

                    // The highlight is opaque light gray with brush fill, and light gray at alpha
                    // 125 of 255, about half transparent, otherwise.
                    if (m_objAttr.isBrushFill()) {
                        dd.setColor(Color.LTGRAY);
                    } else {
                        dd.setColor(Color.argb(125,
                                Color.red(Color.LTGRAY),
                                Color.green(Color.LTGRAY),
                                Color.blue(Color.LTGRAY)));
                    }

                    v.setBackground(dd);

                    // Saved so the next click or refresh can restore this cell and remove its
                    // label.
                    previousSelectedPosition = position;
                    ((CalendarAdapter) parent.getAdapter()).setSelected(v);

                    // Stored in dashed form for getSelectedDate; reportDateClick strips the dashes
                    // itself.
                    selectedDate = selectedGridDate;

                    reportDateClick(selectedGridDate);
                } catch (Exception e) {
                    Log.e("CalendarItemSelect", "Error in Click item position");
                    return;
                }
            }
        });
    }

    /**
     * December rolls to January of the next year with the day set to 1. Other months keep their
     * day of month, cut to the new month's last day (January 31 turns to February 28 or 29).
     */
    public void setNextMonth() {
        // month is changed in place, and nothing is redrawn here: callers run refreshCalendar
        // afterwards.
        if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
            month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
        } else {
            month.add(Calendar.MONTH, 1);
        }
    }

    /**
     * January rolls back to December of the previous year with the day set to 1. Other months
     * keep their day of month, cut to the new month's last day.
     */
    public void setPreviousMonth() {
        // Example: 2024-01-15 gives 2023-12-01 through the first branch, and 2024-03-31 gives
        // 2024-02-29 through add.
        if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
            month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
        } else {
            month.add(Calendar.MONTH, -1);
        }
    }

    /**
     * Sends one script event per call: a schedule click if a schedule view was touched since the
     * last report, and a plain date click otherwise. In both cases the date travels without
     * dashes, so "2024-03-05" becomes "20240305".
     */
    protected void reportDateClick(String strDate) {
        if (hasTouchedSchedule) {
            // Six slots: event code, titles, start dates, end dates, contents and the clicked
            // date.
            String[] str = {"5", "", "", "", "", ""};

            // A view holding one schedule reports that schedule with the dates bound at touch
            // time. For a drawn bar, these are its month-clipped dates.
            if (selectedTextView.getPdatas().size() == 1) {
                str[0] = "5";
                str[1] = selectedData.getCalTitle();
                str[2] = startDate.replace("-", "");
                str[3] = endDate.replace("-", "");
                str[4] = selectedData.getCalContent();
                str[5] = strDate.replace("-", "");
            } else {
                // A marker holding several schedules reports each schedule's own dates and texts
                // joined with "$$". The substring then drops the last separator: titles A and B
                // give "A$$B$$" and then "A$$B".
                str[0] = "5";
                str[1] = "";
                str[2] = "";
                str[3] = "";
                str[4] = "";

                for (CalendarScheduleData data : selectedTextView.getPdatas()) {
                    str[1] += data.getCalTitle() + "$$";
                    str[2] += data.getstrStartDate().replace("-", "") + "$$";
                    str[3] += data.getEndDate().replace("-", "") + "$$";
                    str[4] += data.getCalContent() + "$$";
                }

                str[5] = strDate.replace("-", "");
                str[1] = str[1].substring(0, str[1].length() - 2);
                str[2] = str[2].substring(0, str[2].length() - 2);
                str[3] = str[3].substring(0, str[3].length() - 2);
                str[4] = str[4].substring(0, str[4].length() - 2);
            }

            // The after-action runs only when executeScriptAction does not return -1.
            if (-1 != m_objAtom.getDocument().executeScriptAction(m_objAtom.getScriptIndex(), EVS_TYPE.EVS_A_SCHEDULE_CLICK, str, true)) {
                m_objAtom.getDocument().executeScriptAfterAction(m_objAtom.getScriptIndex(), EVS_TYPE.EVS_A_SCHEDULE_CLICK, str);
            }

            // The touch state is cleared so the next tap on a bare cell is reported as a date
            // click.
            selectedData = null;
            startDate = "";
            endDate = "";
            hasTouchedSchedule = false;
            selectedTextView = null;
        } else {
            // 일정이 아닌 날짜를 클릭한 경우
            String[] str = {"1", strDate.replace("-", "")};

            // Code "1" and the dashless date go out with event 53 instead of the schedule-click
            // event; the after-action again depends on a result other than -1.
            if (-1 != m_objAtom.getDocument().executeScriptAction(m_objAtom.getScriptIndex(), 53, str, true)) {
                m_objAtom.getDocument().executeScriptAfterAction(m_objAtom.getScriptIndex(), 53, str);
            }
        }
    }

    /**
     * Takes the lunar label off the selected cell and rebuilds the days only. Unlike
     * refreshCalendar, it keeps the overlays, the title and the schedule list. move_Month calls it
     * after each year step.
     */
    public void yearRefreshCalendar() {
        if (previousSelectedPosition != -1 && gridview.getChildAt(previousSelectedPosition) != null && lunarDate != null) {
            if (((ViewGroup) gridview.getChildAt(previousSelectedPosition)).indexOfChild(lunarDate) != -1) {
                ((ViewGroup) gridview.getChildAt(previousSelectedPosition)).removeView(lunarDate);
            }
        }

        adapter.refreshDays();
        adapter.notifyDataSetChanged();
    }

    /**
     * Order matters. The label and overlays are removed and the schedule list emptied before the
     * days are rebuilt. A posted task then calls loadSchedule and sets the title, and schedules
     * are drawn only at the next pre-draw, once the cells have their new positions.
     */
    public void refreshCalendar() {
        // 기존에 있는 Child가 있을 경우 제거함.
        if (previousSelectedPosition != -1 && gridview.getChildAt(previousSelectedPosition) != null && lunarDate != null) {
            if (((ViewGroup) gridview.getChildAt(previousSelectedPosition)).indexOfChild(lunarDate) != -1) {
                ((ViewGroup) gridview.getChildAt(previousSelectedPosition)).removeView(lunarDate);
            }
        }

        remove_ScheduleView();

        // Emptied and replaced before the new page is built, so schedules of the old month are not
        // drawn on it.
        pdatalist.clear();
        pdatalist = new ArrayList<CalendarScheduleData>();

        final TextView title = (TextView) view.findViewById(R.id.title);
        adapter.refreshDays();
        adapter.notifyDataSetChanged();

        // A Handler made without a looper argument binds to the calling thread's looper, so this
        // must run on a thread that has one, such as the UI thread. The public handler field is
        // not used here.
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Calendar.MONTH is zero-based, so March is passed as 3.
                m_objAtom.loadSchedule(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);

                if (LocaleManager.getInstance(mContext).isKorean()) {
                    title.setText(DateFormat.format("yyyy년 MMMM", month));
                } else if (LocaleManager.getInstance(mContext).isJapaness()) {
                    title.setText(DateFormat.format("yyyy年 MMMM", month));
                } else {
                    title.setText(DateFormat.format("yyyy MMMM", month));
                }

                //Calendar Refresh 이벤트를 걸어서 일정 화면처리를 해주기 위함
                gridview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // A one-shot pre-draw listener: it removes itself first, so
                        // DrawCalendarSchedule runs once per refresh, after layout, when cell
                        // bounds hold the new page.
                        gridview.getViewTreeObserver().removeOnPreDrawListener(this);

                        //일정화면처리
                        DrawCalendarSchedule();

                        // Returning true lets the pending frame draw.
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Removes every recorded overlay from this frame and starts a new record list; with nothing
     * recorded it returns at once. m_adderData is not touched here and is reset by the next draw.
     */
    public void remove_ScheduleView() {
        if (m_CalendarDrawList == null || m_CalendarDrawList.size() == 0)
            return;

        // Calendar의 Schedule View를 삭제시킴
        for (View view : m_CalendarDrawList) {
            removeView(view);
        }

        m_CalendarDrawList.clear();

        m_CalendarDrawList = new ArrayList<TextView>();
    }

    // Move the calendar to the month of the given date (yyyy-MM-dd)
    public void move_Month(String strNewDate) {
        // The target date must be "yyyy-MM-dd". Any parse failure moves the calendar to the
        // current moment with no further shift.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

        // nMonth is not changed below, so the final block adds 0 months.
        int nMonth = 0;
        int nPreMonth = 0;

        // Set only when a backward move meets December in the year loop.
        boolean bYearShift = false;

        try {
            Date date = format.parse(strNewDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Example: showing 2024-12 and moving to 2023-05 gives nYearDiff -1.
            int nYearDiff = calendar.get(Calendar.YEAR) - month.get(Calendar.YEAR);

            // Total months to move; for that example -12 + (4 - 11) = -19.
            nPreMonth = (nYearDiff * 12) + (calendar.get(Calendar.MONTH) - month.get(Calendar.MONTH));

            // Whole years are taken one step per loop pass, with yearRefreshCalendar after each
            // step.
            if (nYearDiff != 0) {
                int nNextYearDirection = (nYearDiff < 0) ? -1 : 1;

                for (int k = 0; k < Math.abs(nYearDiff); k++) {
                    // From December, a step sets the month index to 12, which a lenient Calendar
                    // rolls into January of the next year, and the distance shrinks by one. Moving
                    // backward, k-- repeats the pass, so a full twelve-month step still follows:
                    // in the example, 2024-12 becomes 2025-01 with -20 left, then 2024-01 with -8.
                    if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
                        month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
                        nPreMonth--;

                        if (nNextYearDirection < 0) {
                            k--;
                            bYearShift = true;
                        }
                    } else {
                        // Whole years are applied one at a time as twelve-month moves, and the
                        // distance shrinks by 12 each time. For example, 2023-11 → 2024-11 leaves
                        // -9, and the final step below lands on 2024-02.
                        month.add(Calendar.MONTH, nNextYearDirection * 12);

                        // The remaining distance moves 12 toward zero. In the backward example -20
                        // becomes -8, and from 2023-11 to 2024-11 it goes from 12 to 0.
                        if (nPreMonth < 0)
                            nPreMonth += 12;
                        else
                            nPreMonth -= 12;
                    }

                    yearRefreshCalendar();
                }
            } else {
                // Same year: only the difference in month index, so March to June gives 3.
                nPreMonth = calendar.get(Calendar.MONTH) - month.get(Calendar.MONTH);
            }
        } catch (Exception e) {
            month.setTimeInMillis(System.currentTimeMillis());
            nPreMonth = 0;
        }

        // Calendar.add rolls the year and cuts the day to the target month's last day, so the
        // remaining distance can be applied in a single step.
        month.add(Calendar.MONTH, nPreMonth);
        // Redraws the final month. In the backward example, the add above took 2024-01 by -8 to
        // 2023-05.
        refreshCalendar();

        // Reached only after a backward December step. Since nMonth is 0, the set keeps the month,
        // and only the grid days are rebuilt once more.
        if (bYearShift) {
            month.set(Calendar.MONTH, month.get(Calendar.MONTH) + nMonth);
            yearRefreshCalendar();
        }
    }

    // Return View by Grid Date
    public View getViewFromDate(final String pattern) {
        // Finds the first cell whose date string equals pattern exactly. With no match, nIndex
        // stays -1 and getChildAt returns null, so a date that is not on the page gives null.
        int nIndex = -1;

        for (int k = 0; k < CalendarAdapter.dayString.size(); k++) {
            if (CalendarAdapter.dayString.get(k).equals(pattern)) {
                nIndex = k;

                break;
            }
        }

        return gridview.getChildAt(nIndex);
    }

    // 같은 제목의 일정이 있으면 수정하고, 없으면 새로 추가함.
    public void addCalendarScheduleData(String strcalTitle, String strcalStartDate, String strcalEndDate,
                                        String strcalContent, int pBackColor, int pFontColor) {
        // Title is the only key. A second schedule with an existing title overwrites that entry's
        // dates, texts and colors instead of adding another, and nothing is redrawn here.
        CalendarScheduleData data = getCalendarScheduleData(strcalTitle);

        boolean bInsertSchedule = false;//데이터를 추가할 경우 bflag를  true로 변경함

        if (data == null) {
            bInsertSchedule = true;

            //calendarschduledata 클래스 생성
            data = new CalendarScheduleData();
        }

        data.setStartDate(strcalStartDate);
        data.setEndDate(strcalEndDate);
        data.setCalTitle(strcalTitle);
        data.setCalContent(strcalContent);
        data.setCalBackground(pBackColor);
        data.setCalForeground(pFontColor);

        // New entries go both to the shown list and to the insert queue.
        if (bInsertSchedule) {
            pdatalist.add(data);

            m_CalendarScheduleInsertList.add(data);
        } else {
            //DB에서 로딩된 제목의 일정에 한하여 수정정보만 저장함.
            if (data.isM_DBLoad()) {
                // An entry added through this method and still queued for insert is the same
                // object, so the edit above already changes that pending insert.
                if (!m_CalendarScheduleUpDateList.contains(data)) {
                    m_CalendarScheduleUpDateList.add(data);
                }
            }
        }
    }

    // DB에서 로딩한 일정을 추가함.
    public void addDBCalendarScheduleData(int nSerialnum,
                                          String strValueStartDate, String strValueEndDate,
                                          String strValueTitle, String strValueContent,
                                          int pBackColor, int pFontColor) {
        // An entry with the same title is overwritten with the database values and marked as
        // loaded instead of being added twice. No insert, update or delete queue is touched here.
        CalendarScheduleData data = getCalendarScheduleData(strValueTitle);

        // 새로 생성한 일정인 경우 true
        boolean bNewSchedule = false;

        if (data == null) {
            CalendarScheduleData hasTitleData = getCalendarScheduleData(strValueTitle);

            if (hasTitleData != null)
                return;

            bNewSchedule = true;

            data = new CalendarScheduleData();
        }

        if (pdatalist == null)
            pdatalist = new ArrayList<CalendarScheduleData>();

        data.setSerialnum(nSerialnum);
        data.setStartDate(strValueStartDate);
        data.setEndDate(strValueEndDate);
        data.setCalTitle(strValueTitle);
        data.setCalContent(strValueContent);
        // Marking the entry as loaded sends later edits to the update queue and a delete to the
        // delete queue.
        data.setCalDBLoad(true);
        data.setCalBackground(pBackColor);
        data.setCalForeground(pFontColor);

        if (bNewSchedule) {
            pdatalist.add(data);
        }
    }

    /* 일정을 삭제함.
     * DB에서 로딩된 일정이면 삭제 목록에 추가함.
     */
    public void deleteCalendarScheduleData(String strValueTitle) {
        CalendarScheduleData data = getCalendarScheduleData(strValueTitle);

        if (data != null) {
            // Only database-loaded schedules need a delete record. One added since the last save is
            // no longer to be inserted. An unknown title does nothing.
            if (data.isM_DBLoad()) {
                m_CalendarScheduleDeleteList.add(data);
            }

            // The update queue is not touched, so an entry edited before being deleted stays
            // queued there too. Nothing is redrawn.
            m_CalendarScheduleInsertList.remove(data);
            pdatalist.remove(data);
        }
    }

    /**
     * Needs the grid laid out, since every bar is placed from cell bounds. refreshCalendar calls
     * it from a pre-draw listener and the color setters call it directly. It does not remove old
     * overlays; each caller runs remove_ScheduleView first.
     */
    public void DrawCalendarSchedule() {
        // These locals shadow the touch fields of the same names, so drawing leaves the touch
        // state alone. They hold the month-clipped dates handed to each view's touch handler.
        String startDate, endDate;//날짜를 이용할 string

        //공휴일 표시 부분
        if (LocaleManager.getInstance().isKorean()) {
            // Holidays are merged into the schedule list only under the Korean locale, in place of
            // those of the last draw.
            HolidayManager holiManager = new HolidayManager(m_objAtom);
            ArrayList<CalendarScheduleData> holiData = holiManager.GetData(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);

            // When the manager returns nothing for the month, holidays merged by an earlier draw
            // stay in the list.
            if (holiData != null && holiData.size() > 0) {
                pdatalist.removeIf(CalendarScheduleData::isHoliday);
                pdatalist.addAll(holiData);

                adapter.notifyDataSetChanged();
            }
        }

        //pdatalist를 정렬하기 위하여 사용됨.
        Collections.sort(pdatalist, (o1, o2) -> {
            try {
                // The formatter uses the default locale and is made for each comparison. An
                // unparsable date falls through to the string comparison in the catch.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                String o1Start = o1.getstrStartDate();
                String o1End = o1.getEndDate();

                String o2Start = o2.getstrStartDate();
                String o2End = o2.getEndDate();

                Date StartDate01 = formatter.parse(o1Start);
                Date EndDate01 = formatter.parse(o1End);
                Calendar StartCalendar01 = Calendar.getInstance();
                Calendar EndCalendar01 = Calendar.getInstance();
                StartCalendar01.setTime(StartDate01);
                EndCalendar01.setTime(EndDate01);

                Date StartDate02 = formatter.parse(o2Start);
                Date EndDate02 = formatter.parse(o2End);
                Calendar StartCalendar02 = Calendar.getInstance();
                Calendar EndCalendar02 = Calendar.getInstance();
                StartCalendar02.setTime(StartDate02);
                EndCalendar02.setTime(EndDate02);

                long diffTime01 = EndDate01.getTime() - StartDate01.getTime();
                long diffTime02 = EndDate02.getTime() - StartDate02.getTime();

                // Holidays sort after other schedules. Within the same kind, shorter spans come
                // first, and for equal spans the later start comes first.
                if ((o1.isHoliday() && o2.isHoliday()) || (!o1.isHoliday() && !o2.isHoliday())) {
                    if (diffTime01 == diffTime02) {
                        //기간이 같은 일정이면 시작일로 비교
                        return StartDate02.compareTo(StartDate01);
                    } else {
                        //기간이 같지않다면 기간으로 비교 짧은 것 순으로
                        return Long.valueOf(diffTime01).compareTo(Long.valueOf(diffTime02));
                    }
                } else {
                    return (o1.isHoliday())? 1 : -1;
                }
            } catch (Exception e) {
                Log.e("CalendarofAtom", "Calendar Sort Error !!!");

                // With an unparsable date, the dashed strings are compared as text, which for
                // yyyy-MM-dd follows date order, and holidays still sort last.
                if (o1.isHoliday() && o2.isHoliday()) {
                    return o1.getstrStartDate().compareTo(o2.getstrStartDate());
                } else if (o1.isHoliday()) {
                    return 1;
                } else if (o2.isHoliday()) {
                    return -1;
                } else {
                    return o1.getstrStartDate().compareTo(o2.getstrStartDate());
                }
            }
        });

        // After the reversal, holidays come first, then longer spans before shorter ones, and for
        // equal spans earlier starts first. Entries earlier in the list take the upper rows of
        // their days.
        Collections.reverse(pdatalist);

        // Both counters are sized to the grid's cell count and start at zero on every draw.
        checker = new int[CalendarAdapter.dayString.size()];
        prevchecker = new int[CalendarAdapter.dayString.size()];

        // Overflow markers restart, so "+N" counts only this draw's schedules.
        m_adderData.clear();

        if(pdatalist != null && pdatalist.size() > 0) {
            for (int i = 0; i < pdatalist.size(); i++) {
                CalendarScheduleData data = pdatalist.get(i);

                int nRange = 0;//day의 차이를 위한 변수

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

                startDate = data.getstrStartDate();
                endDate = data.getEndDate();

                try {
                    Date startDay = formatter.parse(startDate);
                    Calendar startCalendar = Calendar.getInstance();
                    startCalendar.setTime(startDay);

                    Date endDay = formatter.parse(endDate);
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.setTime(endDay);

                    //시작날짜와 종료날짜가 모두 현재 달이면 그대로 사용.
                    //현재 달에 끝나지 않는 일정은 그리지 않음.
                    //시작 달은 전이고 종료 달은 현재 달이면 시작일은 현재 달 1일로 표시함.
                    //시작 달은 현재 달이고 종료 달은 다음 달이면 종료일은 현재 달 마지막 날로 표시함.
                    int nStartMonth = startCalendar.get(Calendar.YEAR) * 12 + startCalendar.get(Calendar.MONTH);
                    int nEndMonth = endCalendar.get(Calendar.YEAR) * 12 + endCalendar.get(Calendar.MONTH);
                    int nShownMonth = month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH);
                    // Months are compared as year * 12 + month. A schedule inside the shown month
                    // is kept as it is, one wholly before or after the month is skipped, and one
                    // crossing a month edge is clipped in the else branch.
                    if ((nStartMonth == nShownMonth && nEndMonth == nShownMonth)
                            || (nStartMonth > nShownMonth || nEndMonth < nShownMonth)) {
                        // In this branch, the end month equals the shown month only for a schedule
                        // lying inside it, so only that case goes on.
                        if (nEndMonth != nShownMonth)
                            continue;
                    } else {
                        String strDrawingMonth = String.valueOf(month.get(Calendar.MONTH) + 1);

                        if (strDrawingMonth.length() == 1)
                            strDrawingMonth = "0" + strDrawingMonth;

                        // Example for March 2024: 2024-02-27 to 2024-03-03 starts at "2024-03-01",
                        // 2024-03-28 to 2024-04-02 ends at "2024-03-31", and February to April
                        // covers the whole month.
                        if (nStartMonth == nShownMonth && nEndMonth != nShownMonth) {
                            endDate = month.get(Calendar.YEAR) + "-" + strDrawingMonth + "-" + month.getActualMaximum(Calendar.DAY_OF_MONTH);
                        } else if (nStartMonth != nShownMonth && nEndMonth == nShownMonth) {
                            startDate = month.get(Calendar.YEAR) + "-" + strDrawingMonth + "-" + "01";
                        } else {
                            startDate = month.get(Calendar.YEAR) + "-" + strDrawingMonth + "-" + "01";
                            endDate = month.get(Calendar.YEAR) + "-" + strDrawingMonth + "-" + month.getActualMaximum(Calendar.DAY_OF_MONTH);
                        }

                        startDay = formatter.parse(startDate);
                        startCalendar = Calendar.getInstance();
                        startCalendar.setTime(startDay);

                        endDay = formatter.parse(endDate);
                        endCalendar = Calendar.getInstance();
                        endCalendar.setTime(endDay);
                    }

                    // Day-of-month difference inside the shown month: 2024-03-01 to 2024-03-03
                    // gives 2. A parse failure leaves 0, so that item is handled as a one-day
                    // schedule on its unparsed string.
                    nRange = endCalendar.get(Calendar.DATE) - startCalendar.get(Calendar.DATE);
                } catch (ParseException e) {
                    // 날짜 형식이 잘못된 경우 하루짜리 일정으로 처리함
                }

                //There is only one day.
                //If the end date and start date are the same
                if (nRange == 0) {
                    int position = 0;

                    int rangeForduplicated = 0;
                    // Finds the first cell whose date equals the day. The count there before
                    // incrementing is this schedule's row.
                    for (int k = 0; k < CalendarAdapter.dayString.size(); k++) {
                        if (CalendarAdapter.dayString.get(k).equals(startDate)) {
                            position = k;

                            // 첫 체커 값은 0이므로 값을 증가 시키고 해당 값을 저장함.
                            //Because the first checker value is 0, increase the value and save the value.
                            int earlyvalue = checker[position];
                            checker[position]++;

                            rangeForduplicated = earlyvalue;

                            // Example: the third single-day schedule on a cell finds 2, so it
                            // takes row 2, the count becomes 3 and prevchecker becomes 2. The
                            // first one finds 0, and prevchecker becomes 1.
                            if (earlyvalue == 0) {
                                prevchecker[position] = checker[position];
                            } else {
                                prevchecker[position] = checker[position] - 1;
                            }

                            break;
                        }
                    }
                    
                    // 날짜 뷰 가져옴.
                    RelativeLayout gridDate = (RelativeLayout)getViewFromDate(endDate);

                    // Looked up by endDate, which equals startDate whenever the range is 0 from
                    // parsed dates. A date that is not on the page gives null, and nothing is
                    // drawn for it.
                    if (gridDate != null) {
                        CalendarTextView schedule = new CalendarTextView(m_objAtom.getDocument().getActivityCtx(), data);

                        setEventforSchedule(schedule, data, startDate, endDate);

                        //절대 사이즈만 잘 구하면 됌.
                        schedule.measure(0, 0);
                        // Cell bounds are relative to the grid, so gridview.getTop is added to
                        // place the bar in this frame. The bar starts below the cell's first child
                        // and moves down one bar height per row already taken.
                        LayoutParams params = new LayoutParams(gridDate.getWidth(), LayoutParams.WRAP_CONTENT);

                        params.leftMargin = gridDate.getLeft();
                        params.topMargin = gridDate.getTop() + gridDate.getChildAt(0).getBottom() + gridview.getTop() + (schedule.getMeasuredHeight() * rangeForduplicated);

                        // A bar is added only if the cell's bottom stays below it plus one more
                        // bar height; otherwise it goes to an overflow marker. Example: cell top
                        // 100, grid top 80, first child bottom 30, cell height 120, bar height 20.
                        // The top is then 210 + 20 * row against a bottom of 300, so rows 0 to 2
                        // are drawn and row 3 goes to the marker.
                        if (gridDate.getTop() + gridDate.getHeight() + gridview.getTop() > params.topMargin + (schedule.getMeasuredHeight() * 2)) {
                            addView(schedule, params);
                        } else {
                            setaddMoreSchedule(nRange, startDate, data, schedule,
                                    params, gridDate.getChildAt(0), 0, rangeForduplicated);
                        }

                        // Recorded whether or not it was added here, so the next
                        // remove_ScheduleView takes it off if setaddMoreSchedule added it.
                        m_CalendarDrawList.add(schedule);
                    }
                } else {
                    // Multi-day schedules anchor on the cell of their first shown day; with no
                    // such cell, no bar is drawn.
                    RelativeLayout gridDate = (RelativeLayout) getViewFromDate(startDate);

                    if (gridDate != null) {
                        int rangeForduplicated = 0;

                        //일정 기간 중 가장 많이 겹친 위치를 찾아 그 아래에 출력함.
                        for (int nPos = 0; nPos < CalendarAdapter.dayString.size(); nPos++) {
                            // The bar's row is the highest count found over its days, so it lies
                            // below every bar already on them, and each day's count goes up. When
                            // a higher count appears, k resets to 0, the first day is counted
                            // again and the scan goes on. Counts 0, 1, 0 over three days end as 2,
                            // 2, 1, with row 1.
                            if (CalendarAdapter.dayString.get(nPos).equals(startDate)) {
                                int tempValue = 0;

                                for (int k = 0; k <= nRange; k++) {
                                    try {
                                        // Keeps the scan inside the grid when a span runs past the
                                        // last cell. Any exception in the scan is logged and stops
                                        // it.
                                        if((nPos + k) < checker.length) {
                                            if (rangeForduplicated < checker[nPos + k]) {
                                                rangeForduplicated = checker[nPos + k];
                                                tempValue = k;
                                                k = 0;
                                            }

                                            if ((nPos + k) < checker.length) {
                                                checker[nPos + k]++;

                                                // Days before the one that set the row subtract one
                                                // more; the trace above leaves prevchecker 0, 1, 0.
                                                if (k < tempValue) {
                                                    prevchecker[nPos + k] = checker[nPos + k] - 1 - rangeForduplicated;
                                                } else {
                                                    prevchecker[nPos + k] = checker[nPos + k] - rangeForduplicated;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("CalendarofAtom", "Checker Access Error on dayString : " + nPos);
                                        break;
                                    }
                                }

                                break;
                            }
                        }

                        // This view serves the single-row case only. The week-splitting branch
                        // builds its own views and neither adds nor records this one.
                        CalendarTextView schedule = new CalendarTextView(m_objAtom.getDocument().getActivityCtx(), data);
                        setEventforSchedule(schedule, data, startDate, endDate);

                        //달력에 스케줄을 출력함.
                        schedule.measure(0, 0);

                        // The clipped range counts the days between; adding 1 gives the number of
                        // cells, so the 1st to the 3rd gives 3.
                        int nDayCount = nRange + 1;

                        //일정이 시작 날짜가 속한 주 안에서 끝나는 경우
                        if (gridDate.getWidth() * nDayCount + gridDate.getLeft() < gridview.getRight()) {
                            // The span fits in the start row when its width plus the start cell's
                            // left stays left of the grid's right edge: cells 100 wide, start left
                            // 300 and 3 days give 600, inside a right edge of 700. The bar then
                            // runs from the start cell's left to the end cell's right.
                            LayoutParams params = new LayoutParams(getViewFromDate(endDate).getRight() - gridDate.getLeft(), LayoutParams.WRAP_CONTENT);
                            params.leftMargin = gridDate.getLeft();
                            params.topMargin = gridDate.getTop() + gridDate.getChildAt(0).getBottom() + gridview.getTop() + (schedule.getMeasuredHeight() * rangeForduplicated);

                            m_CalendarDrawList.add(schedule);

                            // 해당 RangeDate가 GridDate의 height아래 위치하거나
                            // Schedule의 Range Getheight * 2만큼 아래 위치하는 경우에는 addview로
                            if (gridDate.getTop() + gridDate.getHeight() + gridview.getTop() > params.topMargin + (schedule.getMeasuredHeight() * 2)) {
                                addView(schedule, params);
                            } else {
                                // With a nonzero count, setaddMoreSchedule takes its per-column
                                // branch.
                                setaddMoreSchedule(nDayCount, startDate, data, schedule,
                                        params, gridDate.getChildAt(0), 0, rangeForduplicated);
                            }
                        }
                        //시작날짜와 종료날짜의 사이가 한주 이상이므로 각 주마다 구분해서 출력해야함.
                        else {
                            //아직 출력하지 않은 일정의 Width
                            int remainWidth = gridDate.getWidth() * nDayCount;

                            //몇번째 주에 출력하는지
                            int nWeek = 0;

                            // Splits the span into one bar per grid row. Example with cells 100
                            // wide, grid from 0 to 700, start left 500 and 10 days: the width of
                            // 1000 leaves 800 after a first bar of 200, then 100 after a full row
                            // of 700. The last bar runs from the left edge to the end cell's
                            // right.
                            while (remainWidth > 0) {
                                // More than a full row remains. The first row runs from the start
                                // cell to the grid's right edge, and later rows take the whole
                                // grid width.
                                if (remainWidth > gridview.getWidth()) {
                                    int customwidth;

                                    //처음 일 경우 현재 날짜가 가지고 있는 Data에 영향을 주지 않음
                                    if (nWeek == 0) {
                                        customwidth = gridview.getRight() - gridDate.getLeft();
                                    } else {
                                        customwidth = gridview.getWidth();
                                    }

                                    CalendarTextView scheduleforThisWeek = new CalendarTextView(m_objAtom.getDocument().getActivityCtx(), data);
                                    setEventforSchedule(scheduleforThisWeek, data, startDate, endDate);

                                    scheduleforThisWeek.measure(0, 0);
                                    LayoutParams params = new LayoutParams(customwidth, LayoutParams.WRAP_CONTENT);

                                    if (nWeek == 0) {
                                        params.leftMargin = gridDate.getLeft();
                                    } else {
                                        params.leftMargin = gridview.getLeft();
                                    }

                                    // Each later row moves down by one cell height, which assumes
                                    // that all rows are the same height.
                                    params.topMargin = gridDate.getTop() + (gridDate.getHeight() * nWeek) + gridDate.getChildAt(0).getBottom() + gridview.getTop() + (scheduleforThisWeek.getMeasuredHeight() * rangeForduplicated);

                                    m_CalendarDrawList.add(scheduleforThisWeek);

                                    // 해당 RangeDate가 GridDate의 height아래 위치하거나
                                    // Schedule의 Range Getheight * 2만큼 아래 위치하는 경우에는 addview로
                                    if (gridDate.getTop() + (gridDate.getHeight() * (nWeek + 1)) + gridview.getTop() > params.topMargin + (scheduleforThisWeek.getMeasuredHeight() * 2)) {
                                        // Same fit rule as the one-day case, measured against the
                                        // bottom of row nWeek.
                                        addView(scheduleforThisWeek, params);
                                    } else {
                                        if (nWeek == 0) {
                                            setaddMoreSchedule(nDayCount, startDate, data, scheduleforThisWeek,
                                                    params, gridDate.getChildAt(0), nWeek, rangeForduplicated);
                                        } else {
                                            // 해당 주의 첫째 날을 기준으로 그림
                                            int nAdderPosition = CalendarAdapter.dayString.indexOf(startDate);

                                            // For a later row, the marker anchors on that row's
                                            // first cell: a start at position 12 (row 1) with
                                            // nWeek 1 gives position 14. Past the last cell, it
                                            // uses position 28.
                                            if ((nWeek + (nAdderPosition / 7)) * 7 < CalendarAdapter.dayString.size()) {
                                                String strDate = CalendarAdapter.dayString.get((nWeek + (nAdderPosition / 7)) * 7);

                                                setaddMoreSchedule(nDayCount, strDate, data, scheduleforThisWeek,
                                                        params, gridDate.getChildAt(0), nWeek, rangeForduplicated);
                                            } else {
                                                String strDate = CalendarAdapter.dayString.get(28);

                                                setaddMoreSchedule(nDayCount, strDate, data, scheduleforThisWeek,
                                                        params, gridDate.getChildAt(0), nWeek, rangeForduplicated);
                                            }
                                        }
                                    }

                                    // The first row used only the part right of the start cell;
                                    // each later row used a full width.
                                    remainWidth = remainWidth - (nWeek == 0 ? (gridview.getRight() - gridDate.getLeft()) : gridview.getWidth());
                                    nWeek++;
                                } else if (nWeek == 0 && gridDate.getLeft() + remainWidth > gridview.getRight()) {
                                    int customwidth;
                                    customwidth = gridview.getRight() - gridDate.getLeft();

                                    CalendarTextView scheduleforThisWeek = new CalendarTextView(m_objAtom.getDocument().getActivityCtx(), data);
                                    setEventforSchedule(scheduleforThisWeek, data, startDate, endDate);

                                    scheduleforThisWeek.measure(0, 0);

                                    LayoutParams params = new LayoutParams(customwidth, LayoutParams.WRAP_CONTENT);
                                    params.leftMargin = gridDate.getLeft();
                                    params.topMargin = gridDate.getTop() + (gridDate.getHeight() * nWeek) + gridDate.getChildAt(0).getBottom() + gridview.getTop() + (scheduleforThisWeek.getMeasuredHeight() * rangeForduplicated);

                                    m_CalendarDrawList.add(scheduleforThisWeek);

                                    // 해당 RangeDate가 GridDate의 height아래 위치하거나
                                    // Schedule의 Range Getheight * 2만큼 아래 위치하는 경우에는 addview로
                                    if (gridDate.getTop() + (gridDate.getHeight() * (nWeek + 1)) + gridview.getTop() > params.topMargin + (scheduleforThisWeek.getMeasuredHeight() * 2)) {
                                        addView(scheduleforThisWeek, params);
                                    } else {
                                        setaddMoreSchedule(nDayCount, startDate, data, scheduleforThisWeek,
                                                params, gridDate.getChildAt(0), nWeek, rangeForduplicated);
                                    }

                                    remainWidth = remainWidth - (gridview.getRight() - gridDate.getLeft());
                                    nWeek++;
                                } else {
                                    // 마지막 주
                                    int customwidth;

                                    // Last row: from the grid's left edge to the end cell's right
                                    // edge. The loop stops after this bar.
                                    customwidth = getViewFromDate(endDate).getRight() - gridview.getLeft();

                                    CalendarTextView scheduleforThisWeek = new CalendarTextView(m_objAtom.getDocument().getActivityCtx(), data);
                                    setEventforSchedule(scheduleforThisWeek, data, startDate, endDate);

                                    scheduleforThisWeek.measure(0, 0);

                                    LayoutParams params = new LayoutParams(customwidth, LayoutParams.WRAP_CONTENT);

                                    // 첫째주만 처리
                                    if (nWeek == 0) {
                                        params.leftMargin = gridDate.getLeft();
                                    } else {
                                        params.leftMargin = gridview.getLeft();
                                    }

                                    params.topMargin = gridDate.getTop() + (gridDate.getHeight() * nWeek) + gridDate.getChildAt(0).getBottom() + gridview.getTop() + (scheduleforThisWeek.getMeasuredHeight() * rangeForduplicated);

                                    m_CalendarDrawList.add(scheduleforThisWeek);

                                    // 해당 RangeDate가 GridDate의 height아래 위치하거나
                                    // Schedule의 Range Getheight * 2만큼 아래 위치하는 경우에는 addview로
                                    if (gridDate.getTop() + (gridDate.getHeight() * (nWeek + 1)) + gridview.getTop() > params.topMargin + (scheduleforThisWeek.getMeasuredHeight() * 2)) {
                                        addView(scheduleforThisWeek, params);
                                    } else {
                                        if (nWeek == 0) {
                                            setaddMoreSchedule(nDayCount, startDate, data, scheduleforThisWeek,
                                                    params, gridDate.getChildAt(0), nWeek, rangeForduplicated);
                                        } else {
                                            // 해당 주의 첫째 날을 기준으로 그림
                                            int nAdderPosition = CalendarAdapter.dayString.indexOf(startDate);

                                            if ((nWeek + (nAdderPosition / 7)) * 7 < CalendarAdapter.dayString.size()) {
                                                String strDate = CalendarAdapter.dayString.get((nWeek + (nAdderPosition / 7)) * 7);

                                                setaddMoreSchedule(nDayCount, strDate, data, scheduleforThisWeek,
                                                        params, gridDate.getChildAt(0), nWeek, rangeForduplicated);
                                            } else {
                                                String strDate = CalendarAdapter.dayString.get(28);

                                                setaddMoreSchedule(nDayCount, strDate, data, scheduleforThisWeek,
                                                        params, gridDate.getChildAt(0), nWeek, rangeForduplicated);
                                            }
                                        }
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }
            }//pdataL 반복문 end
        }
    }

    /**
     * Returns the live map. Entries that callers put here are read when a clicked cell's old
     * highlight is restored.
     */
    public Map<String, ArrayList<Integer>> getRunModeFlagMap() {
        return RunModeFlagMap;
    }

    /**
     * Returns the live queue, not a copy, so callers see later changes and can clear it
     * themselves.
     */
    public ArrayList<CalendarScheduleData> getCalendarScheduleInsertList() {
        if(m_CalendarScheduleInsertList == null) {
            m_CalendarScheduleInsertList = new ArrayList<CalendarScheduleData>();
        }

        return m_CalendarScheduleInsertList;
    }

    /**
     * Live queue of pending edits to database-loaded schedules, handed out like the insert queue.
     */
    public ArrayList<CalendarScheduleData> getCalendarScheduleUpDateList() {
        if(m_CalendarScheduleUpDateList == null) {
            m_CalendarScheduleUpDateList = new ArrayList<CalendarScheduleData>();
        }

        return m_CalendarScheduleUpDateList;
    }

    /**
     * Live queue of database-loaded schedules that were deleted.
     */
    public ArrayList<CalendarScheduleData> getCalendarScheduleDeleteList() {
        if(m_CalendarScheduleDeleteList == null) {
            m_CalendarScheduleDeleteList = new ArrayList<CalendarScheduleData>();
        }

        return m_CalendarScheduleDeleteList;
    }

    // Return CalendarScheduleData by Title
    public CalendarScheduleData getCalendarScheduleData(String strTitle) {
        // Linear search by exact title. Returns the first match, or null for an empty list or no
        // match.
        if (pdatalist.size() == 0)
            return null;

        for (int i = 0; i < pdatalist.size(); i++) {
            if (pdatalist.get(i).getCalTitle().equals(strTitle)) {
                return pdatalist.get(i);
            }
        }

        return null;
    }

    /**
     * Removes all overlays, sets the text color and redraws at once. A database-loaded schedule
     * whose color really changes is queued for update once. With an unknown title, the overlays
     * stay removed until the next draw.
     */
    public void setCalendarScheduleData_Foreground(String strTitle, int pBrush) {
        remove_ScheduleView();

        CalendarScheduleData schedule = getCalendarScheduleData(strTitle);

        if (schedule != null) {
            if (schedule.isM_DBLoad()) {
                if (schedule.getCalForeground() != pBrush) {

                    if (!pdatalist.contains(schedule)) {
                        pdatalist.add(schedule);
                    }

                    if (!m_CalendarScheduleUpDateList.contains(schedule))
                        m_CalendarScheduleUpDateList.add(schedule);
                }
            }

            schedule.setCalForeground(pBrush);

            DrawCalendarSchedule();
        }
    }

    /**
     * Same flow as the foreground setter, for the background color.
     */
    public void setCalendarScheduleData_Background(String strTitle, int pBrush) {
        remove_ScheduleView();

        CalendarScheduleData schedule = getCalendarScheduleData(strTitle);

        if (schedule != null) {
            if (schedule.isM_DBLoad()) {
                if (schedule.getCalBackground() != pBrush) {

                    if (!pdatalist.contains(schedule)) {
                        pdatalist.add(schedule);
                    }

                    if (!m_CalendarScheduleUpDateList.contains(schedule))
                        m_CalendarScheduleUpDateList.add(schedule);
                }
            }

            schedule.setCalBackground(pBrush);

            DrawCalendarSchedule();
        }
    }

    // ndiff : 일정이 표시될 Day의 수 (0이면 하루)
    // startDateforDraw : 그리기 시작할 날짜 (m_adderData의 키)
    // pData : 해당하는 PData(일정)
    // textView : 축약 표시로 바꿀 일정 뷰
    // params : 일정 뷰의 레이아웃 매개변수
    // childDateView : 날짜 Grid의 첫번째 Child 뷰
    // addCount : 몇번째 주에 그려지는지
    // duplicated_height - 겹치는 경우 몇개인지
    private void setaddMoreSchedule(int ndiff, String startDateforDraw, CalendarScheduleData pData, final CalendarTextView textView, LayoutParams params, View childDateView, int addCount, int duplicated_height) {
        // Zero range: one marker per date. The first overflow on a date turns the passed view into
        // the marker and records it in m_adderData. Later ones add their data to it, and its text
        // shows the size of its list, such as "+2".
        if (ndiff == 0) {
            //m_adderData를 통해서 해당 날짜의 축약 뷰가 있으면 일정 수만 갱신함.
            if (m_adderData.get(startDateforDraw) != null) {
                CalendarTextView numberTextView = m_adderData.get(startDateforDraw);
                if (numberTextView != null) {
                    numberTextView.getPdatas().add(pData);
                    numberTextView.setText("+" + numberTextView.getPdatas().size());
                }
            } else {
                LayoutParams addParams = new LayoutParams(params);//새로운 params

                //날짜 체커 값 비교함
                int prevcheck = prevchecker[CalendarAdapter.dayString.indexOf(startDateforDraw)];

                int heightTemp;

                textView.initStyletoList();

                // 기본 Date의 Position을 검색해 오는 부분
                RelativeLayout gridDate = (RelativeLayout) getViewFromDate(startDateforDraw);

                // prevchecker gives the marker's row. A negative value becomes 0, and when the
                // caller found no overlap the row is one lower: a first single-day schedule with
                // prevchecker 1 lands on row 0.
                if(prevcheck < 0) {
                    prevcheck = 0;
                } else {
                    if(duplicated_height == 0) {
                        prevcheck--;
                    }
                }

                // A holiday on an empty row is shown as its content text in red, filling the rest
                // of the cell below the first child. It is not registered as a marker, so a later
                // overflow on that date makes its own marker.
                if (duplicated_height == 0 && pData.isHoliday()) {
                    textView.setTextColor(Color.RED);
                    textView.setBackgroundColor(Color.TRANSPARENT);
                    textView.setText(pData.getCalContent());

                    // Cell height minus the first child's bottom, clamped at 0.
                    heightTemp = gridDate.getHeight() - childDateView.getBottom();

                    if (heightTemp < 0) {
                        heightTemp = 0;
                    }

                    textView.measure(0, 0);

                    addParams.topMargin = gridDate.getTop() + childDateView.getBottom() + gridview.getTop() + (textView.getMeasuredHeight() * prevcheck);
                    addParams.height = heightTemp;

                    addView(textView, addParams);
                } else {
                    textView.measure(0, 0);
                    addParams.topMargin = gridDate.getTop() + childDateView.getBottom() + gridview.getTop() + (textView.getMeasuredHeight() * prevcheck);

                    addView(textView, addParams);
                    // Registered so later overflows on this date join this marker; it reads "+1"
                    // until another one joins.
                    m_adderData.put(startDateforDraw, textView);

                    textView.setText("+1");
                }
            }
        } else {//pdata의 startday가 range를 넘어가는 것 비교
            // Nonzero range: walks day by day from startDateforDraw. For each day the bar covers
            // in this row, the schedule joins that day's marker or a new marker is made, and the
            // target then moves one day on; Calendar.add rolls March 31 into April 1.
            CalendarTextView numberTextView = null;
            Calendar target = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

            try {
                Date date = format.parse(startDateforDraw);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                target = calendar;
            } catch (Exception e) {
                // An unparsable start falls back to today.
                target = Calendar.getInstance();
            }

            int columnnumber;//몇번째 column에 추가할 것인지. 일정의 범위가 1주가 넘을 경우를 대비

            // Columns = min(ndiff, bar width / cell width): a bar 300 wide over cells 100 wide
            // with ndiff 5 gives 3.
            int countNumber = (params.width / childDateView.getWidth()) >= (ndiff) ? ndiff : (params.width / childDateView.getWidth() );

            for (int nColumn = 0; nColumn < countNumber; nColumn++) {
                String strCellDate;

                try {
                    strCellDate = format.format(target.getTime());
                } catch (Exception e) {
                    strCellDate = format.format(Calendar.getInstance().getTime());
                }

                // An existing marker takes this schedule too. Its touch handler stays bound to the
                // first schedule's data, but reportDateClick reads the marker's whole list.
                if (m_adderData.get(strCellDate) != null) {
                    numberTextView = m_adderData.get(strCellDate);

                    if (numberTextView != null) {
                        numberTextView.getPdatas().add(pData);
                        numberTextView.setText("+" + numberTextView.getPdatas().size());
                    }
                } else {
                    // This touch handler gets the schedule's own unclipped dates.
                    numberTextView = new CalendarTextView(m_objAtom.getDocument().getActivityCtx(), pData);
                    setEventforSchedule(numberTextView, pData, pData.getstrStartDate(), pData.getEndDate());

                    columnnumber = nColumn;//몇번째 칼럼에 속해있는지 저장 (예를 들어, 2012-12-09 ~ 2012-12-11의 경우에서는 9는 0, 10은 1, 11은 2가 됨.)

                    //일정의 크기를 조정해주는 부분
                    int leftmargin = childDateView.getWidth() * columnnumber;
                    // The marker is one cell wide, since childDateView's parent is the cell, and
                    // it is shifted right by its column: column 2 with cells 100 wide moves it
                    // 200.
                    LayoutParams newparams = new LayoutParams(params);
                    newparams.width = ((View) childDateView.getParent()).getWidth();
                    newparams.leftMargin += leftmargin;

                    // The row comes from this column's own day, while the top is taken from the
                    // anchor cell's row.
                    int prevcheck = prevchecker[CalendarAdapter.dayString.indexOf(strCellDate)];

                    // 기본 Date의 Position을 검색해 오는 부분
                    RelativeLayout gridDate = (RelativeLayout) getViewFromDate(startDateforDraw);

                    if(prevcheck < 0) {
                        prevcheck = 0;
                    } else {
                        if(duplicated_height == 0) {
                            prevcheck--;
                        }
                    }

                    // Same holiday rule as the one-day branch; these views are also recorded for
                    // removal.
                    if (duplicated_height == 0 && pData.isHoliday()) {
                        //subForeground 설정
                        numberTextView.setTextColor(Color.RED);
                        numberTextView.setBackgroundColor(Color.TRANSPARENT);
                        numberTextView.setText(pData.getCalContent());

                        int heightTemp = gridDate.getHeight() - childDateView.getBottom();

                        if (heightTemp < 0) {
                            heightTemp = 0;
                        }

                        numberTextView.measure(0, 0);
                        newparams.topMargin = gridDate.getTop() + childDateView.getBottom() + gridview.getTop() + (numberTextView.getMeasuredHeight() * prevcheck);
                        newparams.height = heightTemp;

                        addView(numberTextView, newparams);
                        m_CalendarDrawList.add(numberTextView);
                    } else {
                        numberTextView.measure(0, 0);
                        newparams.topMargin = gridDate.getTop() + childDateView.getBottom() + gridview.getTop() + (numberTextView.getMeasuredHeight() * prevcheck);

                        numberTextView.initStyletoList();
                        addView(numberTextView, newparams);
                        m_adderData.put(strCellDate, numberTextView);
                        m_CalendarDrawList.add(numberTextView);
                        numberTextView.setText("+1");
                    }
                }

                //그 다음날짜 다시 체크해야해서
                target.add(Calendar.DATE, 1);
            }
        }
    }

    /**
     * Records the touched schedule and its bound dates on ACTION_DOWN. Returning false leaves the
     * event to other handlers. The report happens later, when reportDateClick runs for a grid
     * click.
     */
    public void setEventforSchedule(final CalendarTextView textView, final CalendarScheduleData pData, final String strStartDate, final String strEndDate) {
        textView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    selectedData = pData;
                    startDate = strStartDate;
                    endDate = strEndDate;

                    hasTouchedSchedule = true;
                    selectedTextView = textView;
                }

                return false;
            }
        });
    }

    /**
     * Takes yyyy-MM-dd and returns an "M/d" label. From API 24 on, it shows the lunar month and
     * day from ICU's ChineseCalendar; before that, it shows the solar date itself, so "2024-03-05"
     * gives "3/5".
     */
    private String convertSolarToLunar(String selectedGridDate) {
        String lunarDateStr = "";

        String strTemp = selectedGridDate.replace("-", "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ChineseCalendar cc = new ChineseCalendar();

            // The fields are set on an instance for now, so the time of day stays the current one;
            // only the date reaches the label.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, Integer.parseInt(strTemp.substring(0, 4)));
            cal.set(Calendar.MONTH, Integer.parseInt(strTemp.substring(4, 6)) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strTemp.substring(6)));

            cc.setTimeInMillis(cal.getTimeInMillis());

            int year = cc.get(ChineseCalendar.EXTENDED_YEAR) - 2637;//중국력 확장 연도를 서기 연도로 변환
            // ICU months are zero-based, hence the + 1. A leap month keeps the number of the month
            // it follows.
            int month = cc.get(ChineseCalendar.MONTH) + 1;
            int day = cc.get(ChineseCalendar.DAY_OF_MONTH);

            String strYear = String.format("%04d", year);
            String strMonth = String.format("%02d", month);
            String strDay = String.format("%02d", day);

            strTemp = strYear + strMonth + strDay;

            // The lunar month and day are written back into a Gregorian Calendar only so that
            // getDateByString can format them.
            cal.set(Calendar.YEAR, Integer.parseInt(strTemp.substring(0, 4)));
            cal.set(Calendar.MONTH, Integer.parseInt(strTemp.substring(4, 6)) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strTemp.substring(6)));

            lunarDateStr = getDateByString(cal.getTime());
        } else {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, Integer.parseInt(strTemp.substring(0, 4)));
            cal.set(Calendar.MONTH, Integer.parseInt(strTemp.substring(4, 6)) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strTemp.substring(6)));

            lunarDateStr = getDateByString(cal.getTime());
        }

        return lunarDateStr;
    }

    /**
     * No zero padding in the default locale's digits: 5 March gives "3/5".
     */
    public static String getDateByString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("M/d", Locale.getDefault());
        return format.format(date);
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    /**
     * The interface methods below have nothing to do for this calendar: scroll positions report 0,
     * getValue returns null, and the rest are empty.
     */
    @Override
    public int getScrollColPos() {
        return 0;
    }

    @Override
    public int getScrollRowPos() {
        return 0;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void hideSoftInputWindow() {

    }

    @Override
    public void onDrawReport(Paint pnLine, Canvas pCanvs, Rect _rcAtom) {

    }

    @Override
    public void resetBackgroundResource(Rect rcView) {

    }

    @Override
    public void setScrollPosition(int nRow, int nCol) {

    }

    @Override
    public void setValue(String strValue) {

    }

    @Override
    public void setScrollRect(Rect rcRegion) {

    }
}
