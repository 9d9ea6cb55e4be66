package com.jalvavan.store.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows a list of server rows (maps), one row layout each, with the value of each key in the
 * TextView of the same position. A null list shows no rows.
 */
public class MapListViewAdapter extends SimpleAdapter {

	protected final List<Map<String, ?>> rows;

	public MapListViewAdapter(Context context, List<? extends Map<String, ?>> list, int layout, String[] from, int[] to) {
		this(context, new ArrayList<Map<String, ?>>(), list, layout, from, to);
	}

	private MapListViewAdapter(Context context, List<Map<String, ?>> rows, List<? extends Map<String, ?>> list,
			int layout, String[] from, int[] to) {
		super(context, rows, layout, from, to);
		this.rows = rows;
		setDataList(list);
	}

	public void setDataList(List<? extends Map<String, ?>> list) {
		rows.clear();
		if (list != null) {
			rows.addAll(list);
		}
	}
}
