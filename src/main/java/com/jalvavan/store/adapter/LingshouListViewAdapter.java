/*
 * Daily retail rows on item_full_lingshou; the protected constructor lets a subclass use its own
 * layout and keys while keeping the sums.
 */
package com.jalvavan.store.adapter;

import android.content.Context;

import com.jalvavan.store.activity.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Retail sums per day, with the totals of QTY and VAL over all rows.
 */
public class LingshouListViewAdapter extends MapListViewAdapter {

	public LingshouListViewAdapter(Context context, List<Map<String, Object>> list) {
		this(context, list, R.layout.item_full_lingshou, new String[] { "FSCL_DATE", "QTY", "VAL" },
				new int[] { R.id.fscl_date, R.id.qty, R.id.val });
	}

	protected LingshouListViewAdapter(Context context, List<Map<String, Object>> list, int layout, String[] from, int[] to) {
		super(context, list, layout, from, to);
	}

	public BigDecimal getSumQty() {
		return sum("QTY");
	}

	public BigDecimal getSumVal() {
		return sum("VAL");
	}

	/**
	 * Adds each non-null value parsed from its text, so decimals add exactly; for example, VAL
	 * 12.50 and 3.2 give 15.70. Missing keys are skipped, and no rows give 0.
	 */
	private BigDecimal sum(String key) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, ?> row : rows) {
			if (row.get(key) != null) {
				sum = sum.add(new BigDecimal(row.get(key).toString()));
			}
		}
		return sum;
	}
}
