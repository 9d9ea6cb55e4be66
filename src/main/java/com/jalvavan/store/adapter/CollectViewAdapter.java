/*
 * Binds collect row maps keyed prod_code and qty to the collect layout; setListItems forwards to
 * setDataList, which replaces the rows without notifying.
 */
package com.jalvavan.store.adapter;

import android.content.Context;

import com.jalvavan.store.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * The collected stock-take rows: product code and counted quantity.
 */
public class CollectViewAdapter extends MapListViewAdapter {

	public CollectViewAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.layout.collect, new String[] { "prod_code", "qty" },
				new int[] { R.id.prod_code, R.id.qty });
	}

	public void setListItems(List<HashMap<String, Object>> list) {
		setDataList(list);
	}
}
