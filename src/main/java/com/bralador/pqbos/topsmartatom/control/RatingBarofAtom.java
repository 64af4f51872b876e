package com.bralador.pqbos.topsmartatom.control;

import android.content.Context;
import android.widget.RatingBar;

import com.bralador.pqcore.library.TypeX;

/**
 * The control of a rating atom: stars; its value is the rating, as text.
 */
public class RatingBarofAtom extends RatingBar {

    public RatingBarofAtom(Context context, int nStars) {
        super(context);
        setNumStars(nStars);
    }

    public void setValue(String strValue) {
        setRating((float) TypeX.toDouble(strValue));
    }
}
