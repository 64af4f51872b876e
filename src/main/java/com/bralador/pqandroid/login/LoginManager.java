package com.bralador.pqandroid.login;

import com.bralador.pqandroid.LauncherApplication;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.service.LoginService;
import com.bralador.pqcore.exception.PQRemoteException;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.state.DataSourceInfo;
import com.bralador.pqcore.state.StateManager;

/**
 * Logs the user in to the application server (service.LoginService) at the address and ports of the settings.
 */
public class LoginManager {

	private EnvironmentInfo m_objEnvironmentInfo;

	public LoginManager(EnvironmentInfo objEnvironmentInfo) {
		m_objEnvironmentInfo = objEnvironmentInfo;
	}

	/**
	 * Logs in again, e.g. when the session ran out or a service starts without the app: as the user of the
	 * last login, else the settings' user, in the first selected department. False when the server refuses
	 * (its reason is in UserInfo.getLoginResult) or can't be reached.
	 */
	public boolean executeAutologinAgain() {
		String strId = StringLib.isEmpty(UserInfo.getUserId()) ? m_objEnvironmentInfo.getUserId() : UserInfo.getUserId();
		String strPwd = StringLib.isEmpty(UserInfo.getUserId()) ? m_objEnvironmentInfo.getUserPwd() : UserInfo.getUserPwd();
		String strDepCode = UserInfo.getDepInfoArray().isEmpty() ? "" : UserInfo.getDepInfoArray().get(0).getDeptCode();

		try {
			LoginService objService = new LoginService(m_objEnvironmentInfo.getMOSLicenseNumber(), m_objEnvironmentInfo.getServerUrl(),
					m_objEnvironmentInfo.getServerPort(), m_objEnvironmentInfo.getSSL(), m_objEnvironmentInfo.isSSL());
			if (!objService.executeLogin(strId, strPwd, m_objEnvironmentInfo.getProjectName(), strDepCode, ""))
				return false;
		} catch (PQRemoteException e) {
			return false;
		}

		UserInfo.setUserId(strId);
		UserInfo.setUserPwd(strPwd);
		// the login's data source: the department's module key on DB 0
		if (LauncherApplication.getInstance() != null)
			LauncherApplication.getInstance().setStateManager(new StateManager(new DataSourceInfo(0,
					UserInfo.getDepInfoArray().isEmpty() ? "" : UserInfo.getDepInfoArray().get(0).getModuleKey())));
		return true;
	}
}
