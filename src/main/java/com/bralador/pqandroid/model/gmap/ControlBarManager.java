package com.bralador.pqandroid.model.gmap;

import android.app.AlertDialog;

import com.bralador.pqandroid.R;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topwebatom.PictureAtom;

/**
 * The form's menus that are not an atom's own.
 */
public class ControlBarManager {

    private MapModelActivity m_objActivity;

    public ControlBarManager(MapModelActivity objActivity) {
        m_objActivity = objActivity;
    }

    /**
     * The ways to give the picture strVarName an image, camera or gallery; the one chosen opens
     * ImageViewActivity with it.
     */
    public void showLinkTypeMenu(String strVarName) {
        final Atom objAtom = m_objActivity.getDocument().getAtomByVarName(strVarName);
        if (!(objAtom instanceof PictureAtom))
            return;
        new AlertDialog.Builder(m_objActivity)
                .setTitle(R.string.msg_input_5)
                .setItems(new CharSequence[]{m_objActivity.getString(R.string.msg_picture_1), m_objActivity.getString(R.string.msg_picture_2)},
                        (dialog, nWhich) -> ((PictureAtom) objAtom).getControl().openImageView(nWhich == 0 ? 0 : 3, false))
                .show();
    }
}
