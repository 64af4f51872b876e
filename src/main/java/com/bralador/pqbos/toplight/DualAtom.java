package com.bralador.pqbos.toplight;

import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Touch;

import java.util.List;

/**
 * Finds where the focus goes after an input: the next atom in tab order that takes input (a
 * Touch atom) and is neither disabled nor hidden, within the same scroll as the atom.
 */
public class DualAtom {
	private List<Atom> m_alOrderAtom;

	public DualAtom(List<Atom> alOrderAtom) {
		m_alOrderAtom = alOrderAtom;
	}

	/** The next such atom after objAtom (after the last comes the first), or null. */
	public Atom getNext(Atom objAtom) {
		int nIndex = m_alOrderAtom.indexOf(objAtom);
		for (int i = 1; nIndex != -1 && i < m_alOrderAtom.size(); i++) {
			Atom objNext = m_alOrderAtom.get((nIndex + i) % m_alOrderAtom.size());
			if (objNext instanceof Touch && objNext.getScrollAtom() == objAtom.getScrollAtom()
					&& !objNext.getAttrib().isDisable() && !objNext.getAttrib().isHidden())
				return objNext;
		}
		return null;
	}
}
