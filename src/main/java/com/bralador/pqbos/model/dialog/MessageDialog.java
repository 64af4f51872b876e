package com.bralador.pqbos.model.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Message boxes of the form. s_objModelContext is the activity that shows the form.
 */
public class MessageDialog {

    /** Buttons: OK only. */
    public static final int MB_OK = 1013;
    /** Icon: information. */
    public static final int MB_ICONINFORMATION = 1071;

    public static Context s_objModelContext;
    private static AlertDialog s_objDialog;

    /**
     * @param nButton MB_OK (other values also give one OK button)
     * @param nIcon   MB_ICONINFORMATION shows the information icon
     */
    public static void showMessageDialog(String strTitle, String strMessage, int nButton, int nIcon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(s_objModelContext);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        if (nIcon == MB_ICONINFORMATION)
            builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(android.R.string.ok, null);
        s_objDialog = builder.show();
    }

    /**
     * Shows the input row of a scroll (its editing layout) in a dialog; builderClose closes it.
     */
    public static void showAtomInputRowDialog(Context context, View inputLayout) {
        if (inputLayout.getParent() instanceof ViewGroup)
            ((ViewGroup) inputLayout.getParent()).removeView(inputLayout);
        s_objDialog = new AlertDialog.Builder(context).setView(inputLayout).show();
    }

    public static void builderClose() {
        if (s_objDialog != null && s_objDialog.isShowing())
            s_objDialog.dismiss();
        s_objDialog = null;
    }
}
