package com.bralador.pqbos.topatom.extra;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A node of a tree: its row view (one TextView per column), its children and whether they show.
 */
public class TreeNode {

    private TreeNode m_objParent;
    private LinearLayout m_wndRow;
    private ArrayList<TextView> m_alCell = new ArrayList<TextView>();
    private ArrayList<TreeNode> m_alChild = new ArrayList<TreeNode>();
    private boolean m_bExpanded = true;

    public TreeNode(TreeNode objParent, LinearLayout wndRow) {
        m_objParent = objParent;
        m_wndRow = wndRow;
    }

    /** 0 at the top level. */
    public int getLevel() {
        return m_objParent == null ? 0 : m_objParent.getLevel() + 1;
    }

    public LinearLayout getRowView() {
        return m_wndRow;
    }

    public ArrayList<TextView> getCells() {
        return m_alCell;
    }

    public ArrayList<TreeNode> getChildren() {
        return m_alChild;
    }

    public boolean isExpanded() {
        return m_bExpanded;
    }

    public void setExpanded(boolean bExpanded) {
        m_bExpanded = bExpanded;
    }
}
