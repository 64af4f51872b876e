package com.bralador.pqandroid.license.platformlicense.enumfield;

/**
 * Fields of the platform licence update
 */
public enum PlatformField
{
    PHONE_NUMBER,
    PUSH_TOKEN
}
