package com.bralador.pqcore.param;

import com.bralador.pqcore.define.service.SERVICE_DEFINE;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Request to GlobalInfoService.do and its answer: the global info values (name to value) that
 * scripts and atoms look up.
 */
public class GlobalInfoParameter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private SERVICE_DEFINE m_eService = null;
    private HashMap<String, String> m_mapGlobalInfo = new HashMap<>();

    public SERVICE_DEFINE getService() { return m_eService; }
    public void setService(SERVICE_DEFINE eService) { m_eService = eService; }

    public HashMap<String, String> getGlobalInfo() { return m_mapGlobalInfo; }
}
