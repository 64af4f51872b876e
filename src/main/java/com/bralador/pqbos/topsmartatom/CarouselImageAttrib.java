/*
 * Holds the carousel atom's settings and its field-info array, which serialize fills from an
 * archive after the land attributes have been read. The other members only read or replace single
 * values.
 */
package com.bralador.pqbos.topsmartatom;

import com.bralador.pqbos.topatom.LandAttrib;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.carrayx.CObArray;

public class CarouselImageAttrib extends LandAttrib {

    private int m_nCarouselType = 0; ///< 이미지 종류
    private boolean m_bAllLoad = false; ///< 이미지 로드 방법
    private boolean m_bDirectExec = false; ///< SQL 즉시실행
    private boolean m_bMirrorEffect = false; ///< 반사 효과 적용
    private boolean m_bVisibleSlider = false; ///< 하단 Slider 표시

    private int m_nBorderRadius = 0; ///< 라운드 반경
    private boolean m_bSlideAutoPlay = false; ///< 다음 페이지 자동 재생
    private double m_dSlidePlayCycle = 0.0; ///< 자동 재생 주기

    private int m_nRotateType = 0; ///< 회전 종류
    private int m_nFlipType = 0; ///< 뒤집기 종류

    private int m_nImageAlign = 0; ///< 이미지 배열
    private int m_nDisplayType = 0; ///< 이미지 표시 방법

    /**
     * Filled by serialize when loading; setFieldInfo replaces the array reference, not its
     * contents.
     */
    private CObArray	m_FieldInfo			= new CObArray();

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);

        // Only loading reads these values, and it reads them in this fixed order after the land
        // attributes: an int, four booleans, an int, a boolean, a double, four ints, then the
        // field-info array. Moving or inserting a read shifts every later value. Storing writes
        // nothing beyond what super.serialize writes.
        if (!ar.isStored()) {
            m_nCarouselType = ar.toInt();
            m_bAllLoad = ar.toBoolean();
            m_bDirectExec = ar.toBoolean();
            m_bMirrorEffect = ar.toBoolean();
            m_bVisibleSlider = ar.toBoolean();

            m_nBorderRadius = ar.toInt();
            m_bSlideAutoPlay = ar.toBoolean();
            m_dSlidePlayCycle = ar.toDouble();

            m_nRotateType = ar.toInt();
            m_nFlipType = ar.toInt();

            m_nImageAlign = ar.toInt();
            m_nDisplayType = ar.toInt();

            m_FieldInfo.serialize(ar);
        }
    }

    public int getCarouselType() {
        return m_nCarouselType;
    }

    public void setCarouselType(int m_nCarouselType) {
        this.m_nCarouselType = m_nCarouselType;
    }

    public CObArray getFieldInfo() {
        return m_FieldInfo;
    }

    public void setFieldInfo(CObArray m_FieldInfo) {
        this.m_FieldInfo = m_FieldInfo;
    }

    /**
     * The carousel atom reads this to choose between reading every fetched row, repeating while
     * the cursor has more, and a single block of at most ten rows.
     */
    public boolean isAllLoad() {
        return m_bAllLoad;
    }

    public void setAllLoad(boolean m_bAllLoad) {
        this.m_bAllLoad = m_bAllLoad;
    }

    /**
     * The carousel atom's DirectExecute checks this before it queries during window creation.
     */
    public boolean isDirectExec() {
        return m_bDirectExec;
    }

    public void setDirectExec(boolean m_bDirectExec) {
        this.m_bDirectExec = m_bDirectExec;
    }

    public boolean isMirrorEffect() {
        return m_bMirrorEffect;
    }

    public void setMirrorEffect(boolean m_bMirrorEffect) {
        this.m_bMirrorEffect = m_bMirrorEffect;
    }

    public boolean isVisibleSlider() {
        return m_bVisibleSlider;
    }

    public void setVisibleSlider(boolean m_bVisibleSlider) {
        this.m_bVisibleSlider = m_bVisibleSlider;
    }

    public int getImageAlign() {
        return m_nImageAlign;
    }

    public void setImageAlign(int m_nImageAlign) {
        this.m_nImageAlign = m_nImageAlign;
    }

    public int getDisplayType() {
        return m_nDisplayType;
    }

    public void setDisplayType(int m_nDisplayType) {
        this.m_nDisplayType = m_nDisplayType;
    }

    public int getRotateType() {
        return m_nRotateType;
    }

    public void setRotateType(int m_nRotateType) {
        this.m_nRotateType = m_nRotateType;
    }

    public int getFlipType() {
        return m_nFlipType;
    }

    public void setFlipType(int m_nFlipType) {
        this.m_nFlipType = m_nFlipType;
    }

    public int getBorderRadius() {
        return m_nBorderRadius;
    }

    public void setBorderRadius(int m_nBorderRadius) {
        this.m_nBorderRadius = m_nBorderRadius;
    }

    public boolean isSlideAutoPlay() {
        return m_bSlideAutoPlay;
    }

    public void setSlideAutoPlay(boolean m_bSlideAutoPlay) {
        this.m_bSlideAutoPlay = m_bSlideAutoPlay;
    }

    public double getSlidePlayCycle() {
        return m_dSlidePlayCycle;
    }

    public void setSlidePlayCycle(double m_dSlidePlayCycle) {
        this.m_dSlidePlayCycle = m_dSlidePlayCycle;
    }
}
