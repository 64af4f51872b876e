package com.bralador.pqbos.model.event;

import java.util.EventObject;

/**
 * A popup row was chosen; the source is the popup.
 */
public class PopupSelectEvent extends EventObject {

    public PopupSelectEvent(Object source) {
        super(source);
    }
}
