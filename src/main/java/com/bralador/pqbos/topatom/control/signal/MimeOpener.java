package com.bralador.pqbos.topatom.control.signal;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The MIME type of a file by its extension.
 */
public class MimeOpener {

    /** "application/octet-stream" for an extension the system does not know. */
    public String getMimeType(String strExtension) {
        String strMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(strExtension.toLowerCase(Locale.ROOT));
        return strMime != null ? strMime : "application/octet-stream";
    }
}
