package com.bralador.pqcore.topapp;

import com.bralador.pqcore.topapp.carrayx.CObArrayX;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

/**
 * Script array value: a list of CVariantX elements.
 */
public class CVarArrayX extends CObArrayX
{
    private static final long serialVersionUID = 1L;

    /** Replaces the elements by those of arSource; bDeep copies each element, else they are shared. */
    public void copy(CVarArrayX arSource, boolean bDeep)
    {
        if( arSource == this ) return;

        clear();
        if( arSource == null ) return;

        for( Object obj : arSource )
            add(bDeep ? new CVariantX((CVariantX) obj) : obj);
    }

    /** Appends each string as a string element. */
    public void attach(CStringArray arValue)
    {
        if( arValue == null ) return;

        for( Object obj : arValue )
            add(new CVariantX((String) obj));
    }

    /** Appends each object: a variant is copied, an execution server or other object is wrapped. */
    public void attach(CObArrayX arValue)
    {
        if( arValue == null ) return;

        for( Object obj : arValue )
        {
            if( obj instanceof CVariantX )
                add(new CVariantX((CVariantX) obj));
            else if( obj instanceof CObjectX )
                add(new CVariantX((CObjectX) obj));
            else
                add(new CVariantX(obj));
        }
    }

    /** Fills arValue (emptied first) with the text of each element. */
    public void getStringArrayX(CStringArray arValue)
    {
        arValue.clear();
        for( Object obj : this )
            arValue.add(((CVariantX) obj).toStringX());
    }

    /** Fills arValue (emptied first) with the server or object each element holds, else the element. */
    public void getObArrayX(CObArrayX arValue)
    {
        arValue.clear();
        for( Object obj : this )
        {
            CVariantX objVar = (CVariantX) obj;
            if( objVar.isExeServer() )
                arValue.add(objVar.toExeServer());
            else if( objVar.getType() == 5 )
                arValue.add(objVar.toObject());
            else
                arValue.add(objVar);
        }
    }
}
