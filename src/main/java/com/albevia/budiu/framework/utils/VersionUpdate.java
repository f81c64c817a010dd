package com.albevia.budiu.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.albevia.budiu.R;

/**
 * The dialogs offered after the version check finds a newer version. The optional one can be put
 * off (its button, the back key or a tap outside all count as cancel); the forced one can only be
 * answered with the update, so it stays up until the new version is installed.
 */
public class VersionUpdate {

	public interface OnUpdateListener {
		void onUpdate();

		void onCancel();
	}

	public static Dialog updateDialog(Activity act, final OnUpdateListener listener, String txt) {
		// A finishing activity cannot show a dialog. Callers get null here and must check for it.
		if (act == null || act.isFinishing()) {
			return null;
		}
		AlertDialog dialog = new AlertDialog.Builder(act).setTitle(R.string.update_title).setMessage(txt)
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// dismiss, not cancel, so onCancel is not called after onUpdate.
						dialog.dismiss();
						listener.onUpdate();
					}
				}).setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel, not dismiss, so "later" goes through the same onCancel as the
						// back key or an outside tap.
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				}).create();
		dialog.show();
		return dialog;
	}

	public static Dialog forceUpdateDialog(Activity act, final OnUpdateListener listener, String txt) {
		if (act == null || act.isFinishing()) {
			return null;
		}
		final AlertDialog dialog = new AlertDialog.Builder(act).setTitle(R.string.update_title)
				.setMessage(txt).setCancelable(false).setPositiveButton(R.string.update_now, null).create();
		// getButton returns null until show has created the buttons.
		dialog.show();
		// Set after show so that the button does not close the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// Each tap calls onUpdate again. Nothing closes this dialog, and onCancel is never
				// called.
				listener.onUpdate();
			}
		});
		return dialog;
	}
}
