package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;
import com.bralador.pqcore.topapp.gdi.GDIMgr;
import com.bralador.pqcore.topapp.gdi.ObjectBrush;
import com.bralador.pqcore.topapp.gdi.ObjectFont;
import com.bralador.pqcore.topapp.gdi.ObjectImage;
import com.bralador.pqcore.topapp.gdi.ObjectPen;

/**
 * Settings of an atom that every atom has: its variable name, the show flags and the keys of its
 * GDI objects (pen, brush, font, image) in the document's GDI table.
 * <p>
 * Archive (load only): String variable name, boolean disabled, boolean hidden, boolean shadow,
 * int opacity (0..100), int pen key, int brush key, int font key, int image key, boolean pen fill,
 * boolean brush fill, then the DB field the atom is bound to: int DB index, String table, String
 * field, int field type (0 char, 1 integer, 2 text, 3 and 4 decimal, 5 date-time, 6 binary),
 * String field type name ("char", "text", "datetime" ...), int field length, boolean load field
 * (the field's value comes from the inquiry). A key of -1 is no object; "" is no field.
 */
public class Attrib implements ISerializeX {

    public static final int GDI_PEN = 0;
    public static final int GDI_BRUSH = 1;
    public static final int GDI_FONT = 2;
    public static final int GDI_IMAGE = 3;

    protected String m_strProperVar = "";
    protected boolean m_bDisable = false;
    protected boolean m_bHidden = false;
    protected boolean m_bShadow = false;
    protected int m_nOpacity = 100;
    protected int[] m_naGDIKey = new int[]{-1, -1, -1, -1};
    protected boolean m_bPenFill = false;
    protected boolean m_bBrushFill = false;
    protected int m_nDBIndex = 0;
    protected String m_strTableName = "";
    protected String m_strFieldName = "";
    protected int m_nFieldType = 0;
    protected String m_strFieldType = "char";
    protected int m_nFieldLength = 0;
    protected boolean m_bLoadField = false;
    protected GDIMgr m_pGDIMgr;
    protected Atom m_objTargetAtom;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        if (!ar.isStored()) {
            m_strProperVar = ar.toStringX();
            m_bDisable = ar.toBoolean();
            m_bHidden = ar.toBoolean();
            m_bShadow = ar.toBoolean();
            m_nOpacity = ar.toInt();
            for (int i = 0; i < m_naGDIKey.length; i++)
                m_naGDIKey[i] = ar.toInt();
            m_bPenFill = ar.toBoolean();
            m_bBrushFill = ar.toBoolean();
            m_nDBIndex = ar.toInt();
            m_strTableName = ar.toStringX();
            m_strFieldName = ar.toStringX();
            m_nFieldType = ar.toInt();
            m_strFieldType = ar.toStringX();
            m_nFieldLength = ar.toInt();
            m_bLoadField = ar.toBoolean();
        }
    }

    public String getProperVar() {
        return m_strProperVar;
    }

    public boolean isDisable() {
        return m_bDisable;
    }

    public void setDisable(boolean bDisable) {
        m_bDisable = bDisable;
    }

    public boolean isHidden() {
        return m_bHidden;
    }

    public void setHidden(boolean bHidden) {
        m_bHidden = bHidden;
    }

    public boolean isShadow() {
        return m_bShadow;
    }

    public int getOpacity() {
        return m_nOpacity;
    }

    public void setOpacity(int nOpacity) {
        m_nOpacity = nOpacity;
    }

    public boolean isPenFill() {
        return m_bPenFill;
    }

    public boolean isBrushFill() {
        return m_bBrushFill;
    }

    /**
     * @param nKind GDI_PEN, GDI_BRUSH, GDI_FONT or GDI_IMAGE
     */
    public void setGDIKey(int nKind, int nKey) {
        m_naGDIKey[nKind] = nKey;
    }

    public int getPenKey() {
        return m_naGDIKey[GDI_PEN];
    }

    public int getBrushKey() {
        return m_naGDIKey[GDI_BRUSH];
    }

    public int getFontKey() {
        return m_naGDIKey[GDI_FONT];
    }

    public int getImageKey() {
        return m_naGDIKey[GDI_IMAGE];
    }

    public int getDBIndex() {
        return m_nDBIndex;
    }

    public String getTableName() {
        return m_strTableName;
    }

    public String getFieldName() {
        return m_strFieldName;
    }

    public void setFieldName(String strName) {
        m_strFieldName = strName;
    }

    public int getFieldType() {
        return m_nFieldType;
    }

    public String getFieldTypeString() {
        return m_strFieldType;
    }

    public void setFieldTypeString(String strType) {
        m_strFieldType = strType;
    }

    public int getFieldLength() {
        return m_nFieldLength;
    }

    public void setFieldLength(int nLength) {
        m_nFieldLength = nLength;
    }

    public boolean isLoadField() {
        return m_bLoadField;
    }

    public void setLoadField(boolean bLoadField) {
        m_bLoadField = bLoadField;
    }

    public GDIMgr getGDIManager() {
        return m_pGDIMgr;
    }

    public void setGDIManager(GDIMgr pGDIMgr) {
        m_pGDIMgr = pGDIMgr;
    }

    public ObjectPen getPen(int nKey) {
        return m_pGDIMgr != null ? m_pGDIMgr.getPen(nKey) : null;
    }

    public ObjectBrush getBrush(int nKey) {
        return m_pGDIMgr != null ? m_pGDIMgr.getBrush(nKey) : null;
    }

    public ObjectFont getFont(int nKey) {
        return m_pGDIMgr != null ? m_pGDIMgr.getFont(nKey) : null;
    }

    public ObjectImage getImage(int nKey) {
        return m_pGDIMgr != null ? m_pGDIMgr.getImage(nKey) : null;
    }

    public Atom getTargetAtom() {
        return m_objTargetAtom;
    }

    public void setTargetAtom(Atom objAtom) {
        m_objTargetAtom = objAtom;
    }
}
