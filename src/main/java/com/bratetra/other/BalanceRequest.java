package com.bratetra.other;

import android.content.Context;

/**
 * Act 2005: only the common parameters.
 */
public class BalanceRequest extends BaseHttpRequest {

	public BalanceRequest(Context context) {
		super(context);
	}
}
