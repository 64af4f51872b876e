/*
 * Keeps a list of bound atoms for a rectangle atom and reports the field index of the first one.
 * Its serialization adds nothing beyond RectX.
 */
package com.bralador.pqbos.topatom;

import com.bralador.pqbos.topatom.extra.MultiList;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * 描    述：绑定Atom
 */
public class BindAtom extends RectX {
    protected MultiList m_polBindedatom; // Binded atom
    protected boolean m_bDelBindedatom;

    public BindAtom() {
        m_polBindedatom = new MultiList();
    }
    public MultiList getBindedAtomList() {
        return m_polBindedatom;
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 함수설명 : Atom의 정보 를 file 에서 입출력하기 위한 함수 (Serialization)
    // 리 턴 값 : void
    ////////////////////////////////////////////////////////////////////////////////
    public void callBindAtomSerialize(CArchiveX ar) throws PQSerializeException {
        // Calls RectX's serialize directly, so a subclass that overrides serialize can still run
        // the RectX part.
        super.serialize(ar);
    }

    /**
     * Returns false only when the list is null, and true after clearing it.
     */
    public boolean dropBindatom() {
        if ( m_polBindedatom == null )
            return false;
        m_polBindedatom.removeAll();
        return (m_polBindedatom.getCount() == 0);
    }


    @Override
    public int getFieldIndex() {
        Atom pFieldAtom = null;
        // With no bound atom the field index is Integer.MAX_VALUE; otherwise the first bound atom
        // supplies it.
        if ( m_polBindedatom == null || m_polBindedatom.getCount() == 0 ) {
            pFieldAtom = null;
        } else {
            pFieldAtom = (Atom) m_polBindedatom.get(0);   /// first atom
        }
        if (pFieldAtom != null) {
            return pFieldAtom.getFieldIndex();
        }
        else {
            return Integer.MAX_VALUE;
        }
    }

}
