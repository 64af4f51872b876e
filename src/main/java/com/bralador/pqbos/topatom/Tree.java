package com.bralador.pqbos.topatom;

import android.content.Context;
import android.view.View;

import com.bralador.pqbos.topatom.control.TreeofAtom;
import com.bralador.pqbos.toplight.StructDataMgr.XmlTreeService;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A tree list: nodes in rows under column headers (TreeofAtom). It starts with the columns of its
 * attribute; a grid XML (XmlTreeService) gives it columns and nodes.
 * <p>
 * Script: value 203 (or 0) set to a grid XML binds it (9 when it is no XML).
 */
public class Tree extends Look {

    protected TreeofAtom m_wndTree;

    public TreeofAtom getWndTree() {
        return m_wndTree;
    }

    @Override
    protected View createControl(Context context) {
        m_wndTree = new TreeofAtom(context, this);
        m_wndTree.createColumnItem((TreeAttrib) m_pAttrib, m_wndTree.getHeaderColumnHeight());
        return m_wndTree;
    }

    @Override
    public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        if (wNameID != 0 && wNameID != 203)
            return set_GdiProperty(wNameID, pvaArgs, pValue);
        if (m_wndTree == null)
            return 7;
        try {
            new XmlTreeService(this).bindingXmlTree(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(pValue.toStringX().getBytes(StandardCharsets.UTF_8))));
            return 0;
        } catch (Exception e) {
            return 9;
        }
    }
}
