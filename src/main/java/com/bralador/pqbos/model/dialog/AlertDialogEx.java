package com.bralador.pqbos.model.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The form's list and question dialogs, in the light dialog theme.
 */
public class AlertDialogEx {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        }
    }
}
