package com.bralador.pqbos.topatom;

import android.content.Context;
import android.view.View;

import com.bralador.pqbos.topatom.control.TreeofAtom;

/**
 * A tree list: nodes in rows under column headers (TreeofAtom). It starts with the columns of its
 * attribute; a grid XML (XmlTreeService) gives it columns and nodes.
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
}
