/*
 * Wraps a Dialog built from an inflated layout. builder() creates the dialog and looks up its
 * views, and the setters fill them in and return this for chaining. show() then displays it.
 * builder() must run before any setter or show(), because until then the view and dialog fields
 * are null.
 */
package com.gardadex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardadex.chinaexpress.R;

/**
 * Confirm dialog with a title, a message and up to two buttons; each button runs its listener
 * and closes the dialog. Use: new AlertIsoDialog(ctx).builder().setTitle(..).setMsg(..)...show().
 */
public class AlertIsoDialog {
	private Context context;
	private Dialog dialog;
	private TextView titleText;
	private TextView msgText;
	private Button negButton;
	private Button posButton;

	public AlertIsoDialog(Context context) {
		this.context = context;
	}

	public AlertIsoDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alert_iso_dialog, null);
		titleText = (TextView) view.findViewById(R.id.tv_title);
		msgText = (TextView) view.findViewById(R.id.tv_msg);
		negButton = (Button) view.findViewById(R.id.btn_neg);
		posButton = (Button) view.findViewById(R.id.btn_pos);
		// Both buttons stay hidden until a setter binds them, so a dialog given neither has no
		// buttons.
		negButton.setVisibility(View.GONE);
		posButton.setVisibility(View.GONE);
		dialog = new Dialog(context, R.style.add_dialog);
		dialog.setContentView(view);
		return this;
	}

	public AlertIsoDialog setTitle(String title) {
		titleText.setText(title);
		return this;
	}

	public AlertIsoDialog setMsg(String msg) {
		msgText.setText(msg);
		return this;
	}

	public AlertIsoDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertIsoDialog setPositiveButton(String text, final View.OnClickListener listener) {
		bindButton(posButton, text, listener);
		return this;
	}

	public AlertIsoDialog setNegativeButton(String text, final View.OnClickListener listener) {
		bindButton(negButton, text, listener);
		return this;
	}

	private void bindButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismissal comes after the listener, so the dialog is still showing while the
				// listener runs.
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
