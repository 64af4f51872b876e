package com.bralador.pqandroid.license.platformlicense.enumfield;

/**
 * Answer of a licence check or update
 */
public enum LicenseState
{
    SUCCESS,    // the licence server accepted
    FAILED      // refused or not reached
}
