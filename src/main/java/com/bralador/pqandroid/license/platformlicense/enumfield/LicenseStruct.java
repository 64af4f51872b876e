package com.bralador.pqandroid.license.platformlicense.enumfield;

/**
 * Fields of the platform licence kept by LicenseFile
 */
public enum LicenseStruct
{
    PRODUCT,        // product code
    SERIAL_NUMBER,
    PHONE_NUMBER,
    CYCTIME         // licence cycle date, yyyyMMdd
}
