/*
 * Binds each feedback row map to the full bad-product item layout, the n-th key filling the n-th
 * view id; the upper-case keys must match the row maps exactly.
 */
package com.jalvavan.store.adapter;

import android.content.Context;

import com.jalvavan.store.activity.R;

import java.util.List;
import java.util.Map;

/**
 * The shop's defective-product feedback: code, date, description and status.
 */
public class BadProductListViewAdapter extends MapListViewAdapter {

	public BadProductListViewAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_full_bad_product,
				new String[] { "PROD_CODE", "FEEDBACK_DATE", "CONTENT", "STATUS" },
				new int[] { R.id.prod_code, R.id.feedback_date, R.id.remarks, R.id.status });
	}
}
