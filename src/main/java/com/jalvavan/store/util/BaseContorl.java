package com.jalvavan.store.util;

import android.content.Context;
import android.widget.Toast;

public class BaseContorl {
	/**
	 * Shows the string resource as a short toast.
	 */
	public static void doShowShortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
