package com.bralador.pqcore.library;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for the structured data services.
 */
public class XmlLib
{
    /** The attribute's value; null when the node is no element or has no such attribute. */
    public static String getAttribute(Node objNode, String strName)
    {
        if( !(objNode instanceof Element) || !((Element) objNode).hasAttribute(strName) )
            return null;
        return ((Element) objNode).getAttribute(strName);
    }

    /** The attribute's value; "" when it is absent. */
    public static String getStringAttribute(Node objNode, String strName)
    {
        String strValue = getAttribute(objNode, strName);
        return strValue == null ? "" : strValue;
    }

    /** The first child element with the name, or null. */
    public static Node selectSingleChildNode(Node objNode, String strName)
    {
        for( Node objChild = objNode.getFirstChild(); objChild != null; objChild = objChild.getNextSibling() )
        {
            if( objChild.getNodeType() == Node.ELEMENT_NODE && strName.equals(objChild.getNodeName()) )
                return objChild;
        }
        return null;
    }

    /** The text inside the node; "" for none. */
    public static String getTextValue(Node objNode)
    {
        String strText = objNode == null ? null : objNode.getTextContent();
        return strText == null ? "" : strText;
    }
}
