package com.bralador.pqcore.topapp.carrayx;

/**
 * Object array that a script variant can take in (CVariantX.setValue(CObArrayX)).
 */
public class CObArrayX extends CObArray
{
    private static final long serialVersionUID = 1L;
}
