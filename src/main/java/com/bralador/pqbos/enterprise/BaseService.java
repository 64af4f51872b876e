package com.bralador.pqbos.enterprise;

import com.bralador.pqbos.service.DataService;

/**
 * Base of the enterprise-server clients: the server address (ending in "/") and the project name,
 * both from the settings that DataService was started with.
 */
public class BaseService {
	protected String m_strServerAddress = "";

	public BaseService() {
		if (DataService.s_environmentInfo != null)
			m_strServerAddress = DataService.s_environmentInfo.getServerUrl();
	}

	public String getProjectName() {
		return DataService.s_environmentInfo != null ? DataService.s_environmentInfo.getProjectName() : "";
	}
}
