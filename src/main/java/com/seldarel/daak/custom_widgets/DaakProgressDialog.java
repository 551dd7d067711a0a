/*
 * Wraps one spinner ProgressDialog that neither the back key nor a touch outside can cancel, so
 * only dismiss() closes it; show(message) replaces the text, and later show() calls keep that new
 * text.
 */
package com.seldarel.daak.custom_widgets;

import android.app.ProgressDialog;
import android.content.Context;

public class DaakProgressDialog {

	ProgressDialog progress;
	Context context;

	public DaakProgressDialog(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		progress = new ProgressDialog(context);
		progress.setMessage("Loading....");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
	}

	public void show() {
		progress.show();
	}

	public void show(String message) {
		progress.setMessage(message);
		progress.show();
	}

	public void dismiss() {
		progress.dismiss();
	}

	public boolean isShowing() {
		return progress.isShowing();
	}
}
