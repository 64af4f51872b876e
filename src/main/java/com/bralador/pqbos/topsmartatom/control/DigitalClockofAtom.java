/*
 * Shows a time value as text in a seven-segment asset font, working as a wall clock, a stopwatch
 * or a countdown timer by the attribute's function kind. The constructor picks the mode once, sets
 * the date format and first display, and starts ticking if auto-play is set. All modes share
 * m_lNowTime, the calendar, the format and one Handler, on which the ticking runnable reposts
 * itself; pause and the stop methods remove everything posted there. setTime(Date) stores the
 * value in m_lNowTime while setTime(String) only shows text, so each tick reads and steps
 * m_lNowTime itself.
 */
package com.bralador.pqbos.topsmartatom.control;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.topsmartatom.DigitalClockAtom;
import com.bralador.pqbos.topsmartatom.DigitalClockAttrib;
import com.bralador.pqcore.define.EVS_TYPE;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DigitalClockofAtom extends SmartClockofAtom {

    private Context m_context;
    private DigitalClockAtom m_objAtom;
    private DigitalClockAttrib m_objAttrib;
    private LightJDoc m_objDoc;
    private TextView m_wndView;
    private SimpleDateFormat m_objSDF;
    /**
     * Starts at the current time; the stopwatch and timer modes reset it.
     */
    private Calendar m_objCal = Calendar.getInstance();
    private long m_lNowTime;

    private Handler m_objHandler = new Handler();
    /**
     * Lets the first tick after a start show the starting value before stepping.
     */
    private boolean m_bHandlerFirstAct = true;

    public DigitalClockofAtom(Context context, DigitalClockAtom objAtom){
        super(context);
        m_context = context;
        m_objAtom = objAtom;
        m_objAttrib = (DigitalClockAttrib)objAtom.getAttrib();
        m_objDoc = objAtom.getDocument();
        m_wndView = new TextView(context);
        GraphicLib.setFontStyle(m_wndView, m_objAttrib.getFont(m_objAttrib.getFontKey()));
        // Set after setFontStyle, so this asset font is the typeface shown.
        Typeface objTypeface = Typeface.createFromAsset(context.getAssets(),"dseg7_classic_mini_bold.ttf");
        m_wndView.setTypeface(objTypeface);
        setGravity(Gravity.CENTER);
        addView(m_wndView);

        changeClockAtomView();
    }

    // 0: clock, 1: stopwatch, 2: countdown timer
    private void changeClockAtomView(){
        int nFunctionKind = m_objAttrib.getFunctionKind();
        switch (nFunctionKind){
            case 0:
                m_objSDF = new SimpleDateFormat("HH:mm:ss");
                setTime(m_objCal.getTime());
                if (m_objAttrib.isAutoPlay())
                    clockStart();
                break;
            case 1:
                m_objSDF = new SimpleDateFormat("mm:ss.SS");
                // The stopwatch and timer format in GMT so millisecond counts read as durations,
                // e.g. 90000 ms in timer mode shows "00:01:30".
                m_objSDF.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
                m_objCal.setTimeInMillis(0);
                setTime(m_objCal.getTime());
                if (m_objAttrib.isAutoPlay())
                    stopWatchStart();
                break;
            case 2:
                m_objSDF = new SimpleDateFormat("HH:mm:ss");
                m_objSDF.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
                // Seconds to milliseconds, e.g. 90.5 gives 90500.
                m_objCal.setTimeInMillis((long)(m_objAttrib.getTimerSeconds() * 1000.0));
                setTime(m_objCal.getTime());
                if (m_objAttrib.isAutoPlay())
                    timerStart();
                break;
        }
    }

    public void setTime(String strValue){
        m_wndView.setText(strValue);
    }

    public void setTime(Date dateValue){
        m_lNowTime = dateValue.getTime();
        m_wndView.setText(m_objSDF.format(dateValue));
    }

    /**
     * Clock mode (0) is not started here; it starts only through auto-play in the constructor.
     */
    public void start(){
        if (m_objAttrib.getFunctionKind() == 1){
            stopWatchStart();
        }else if (m_objAttrib.getFunctionKind() == 2){
            timerStart();
        }
    }

    public void stop(){
        if (m_objAttrib.getFunctionKind() == 1){
            stopWatchStop();
        }else if (m_objAttrib.getFunctionKind() == 2){
            timerStop();
        }
    }

    /**
     * Keeps m_lNowTime, so a later start continues from the paused value.
     */
    public void pause(){
        m_objHandler.removeCallbacksAndMessages(null);
    }

    private void clockStart(){
        m_objHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shows the stored time, then advances it one second and reposts after 1000 ms.
                long lValue = m_lNowTime;
                m_lNowTime += 1000;
                setTime(m_objSDF.format(lValue));
                m_objHandler.postDelayed(this, 1000);
            }
        });
    }

    private void stopWatchStart(){
        m_bHandlerFirstAct = true;
        m_objHandler.post(new Runnable() {
            @Override
            public void run() {
                if (m_bHandlerFirstAct == false)
                    m_lNowTime += 10;
                long lValue = m_lNowTime;
                m_bHandlerFirstAct = false;
                // "SS" is the milliseconds' least width: the hundredths go in as the milliseconds,
                // e.g. 1050 ms as 1005 shows "00:01.05"
                setTime(m_objSDF.format(lValue - lValue % 1000 + lValue % 1000 / 10));
                // Stops rescheduling once the configured seconds are reached, e.g. 5 seconds stops
                // at 5000 ms.
                if (m_lNowTime >= m_objAttrib.getStopWatchSeconds() * 1000.0){
                    return;
                }
                m_objHandler.postDelayed(this, 10);
            }
        });
    }

    private void stopWatchStop(){
        m_objHandler.removeCallbacksAndMessages(null);
        // Resets the count and shows zero.
        m_lNowTime = 0;
        m_objCal.setTimeInMillis(0);
        setTime(m_objCal.getTime());
    }

    private void timerStart(){
        m_bHandlerFirstAct = true;
        m_objHandler.post(new Runnable() {
            @Override
            public void run() {
                // E.g. from 3 seconds the ticks show 00:00:03, 00:00:02 and 00:00:01, then the
                // value reaches 0, zero is shown, the timer-end action runs and nothing is
                // reposted; starting at 0 runs the action at once.
                if (m_bHandlerFirstAct == false){
                    m_lNowTime -= 1000;
                }
                long lValue = m_lNowTime;
                if (lValue <= 0){
                    m_objCal.setTimeInMillis(0);
                    setTime(m_objCal.getTime());
                    m_objDoc.executeScriptAction(m_objAtom.getScriptIndex(), EVS_TYPE.EVS_A_TIMER_END, null, true);
                }else {
                    m_bHandlerFirstAct = false;
                    setTime(m_objSDF.format(lValue));
                    m_objHandler.postDelayed(this, 1000);
                }
            }
        });
    }

    private void timerStop(){
        m_objHandler.removeCallbacksAndMessages(null);
        // Resets to the configured seconds rather than to zero.
        m_lNowTime = (long)(m_objAttrib.getTimerSeconds() * 1000.0);
        m_objCal.setTimeInMillis(m_lNowTime);
        setTime(m_objCal.getTime());
    }

    /**
     * Returns the calendar field itself, so changes by a caller affect later displays.
     */
    public Calendar getCalendar(){
        return m_objCal;
    }

    public long getNowTime(){
        return m_lNowTime;
    }
}
