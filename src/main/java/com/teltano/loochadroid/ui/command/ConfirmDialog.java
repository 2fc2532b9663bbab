/*
 * Base class for commands that ask for confirmation. showConfirmDialog builds a CustomDialog whose
 * positive and negative buttons both report to this object. onClick then turns the pressed button
 * into onConfirm or onCancel, both of which do nothing unless a subclass overrides them.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.DialogInterface;

import com.teltano.loochadroid.ui.dialog.CustomDialog;

public abstract class ConfirmDialog implements DialogInterface.OnClickListener,Command{

    protected final String tag=getClass().getSimpleName();

    protected void showConfirmDialog(Context context, int titleResId, int messageResId,int okTextRes,int cancelRes){
        new CustomDialog.Builder(context).setTitleRes(titleResId).setMessageRes(messageResId)
            .setPositiveButtonRes(okTextRes, this).setNegativeButtonRes(cancelRes, this).create().show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE)
            onConfirm();
        else if(which == DialogInterface.BUTTON_NEGATIVE)
            onCancel();
    }

    protected void onConfirm(){}
    protected void onCancel(){}
}
