package com.bralador.pqcore.define;

/**
 * Script event codes that the atoms and services raise by name. A script handles an event in the
 * function "IM" + code. The atoms also raise some events by their literal codes (46, 50, 53, 55,
 * 56, 64, 88, 97, 98), so these codes are kept apart from those.
 */
public class EVS_TYPE
{
    // atom events
    public static final int EVS_A_VALIDATION_CHECK  = 120;
    public static final int EVS_A_SCHEDULE_CLICK    = 121;
    public static final int EVS_A_TIMER_END         = 122;

    // background service events
    public static final int EVS_S_SERVICESTART      = 200;
    public static final int EVS_S_SERVICESTOP       = 201;
    public static final int EVS_S_SERVICELOCATION   = 202;
    public static final int EVS_S_SERVICESTEP       = 203;
}
