package com.bralador.pqcore.define.service;

/**
 * The services of GlobalInfoService.do.
 */
public enum SERVICE_DEFINE
{
    GLOBALINFO
}
