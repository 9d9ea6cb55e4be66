package com.jalvavan.store.adapter;

import android.content.Context;

import com.jalvavan.store.activity.R;

import java.util.List;
import java.util.Map;

/**
 * Retail sale lines: date, receipt number, product, quantity and value, with the same totals.
 */
public class LingshouDtlListViewAdapter extends LingshouListViewAdapter {

	public LingshouDtlListViewAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_full_lingshou_dtl,
				new String[] { "FSCL_DATE", "RLB_NUM", "PROD_CODE", "QTY", "VAL" },
				new int[] { R.id.fscl_date, R.id.rlb_num, R.id.prod_code, R.id.qty, R.id.val });
	}
}
