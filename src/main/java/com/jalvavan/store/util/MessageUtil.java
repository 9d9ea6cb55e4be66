package com.jalvavan.store.util;

import android.os.Message;

public class MessageUtil {
	/**
	 * Marks the message as failed (what -1) with the exception's message as obj.
	 */
	public static void setMessage(Message message, Exception e) {
		message.what = -1;
		message.obj = e.getMessage();
	}
}
