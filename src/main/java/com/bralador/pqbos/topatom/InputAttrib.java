/*
 * Holds an Input's settings, loaded from an archive after the required-input settings of its base
 * classes, and gives them to the input through getters and setters. The field defaults stay in
 * force until serialize runs on a load archive; a store archive writes nothing here. The decimal
 * places and the process period work together in reCalcProcessPeriod, which rounds a typed number
 * for display or saving.
 */
package com.bralador.pqbos.topatom;

import com.bralador.pqbos.topatom.extra.ValidationRuleType;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.carrayx.CStringArray;
import com.bralador.pqcore.topapp.gdi.ObjectFont;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Settings of an Input.
 * <p>
 * Archive (load only), after InputScndAttrib's values: boolean place holder, String help,
 * boolean read only, boolean multiline, boolean password, int horizontal align (0 left, 1 right,
 * 2 centre), CStringArray menu ("label$form$arg$flag" entries), int link type, String prefix,
 * boolean auto resize, boolean auto resize horizontal, String display type, String default value
 * (or mask), int default value index, boolean numeric, boolean focus border,
 * boolean required border, int validation rule (ValidationRuleType ordinal), double maximum,
 * double minimum, boolean zero shown empty, boolean insert comma, boolean mask save, int decimal
 * places, int process period (0 round, 1 round up, 2 cut), boolean auto tab.
 */
public class InputAttrib extends InputScndAttrib {

