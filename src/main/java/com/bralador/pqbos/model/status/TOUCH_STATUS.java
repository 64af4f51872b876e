package com.bralador.pqbos.model.status;

/**
 * State of the finger on the form: WAIT no touch, DOWN pressed, MOVE dragging (scrolling).
 */
public enum TOUCH_STATUS {
    TOUCH_WAIT, TOUCH_DOWN, TOUCH_MOVE
}
