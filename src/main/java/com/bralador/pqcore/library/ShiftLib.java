package com.bralador.pqcore.library;

/**
 * Packed indexes of the model: the table index in the high 16 bits, the field index in the low
 * 16 bits, e.g. #VALUE(65538) is field 2 of table 1.
 */
public class ShiftLib
{
    /** The field part of a packed index. */
    public static int FIELD(int nPacked)
    {
        return nPacked & 0xFFFF;
    }
}
