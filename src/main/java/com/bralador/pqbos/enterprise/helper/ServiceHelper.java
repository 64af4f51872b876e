package com.bralador.pqbos.enterprise.helper;

import com.bralador.pqbos.enterprise.define.SERVICE_DEFINE;
import com.bralador.pqbos.enterprise.define.SERVICE_EVENT_DEFINE;
import com.bralador.pqbos.enterprise.library.XmlLib;
import com.bralador.pqbos.enterprise.param.ServiceParameter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Service part of a model request (&lt;Service Name=".." Event=".."/&gt;) and of its answer
 * (&lt;Service Result="Y|N" Message=".."/&gt;).
 * DB operations of a save: 1 insert, 2 update, 3 delete.
 */
public class ServiceHelper {

	public static SERVICE_DEFINE GetServiceName(boolean bLoadData, int nDBOperation) {
		return bLoadData ? SERVICE_DEFINE.QUERY : SERVICE_DEFINE.TRANSACTION;
	}

	public static SERVICE_DEFINE GetServiceName(String strServiceName) {
		return SERVICE_DEFINE.valueOf(strServiceName.toUpperCase());
	}

	public static SERVICE_EVENT_DEFINE GetServiceEventName(boolean bLoadData, int nDBOperation) {
		if (bLoadData)
			return SERVICE_EVENT_DEFINE.LOAD;
		switch (nDBOperation) {
		case 1:
			return SERVICE_EVENT_DEFINE.INSERT;
		case 3:
			return SERVICE_EVENT_DEFINE.DELETE;
		default:
			return SERVICE_EVENT_DEFINE.UPDATE;
		}
	}

	public static SERVICE_EVENT_DEFINE GetServiceEventName(String strServiceEventName) {
		return SERVICE_EVENT_DEFINE.valueOf(strServiceEventName.toUpperCase());
	}

	public void MakeRequest(ServiceParameter param, Node serviceNode) {
		((Element) serviceNode).setAttribute("Name", param.getServiceName().name());
		((Element) serviceNode).setAttribute("Event", param.getServiceEventName().name());
	}

	/** The answer's Service part into the parameter; an answer without one failed. */
	public void ResponseResult(ServiceParameter param, Node rootpart) {
		Element service = XmlLib.getChild(rootpart, "Service");
		if (service == null)
			param.setResult(false, "No service in the answer");
		else
			param.setResult("Y".equals(service.getAttribute("Result")), service.getAttribute("Message"));
	}
}
