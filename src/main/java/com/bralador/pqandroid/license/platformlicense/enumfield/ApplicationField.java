package com.bralador.pqandroid.license.platformlicense.enumfield;

/**
 * Fields of the application licence, kept by LicenseFile and sent by UpdateApplication
 */
public enum ApplicationField
{
    PRODUCT_CODE,
    SERIAL_NUMBER,
    PHONE_NUMBER,
    PUSH_TOKEN
}
