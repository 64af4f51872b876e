package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralador.lib.gigamole.ShadowLayout;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.AutoCompleteAtom;
import com.bralador.pqbos.topatom.AutoCompleteAttrib;
import com.bralador.pqbos.topatom.extra.AutoCompleteAdapter;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The text box of an AutoCompleteAtom with its suggestions listed under it. The suggestions are
 * the entries of the attribute's memory text or, without one, the rows of its DB query, loaded when
 * the box takes the focus. Those that match what the user types (from the start, or anywhere with
 * "starts/contains" set; ignoring case when set) show in the list, and the atom grows a line per
 * suggestion, up to 5. A tap on one shows it in the box and writes the fields of its original row
 * ("=" separated) into the bound atoms, in order.
 */
public class AutoCompleteofAtom extends LinearLayout {

    private AutoCompleteAtom m_objAtom;
    private ShadowLayout m_wndShadow = null;
    private EditText m_wndEdit;
    private RecyclerView m_wndList;
    private AutoCompleteAdapter m_objAdapter;
    /** All suggestions as shown, and the original row of each (SetOrgData). */
    private ArrayList<String> m_alItem = new ArrayList<>();
    private CStringArray m_saOrgData = new CStringArray();
    /** The suggestions listed now (the adapter's list) and their index in m_alItem. */
    private ArrayList<String> m_alShow = new ArrayList<>();
    private ArrayList<Integer> m_alShowIndex = new ArrayList<>();
    private boolean m_bSetting = false;

    public AutoCompleteofAtom(Context context, AutoCompleteAtom objAtom) {
        super(context);
        m_objAtom = objAtom;
        setOrientation(VERTICAL);
        m_wndEdit = new EditText(context);
        m_wndEdit.setSingleLine(true);
        m_wndEdit.setPadding((int) (4 * GraphicLib.s_fScale), 0, (int) (4 * GraphicLib.s_fScale), 0);
        addView(m_wndEdit, new LayoutParams(LayoutParams.MATCH_PARENT, GraphicLib.getScaleRect(objAtom.getOriginRect()).height()));
        m_wndList = new RecyclerView(context);
        m_wndList.setLayoutManager(new LinearLayoutManager(context));
        m_objAdapter = new AutoCompleteAdapter(m_alShow, objAtom);
        m_wndList.setAdapter(m_objAdapter);
        addView(m_wndList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        m_wndEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean bFocus) {
                if (bFocus)
                    loadItems();
            }
        });
        m_wndEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!m_bSetting)
                    showMatches(s.toString());
            }
        });
        m_wndList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pick(m_wndList.getChildAdapterPosition(v));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * The shadow the view sits in on the form; it is what moves when the list grows.
     */
    public void setParentShadowLayout(ShadowLayout shadowLayout) {
        m_wndShadow = shadowLayout;
    }

    /**
     * Back colour and font of the attribute.
     */
    public void setLandStyle() {
        AutoCompleteAttrib attrib = (AutoCompleteAttrib) m_objAtom.getAttrib();
        setBackgroundColor(attrib.getBackColor().getARGB());
        m_wndEdit.setBackgroundColor(attrib.getBackColor().getARGB());
        GraphicLib.setFontStyle(m_wndEdit, attrib.getFont(attrib.getFontKey()));
    }

    /**
     * The original rows of the suggestions; bReset drops the earlier ones.
     */
    public void SetOrgData(CStringArray saOrgData, boolean bReset) {
        if (bReset)
            m_saOrgData.clear();
        m_saOrgData.addAll(saOrgData);
    }

    private void loadItems() {
        AutoCompleteAttrib attrib = (AutoCompleteAttrib) m_objAtom.getAttrib();
        ArrayList<String> alItem;
        if (attrib.getstrMemory().isEmpty()) {
            // only the first search runs the query: later ones answer null and the items stay
            alItem = m_objAtom.DBHelp();
            if (alItem == null)
                return;
            // the DB lines start with an empty one: line n is row n - 1
            if (!alItem.isEmpty())
                alItem.remove(0);
        } else {
            alItem = m_objAtom.MemoryHelp();
        }
        // a DB line ends in the blank after its last shown column
        alItem.replaceAll(String::trim);
        m_alItem = alItem;
    }

    private void showMatches(String strText) {
        AutoCompleteAttrib attrib = (AutoCompleteAttrib) m_objAtom.getAttrib();
        String strFind = attrib.isbIgnoreCase() ? strText.toLowerCase(Locale.ROOT) : strText;
        m_alShow.clear();
        m_alShowIndex.clear();
        for (int i = 0; !strText.isEmpty() && i < m_alItem.size(); i++) {
            String strItem = attrib.isbIgnoreCase() ? m_alItem.get(i).toLowerCase(Locale.ROOT) : m_alItem.get(i);
            if (attrib.isbStartContains() ? strItem.contains(strFind) : strItem.startsWith(strFind)) {
                m_alShow.add(m_alItem.get(i));
                m_alShowIndex.add(i);
            }
        }
        m_objAdapter.notifyDataSetChanged();
        if (m_wndShadow != null) {
            Rectangle rc = m_objAtom.getRect();
            rc.setHeight(m_objAtom.getOriginRect().getHeight() * (Math.min(m_alShow.size(), 4) + 1));
            m_objAtom.moveControl(m_wndShadow, rc);
        }
    }

    private void pick(int nPosition) {
        if (nPosition < 0 || m_alShowIndex.size() <= nPosition)
            return;
        int nIndex = m_alShowIndex.get(nPosition);
        String strOrg = nIndex < m_saOrgData.size() ? String.valueOf(m_saOrgData.get(nIndex)) : m_alShow.get(nPosition);
        m_bSetting = true;
        m_wndEdit.setText(m_alShow.get(nPosition));
        m_bSetting = false;
        showMatches("");
        String[] strFields = strOrg.split("=");
        ArrayList<Atom> alAtom = m_objAtom.getBindedAtoms();
        for (int i = 0; i < alAtom.size() && i < strFields.length; i++)
            alAtom.get(i).setValue(strFields[i]);
    }
}
