package com.britevia.amazer.common;

import android.content.Context;

import com.britevia.amazer.R;

/**
 * Asks to confirm a vote for the named candidate; OK runs the listener, No only closes.
 */
public class ConfirmDialog2 extends ConfirmDialog {

	public ConfirmDialog2(Context context, String name, OnClickListener okListener) {
		super(context, context.getString(R.string.vote_confirm_desc, name), null, null, okListener, null);
	}
}
