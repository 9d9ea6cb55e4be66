package com.jalvavan.store.adapter;

import android.content.Context;

import com.jalvavan.store.activity.R;

import java.util.List;
import java.util.Map;

/**
 * Stock of one product per shop: code, name, quantity and the quantity still available.
 */
public class KucunListViewAdapter extends MapListViewAdapter {

	public KucunListViewAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_full_kucun, new String[] { "SHOP_CODE", "SHOP_NAME", "QTY", "KEPEI" },
				new int[] { R.id.shop_code, R.id.shop_name, R.id.qty, R.id.kepei });
	}
}
