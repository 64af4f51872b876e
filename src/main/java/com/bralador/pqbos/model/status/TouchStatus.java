package com.bralador.pqbos.model.status;

import android.view.MotionEvent;

/**
 * The touch state of the form, set from the activity's touch events. Delayed click scripts run only
 * while no new touch is under way.
 */
public class TouchStatus {

    private static TOUCH_STATUS s_eStatus = TOUCH_STATUS.TOUCH_WAIT;

    public static TOUCH_STATUS getTouchStatus() {
        return s_eStatus;
    }

    public static void onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                s_eStatus = TOUCH_STATUS.TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                s_eStatus = TOUCH_STATUS.TOUCH_MOVE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                s_eStatus = TOUCH_STATUS.TOUCH_WAIT;
                break;
            default:
                break;
        }
    }
}