    protected boolean m_bPlaceHolder = false;
    protected String m_strHelp = "";
    protected boolean m_bReadOnly = false;
    protected boolean m_bMultiline = false;
    protected boolean m_bPassword = false;
    protected int m_nHorzAlign = 0;
    protected CStringArray m_saMenuList = new CStringArray();
    protected int m_nLinkType = 0;
    protected String m_strPrefix = "";
    protected boolean m_bAutoResize = false;
    protected boolean m_bAutoResizeHorizontal = false;
    protected String m_strDispType = "";
    protected String m_strDefaultValue = "";
    protected int m_nDefaultValueIndex = -1;
    protected boolean m_bInputNum = false;
    protected boolean m_bFocusBorder = false;
    protected boolean m_bRequiredInput = false;
    protected ValidationRuleType m_eValidationRule = ValidationRuleType.None;
    protected double m_dMaxNum = 0;
    protected double m_dMinNum = 0;
    protected boolean m_bNotZero = false;
    protected boolean m_bInsertComma = false;
    protected boolean m_bMaskSave = false;
    /**
     * A second mask-save flag: loading sets it equal to m_bMaskSave, but afterwards each flag can
     * be changed on its own through its setter.
     */
    protected boolean m_bMaskSave2 = false;
    /**
     * Decimal places, used as the BigDecimal scale in reCalcProcessPeriod; the default 0 rounds to
     * a whole number.
     */
    protected int m_nPrimeNum = 0;
    /**
     * Only 1 and 2 choose another mode; 0 and any other value round half up.
     */
    protected int m_nProcessPeriod = 0;
    protected boolean m_bAutoTab = false;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        // The base classes read their values first because the archive stores them first; reading
        // this class's values before them would misalign every later field.
        super.serialize(ar);
        if (!ar.isStored()) {
            m_bPlaceHolder = ar.toBoolean();
            m_strHelp = ar.toStringX();
            m_bReadOnly = ar.toBoolean();
            m_bMultiline = ar.toBoolean();
            m_bPassword = ar.toBoolean();
            m_nHorzAlign = ar.toInt();
            // The list reads its entries from the archive into the existing array object, so a
            // reference taken earlier through getSaMenuList sees the loaded entries.
            m_saMenuList.serialize(ar);
            m_nLinkType = ar.toInt();
            m_strPrefix = ar.toStringX();
            m_bAutoResize = ar.toBoolean();
            m_bAutoResizeHorizontal = ar.toBoolean();
            m_strDispType = ar.toStringX();
            m_strDefaultValue = ar.toStringX();
            m_nDefaultValueIndex = ar.toInt();
            m_bInputNum = ar.toBoolean();
            m_bFocusBorder = ar.toBoolean();
            m_bRequiredInput = ar.toBoolean();
            // The stored int is used directly as an index into the enum's values, so it must be a
            // valid ordinal; any other number throws during the load.
            m_eValidationRule = ValidationRuleType.values()[ar.toInt()];
            m_dMaxNum = ar.toDouble();
            m_dMinNum = ar.toDouble();
            m_bNotZero = ar.toBoolean();
            m_bInsertComma = ar.toBoolean();
            m_bMaskSave = ar.toBoolean();
            m_bMaskSave2 = m_bMaskSave;
            m_nPrimeNum = ar.toInt();
            m_nProcessPeriod = ar.toInt();
            m_bAutoTab = ar.toBoolean();
        }
    }

    public void setOwnerAtom(Input objAtom) {
        setTargetAtom(objAtom);
    }

    /**
     * Rounds a decimal value to the decimal places by the process period; other values pass as
     * they are. For example 2 places: "1.235" gives "1.24" (round), "1.231" gives "1.24" (round
     * up), "1.239" gives "1.23" (cut).
     */
    public String reCalcProcessPeriod(String strValue) {
        BigDecimal value;
        try {
            // Thousands separators and surrounding blanks are removed before parsing, so
            // "1,234.567" with 2 places gives "1234.57" and the result has no commas.
            value = new BigDecimal(strValue.replaceAll(",", "").trim());
        } catch (NumberFormatException e) {
            // Text that does not parse, such as an empty string or "abc", comes back exactly as
            // given, commas included.
            return strValue;
        }
        // UP moves away from zero and DOWN moves toward it, so with 2 places "-1.231" gives
        // "-1.24" when rounding up and "-1.239" gives "-1.23" when cutting.
        RoundingMode mode = m_nProcessPeriod == 1 ? RoundingMode.UP
                : m_nProcessPeriod == 2 ? RoundingMode.DOWN : RoundingMode.HALF_UP;
        // toPlainString never uses an exponent, so 0.0000001 with 7 places gives "0.0000001" and
        // not "1E-7"; the result always has exactly m_nPrimeNum decimals, so "2" with 2 places
        // gives "2.00".
        return value.setScale(m_nPrimeNum, mode).toPlainString();
    }

    public void setFontKey(int nKey) {
        // Records only the key in the attribute's GDI keys; setFont is the call that puts the font
        // object under that key.
        setGDIKey(GDI_FONT, nKey);
    }

    public void setFont(int nKey, ObjectFont objFont) {
        // Writes into the font map held by m_pGDIMgr, so every attribute that uses the same
        // manager and key sees the new font.
        m_pGDIMgr.getGDIFontMap().put(nKey, objFont);
    }

    public boolean getIsPlaceHolder() {
        return m_bPlaceHolder;
    }

    public String getHelp() {
        return m_strHelp;
    }

    public void setHelp(String strHelp) {
        m_strHelp = strHelp;
    }

    public boolean getIsReadOnly() {
        return m_bReadOnly;
    }

    public void setIsReadOnly(boolean bReadOnly) {
        m_bReadOnly = bReadOnly;
    }

    public boolean getIsMultiline() {
        return m_bMultiline;
    }

    public void setIsMultiline(boolean bMultiline) {
        m_bMultiline = bMultiline;
    }

    public boolean getIsPassword() {
        return m_bPassword;
    }

    public int getHorzAlign() {
        return m_nHorzAlign;
    }

    public void setHorzAlign(int nAlign) {
        m_nHorzAlign = nAlign;
    }

    public CStringArray getSaMenuList() {
        return m_saMenuList;
    }

    public int getLinkeType() {
        return m_nLinkType;
    }

    public String getPrefix() {
        return m_strPrefix;
    }

    public boolean isAutoResize() {
        return m_bAutoResize;
    }

    /**
     * Horizontal resizing in a scroll row; every scroll type allows it.
     */
    public boolean isAutoResize(int nScrollType) {
        return m_bAutoResizeHorizontal;
    }

    public void setAutoResize(boolean bAutoResize) {
        m_bAutoResize = bAutoResize;
    }

    public boolean isAutoResizeHorizontal() {
        return m_bAutoResizeHorizontal;
    }

    public String getStrDispType() {
        return m_strDispType;
    }

    public void setStrDispType(String strDispType) {
        m_strDispType = strDispType;
    }

    public String getDefaultValue() {
        return m_strDefaultValue;
    }

    public int getDefalutValueIndex() {
        return m_nDefaultValueIndex;
    }

    public boolean getIsInputNum() {
        return m_bInputNum;
    }

    public boolean isFocusBorder() {
        return m_bFocusBorder;
    }

    public boolean isRequiredInput() {
        return m_bRequiredInput;
    }

    public void setRequiredInput(boolean bRequired) {
        m_bRequiredInput = bRequired;
    }

    public ValidationRuleType getValidationRule() {
        return m_eValidationRule;
    }

    public double getMaxNum() {
        return m_dMaxNum;
    }

    public void setMaxNum(double dMax) {
        m_dMaxNum = dMax;
    }

    public double getMinNum() {
        return m_dMinNum;
    }

    public void setMinNum(double dMin) {
        m_dMinNum = dMin;
    }

    public boolean getIsNotZero() {
        return m_bNotZero;
    }

    public boolean getIsInsertComma() {
        return m_bInsertComma;
    }

    public boolean getIsMaskSave() {
        return m_bMaskSave;
    }

    public void setIsMaskSave(boolean bMaskSave) {
        m_bMaskSave = bMaskSave;
    }

    public void setIsMaskSave2(boolean bMaskSave) {
        m_bMaskSave2 = bMaskSave;
    }

    public void setPrimeNum(int nPrimeNum) {
        m_nPrimeNum = nPrimeNum;
    }

    public void setProcessPeriod(int nPeriod) {
        m_nProcessPeriod = nPeriod;
    }

    public boolean isAutoTab() {
        return m_bAutoTab;
    }

    public void setAutoTab(boolean bAutoTab) {
        m_bAutoTab = bAutoTab;
    }
}
