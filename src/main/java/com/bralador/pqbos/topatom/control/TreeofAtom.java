package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.BrowseAtom;
import com.bralador.pqbos.topatom.Tree;
import com.bralador.pqbos.topatom.TreeAttrib;
import com.bralador.pqbos.topatom.extra.TreeNode;

import java.util.ArrayList;

/**
 * The view of a tree: column headers over node rows, one text cell per column; a node's first cell
 * is indented by its level. A tap on a node folds or unfolds its children.
 */
public class TreeofAtom extends LinearLayout {

    /** Height of the header and of a node row, in model units. */
    private static final int ROW_HEIGHT = 30;
    /** Indent per level of the first cell, in model units. */
    private static final int INDENT = 16;

    /** The header: its first control holds the column labels. */
    public static class ColumnHeader extends HorizontalScrollView {
        private LinearLayout m_wndFirst;

        public ColumnHeader(Context context) {
            super(context);
            m_wndFirst = new LinearLayout(context);
            addView(m_wndFirst);
        }

        public ViewGroup getFirstHeaderControl() {
            return m_wndFirst;
        }
    }

    private ColumnHeader m_wndHeader;
    private LinearLayout m_wndBody;
    private ArrayList<Integer> m_alColumnWidth = new ArrayList<Integer>();
    private ArrayList<TreeNode> m_alNode = new ArrayList<TreeNode>();

    public TreeofAtom(Context context, Tree objAtom) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(((TreeAttrib) objAtom.getAttrib()).getBackColor().getARGB());
        m_wndHeader = new ColumnHeader(context);
        m_wndHeader.setBackgroundColor(Color.LTGRAY);
        addView(m_wndHeader);
        m_wndBody = new LinearLayout(context);
        m_wndBody.setOrientation(VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(m_wndBody);
        addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public ColumnHeader getColumnHeader() {
        return m_wndHeader;
    }

    public int getHeaderColumnHeight() {
        return (int) (ROW_HEIGHT * GraphicLib.s_fScaleY);
    }

    /** Puts a label for each column of the attribute into the header. */
    public void createColumnItem(TreeAttrib attrib, int nHeight) {
        m_alColumnWidth.clear();
        for (int i = 0; i < attrib.getBrowseAtoms().size(); i++) {
            BrowseAtom objColumn = (BrowseAtom) attrib.getBrowseAtoms().get(i);
            int nWidth = (int) (objColumn.getColumnWidth() * GraphicLib.s_fScale);
            m_alColumnWidth.add(nWidth);
            TextView label = new TextView(getContext());
            label.setText(objColumn.getColumLabel());
            label.setSingleLine(true);
            label.setGravity(Gravity.CENTER_VERTICAL);
            GraphicLib.setTextAlign(label, objColumn.getAlignType());
            m_wndHeader.getFirstHeaderControl().addView(label, new LinearLayout.LayoutParams(nWidth, nHeight));
        }
    }

    public void clearTreeNode() {
        m_alNode.clear();
        m_wndBody.removeAllViews();
    }

    /**
     * Adds a node (under objParent, null at the top level) after the parent's last descendant, with
     * a cell per column showing the data.
     */
    public TreeNode addTreeListItem(TreeNode objParent, Object[] arData) {
        LinearLayout row = new LinearLayout(getContext());
        final TreeNode objNode = new TreeNode(objParent, row);
        for (int i = 0; i < Math.max(m_alColumnWidth.size(), arData.length); i++) {
            TextView cell = new TextView(getContext());
            cell.setSingleLine(true);
            cell.setGravity(Gravity.CENTER_VERTICAL);
            cell.setText(i < arData.length && arData[i] != null ? arData[i].toString() : "");
            if (i == 0)
                cell.setPadding((int) (objNode.getLevel() * INDENT * GraphicLib.s_fScale), 0, 0, 0);
            int nWidth = i < m_alColumnWidth.size() ? m_alColumnWidth.get(i) : ViewGroup.LayoutParams.WRAP_CONTENT;
            row.addView(cell, new LinearLayout.LayoutParams(nWidth, getHeaderColumnHeight()));
            objNode.getCells().add(cell);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objNode.setExpanded(!objNode.isExpanded());
                showChildren(objNode, objNode.isExpanded());
            }
        });

        int nIndex = m_alNode.size();
        if (objParent != null) {
            TreeNode objLast = objParent;
            while (!objLast.getChildren().isEmpty())
                objLast = objLast.getChildren().get(objLast.getChildren().size() - 1);
            nIndex = m_alNode.indexOf(objLast) + 1;
            objParent.getChildren().add(objNode);
            if (!objParent.isExpanded() || objParent.getRowView().getVisibility() != View.VISIBLE)
                row.setVisibility(View.GONE);
        }
        m_alNode.add(nIndex, objNode);
        m_wndBody.addView(row, nIndex);
        return objNode;
    }

    /** Shows or hides the node's descendants (a folded child keeps its own children hidden). */
    private void showChildren(TreeNode objNode, boolean bShow) {
        for (TreeNode objChild : objNode.getChildren()) {
            objChild.getRowView().setVisibility(bShow ? View.VISIBLE : View.GONE);
            showChildren(objChild, bShow && objChild.isExpanded());
        }
    }

    public void setTreeNodeText(TreeNode objNode, int nCol, String strText) {
        TextView cell = getTreeNodeText(objNode, nCol);
        if (cell != null)
            cell.setText(strText);
    }

    /** The node's cell of the column, or null. */
    public TextView getTreeNodeText(TreeNode objNode, int nCol) {
        return nCol < objNode.getCells().size() ? objNode.getCells().get(nCol) : null;
    }
}
