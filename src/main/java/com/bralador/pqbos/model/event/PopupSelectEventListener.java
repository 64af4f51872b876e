package com.bralador.pqbos.model.event;

import java.util.EventListener;

/**
 * Told when a row of a popup list has been chosen.
 */
public interface PopupSelectEventListener extends EventListener {
    void popupSelectEventOccured(PopupSelectEvent objEvent);
}
