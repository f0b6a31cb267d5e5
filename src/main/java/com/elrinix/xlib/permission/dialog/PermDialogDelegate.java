/*
 * Holds one process-wide hook that builds the guide dialog for a permission type; it is null until
 * a caller sets it.
 */
package com.elrinix.xlib.permission.dialog;

import android.app.Dialog;
import android.content.Context;

import com.elrinix.xlib.permission.common.PermType;

public final class PermDialogDelegate {
    public static IPermDialogCallBack callBack = null;

    public interface IPermDialogCallBack {
        Dialog createGuideDialog(PermType type, Context context, IPermDialogListener listener);
    }

}
