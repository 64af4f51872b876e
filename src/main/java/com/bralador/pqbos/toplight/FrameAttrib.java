package com.bralador.pqbos.toplight;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

/**
 * Settings of a form (the frame): its name, its size in model units and whether it is laid out
 * horizontally. The size may change at run time (a picture that grows the form).
 * Archive (load only): String name, int form width, int form height, boolean horizontal view.
 */
public class FrameAttrib implements ISerializeX {
	private String m_strName = "";
	private int m_nFormWidth = 0, m_nFormHeight = 0;
	private boolean m_bHorizontalView = false;
	private boolean m_bDynamicFormChange = false;

	public String getName() {
		return m_strName;
	}

	public int getFormWidth() {
		return m_nFormWidth;
	}

	public int getFormHeight() {
		return m_nFormHeight;
	}

	public void setFormSize(int nWidth, int nHeight) {
		m_nFormWidth = nWidth;
		m_nFormHeight = nHeight;
	}

	public boolean isHorizontalView() {
		return m_bHorizontalView;
	}

	public void setDynamicFormChange(boolean bChange) {
		m_bDynamicFormChange = bChange;
	}

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		if (!ar.isStored()) {
			m_strName = ar.toStringX();
			m_nFormWidth = ar.toInt();
			m_nFormHeight = ar.toInt();
			m_bHorizontalView = ar.toBoolean();
		}
	}
}
