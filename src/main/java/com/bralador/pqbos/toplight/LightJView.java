package com.bralador.pqbos.toplight;

/**
 * A view of a document: the document it shows and the frame settings it lays the form out with.
 */
public class LightJView {
	private LightJDoc m_objDoc;
	private FrameAttrib m_objViewAttrib;

	public LightJView(LightJDoc objDoc, FrameAttrib objViewAttrib) {
		m_objDoc = objDoc;
		m_objViewAttrib = objViewAttrib;
	}

	public LightJDoc getDocument() {
		return m_objDoc;
	}

	public FrameAttrib getViewAttrib() {
		return m_objViewAttrib;
	}
}
