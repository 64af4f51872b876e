package com.bralador.pqbos.enterprise.helper;

import com.bralador.pqbos.enterprise.library.XmlLib;
import com.bralador.pqbos.enterprise.param.ServiceParameter;
import com.bralador.pqbos.topatom.Atom;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Hashtable;

/**
 * The Atom part of a model request: &lt;Item Var=".."&gt;value&lt;/Item&gt; for each atom of the
 * document with a var name, only those of the filter map when the parameter has one.
 */
public class AtomHelper {

	public void MakeRequest(ServiceParameter param, Node atomsNode) {
		Hashtable<String, String> htFilter = param.getFilterAtoms();
		for (Object obj : param.getDocument().getAtomList()) {
			String varName = ((Atom) obj).getVarName();
			if (varName == null || (htFilter != null && !htFilter.containsKey(varName)))
				continue;
			Element item = XmlLib.createChild(atomsNode, "Item");
			item.setAttribute("Var", varName);
			item.setTextContent(((Atom) obj).getValue());
		}
	}
}
