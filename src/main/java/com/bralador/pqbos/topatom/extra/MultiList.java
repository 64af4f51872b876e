/*
 * Holds a document's Atoms and wires each one to the document, the DB master and the GDI manager
 * as it is added directly or read from an archive. It also registers each Atom in the document's
 * map. setDocument must be called before adding or loading, because both paths use the document
 * without a null check.
 */
package com.bralador.pqbos.topatom.extra;

import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.dbmanager.DBMaster;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.clistx.CObList;
import com.bralador.pqcore.topapp.gdi.GDIMgr;
import com.bralador.pqcore.topapp.gdi.GDIMgrBase;

public class MultiList extends CObList {

	private static final long serialVersionUID = 1L;

	private LightJDoc m_objDoc;
	private DBMaster m_objDBMaster;		
	private GDIMgrBase m_pGDIMgr;
	private Information m_pInformation;
	private boolean m_bConvert;

	public MultiList() {
		
	}
	
	public void setDocument(LightJDoc objDoc) {
		m_objDoc = objDoc;
	}
	
	public void setDBMaster(DBMaster objDBMaster) {
		m_objDBMaster = objDBMaster;
	}
	
	public void setGDIManager(GDIMgr pGDIMgr) {
		m_pGDIMgr = pGDIMgr;
	}
	
	public void addDMTAtom(Atom objAtom) {
		objAtom.setDocument(m_objDoc);
		
		this.addTail(objAtom);

		if( m_objDBMaster != null )
			objAtom.setDBMaster(m_objDBMaster);
		if( m_pGDIMgr != null )
			objAtom.setGDIManager((GDIMgr) m_pGDIMgr);
		
		m_objDoc.putAtomToMap(objAtom);
	}
	
	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		// Only loading is handled; a storing archive leaves the list unchanged.
		if( ar.isStored() == false ) {
			// The archive holds a count followed by that many objects.
			int nCount = ar.toInt();
			
			Atom objAtom = null;
                        
			while( nCount-- > 0 ) {		
				objAtom = null;
				
				try {
					// An object that is not an Atom is still read and counted, but it is skipped.
					objAtom = (Atom) ar.readObject();
				} catch( ClassCastException e ) {
					
				}
								
				if( objAtom != null ) {
					objAtom.setDocument(m_objDoc);
					
					this.addTail(objAtom);
					
					if( m_objDBMaster != null )
						objAtom.setDBMaster(m_objDBMaster);
					if( m_pGDIMgr != null )
						objAtom.setGDIManager((GDIMgr) m_pGDIMgr);
					m_objDoc.putAtomToMap(objAtom);
															
					if(m_pInformation != null)
						objAtom.setInformation(m_pInformation);
                }    
			}
			
			// Runs once, after every Atom has been registered with the document.
			m_objDoc.makeConditionOperateArray();
		}
	}
}
