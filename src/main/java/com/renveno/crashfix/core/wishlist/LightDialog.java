/*
 * The static create builds the dialog and sets the title and message from resource ids, and
 * chained button setters then add buttons and return the same dialog. Each setter resolves its
 * label through the dialog's context and passes it to setButton with the matching BUTTON_
 * constant. The constructor is protected, so instances come from create or from a subclass.
 */
package com.renveno.crashfix.core.wishlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An AlertDialog made from a title and a message id; buttons without a label get OK and Cancel.
 */
public class LightDialog extends AlertDialog {

	protected LightDialog(Context context) {
		super(context);
	}

	public static LightDialog create(Context context, int titleId, int messageId) {
		LightDialog dialog = new LightDialog(context);
		dialog.setTitle(titleId);
		dialog.setMessage(context.getString(messageId));
		return dialog;
	}

	public LightDialog setPositiveButton(int labelId, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, getContext().getString(labelId), listener);
		return this;
	}

	public LightDialog setPositiveButton(DialogInterface.OnClickListener listener) {
		return setPositiveButton(android.R.string.ok, listener);
	}

	public LightDialog setNegativeButton(int labelId, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, getContext().getString(labelId), listener);
		return this;
	}

	public LightDialog setNegativeButton(DialogInterface.OnClickListener listener) {
		return setNegativeButton(android.R.string.cancel, listener);
	}
}
