package com.bralador.pqcore.topapp;

import com.bralador.pqcore.exception.PQSerializeException;

/**
 * An object that is read from (and written to) a model archive.
 */
public interface ISerializeX
{
    void serialize(CArchiveX ar) throws PQSerializeException;
}
