package com.minelor.engine.utils.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The engine's alert view: a message and one button. The tag tells the engine which alert was
 * answered.
 */
public class CustomAlertDialog extends AlertDialog {
	private int mAlertTag = 0;

	public CustomAlertDialog(Context context) {
		super(context);
	}

	public CustomAlertDialog setAlertTag(int alertTag) {
		mAlertTag = alertTag;
		return this;
	}

	public int getAlertTag() {
		return mAlertTag;
	}

	public CustomAlertDialog setMessageTxt(String message) {
		setMessage(message);
		return this;
	}

	public CustomAlertDialog setPositiveBtn(String text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
		return this;
	}
}
