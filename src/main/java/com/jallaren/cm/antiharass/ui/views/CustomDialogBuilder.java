package com.jallaren.cm.antiharass.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.jallaren.mm.R;

/** Builds a CustomDialog whose buttons take view click listeners (the error report screen's form). */
public class CustomDialogBuilder
{
	private final CustomDialog.Builder builder;
	private View.OnClickListener positive;
	private View.OnClickListener negative;
	private DialogInterface.OnDismissListener dismissListener;

	public CustomDialogBuilder(Context context)
	{
		builder = new CustomDialog.Builder(context);
	}

	public CustomDialogBuilder setTitle(int resId) { builder.setTitle(resId); return this; }

	public CustomDialogBuilder setMessage(int resId) { builder.setMessage(resId); return this; }

	public CustomDialogBuilder setPositiveButton(int textId, View.OnClickListener listener)
	{
		builder.setPositiveButton(textId, null);
		positive = listener;
		return this;
	}

	public CustomDialogBuilder setNegativeButton(int textId, View.OnClickListener listener)
	{
		builder.setNegativeButton(textId, null);
		negative = listener;
		return this;
	}

	public CustomDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener)
	{
		dismissListener = listener;
		return this;
	}

	public CustomDialog create()
	{
		CustomDialog dialog = builder.create();
		if (positive != null) dialog.findViewById(R.id.dialog_positive).setOnClickListener(positive);
		if (negative != null) dialog.findViewById(R.id.dialog_negative).setOnClickListener(negative);
		dialog.setOnDismissListener(dismissListener);
		return dialog;
	}
}
