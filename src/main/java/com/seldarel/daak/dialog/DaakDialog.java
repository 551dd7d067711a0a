/*
 * Shows a title, a message and either a Yes/No button pair or a single Ok button from the
 * daak_dialog layout, with an optional background color. Text, button mode and color are read only
 * in onCreate, so the setters must be called before the dialog is first shown. The buttons get no
 * listeners here; callers attach them through the public button fields, which stay null until
 * onCreate has run.
 */
package com.seldarel.daak.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldarel.daak.R;

public class DaakDialog extends Dialog {

	TextView txtTitle;
	TextView txtMessage;
	public Button btnNegative;
	public Button btnPositive;
	public Button btnSingle;
	LinearLayout linMain;
	LinearLayout linPosNegBtns;

	boolean isSingleButton;
	boolean isSetBaground;

	String message = null;
	String negativeButton = "No";
	String positiveButton = "Yes";
	String singleButton = "Ok";
	String title = null;
	public String hexColor;

	public Activity activity;
	public Dialog dialog;

	public DaakDialog(Activity activity, String title, String message) {
		super(activity);
		this.activity = activity;
		this.title = title;
		this.message = message;
	}

	public void enablePosNegButton(String positiveBtnTtl, String negativeBtnTtl) {
		this.positiveButton = positiveBtnTtl;
		this.negativeButton = negativeBtnTtl;
	}

	public void enableSingleButton() {
		isSingleButton = true;
	}

	public void enableSingleButton(String singleButtonText) {
		singleButton = singleButtonText;
		isSingleButton = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daak_dialog);
		
		linMain = findViewById(R.id.linMain);
		linPosNegBtns = findViewById(R.id.linPosNegBtns);
		txtTitle = findViewById(R.id.txtTitle);
		txtMessage = findViewById(R.id.txtMessage);
		btnNegative = findViewById(R.id.btnNegative);
		btnPositive = findViewById(R.id.btnPositive);
		btnSingle = findViewById(R.id.btnSingle);

		txtTitle.setText(title);
		txtMessage.setText(message);
		btnPositive.setText(positiveButton);
		btnNegative.setText(negativeButton);
		btnSingle.setText(singleButton);

		// Single-button mode hides the whole positive/negative row; without it btnSingle keeps
		// whatever visibility the layout gives it.
		if (isSingleButton) {
			linPosNegBtns.setVisibility(View.GONE);
			btnSingle.setVisibility(View.VISIBLE);
		}
		
		if(isSetBaground) {
			// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
			// IllegalArgumentException for anything else.
			linMain.setBackgroundColor(Color.parseColor(hexColor));
		}

	}
	
	public void setBackgroundHexColor(String hexColor) {
		this.hexColor = hexColor;
		isSetBaground = true;
	}

}
