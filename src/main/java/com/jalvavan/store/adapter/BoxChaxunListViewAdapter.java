/*
 * Adapts a list of Box lines to rows of item_full_boxchaxun, reusing convertView when one is
 * offered. setDataList only swaps the list, so the caller must call notifyDataSetChanged
 * afterwards, as the activities do.
 */
package com.jalvavan.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavan.store.activity.R;
import com.jalvavan.store.entity.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of a box: code, name, quantity and counted quantity; price and value only for a
 * box whose rows carry a price. A null list shows no rows.
 */
public class BoxChaxunListViewAdapter extends BaseAdapter {

	private final Context context;
	private List<Box> boxs = new ArrayList<Box>();

	public BoxChaxunListViewAdapter(Context context, List<Box> boxs) {
		this.context = context;
		setDataList(boxs);
	}

	public void setDataList(List<Box> boxs) {
		// Keeps the caller's list itself, not a copy, so later changes to it show after the next
		// notify.
		this.boxs = boxs == null ? new ArrayList<Box>() : boxs;
	}

	@Override
	public int getCount() {
		return boxs.size();
	}

	@Override
	public Object getItem(int position) {
		return boxs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_full_boxchaxun, parent, false);
		Box b = boxs.get(position);
		((TextView) v.findViewById(R.id.prod_code)).setText(b.getPROD_CODE());
		((TextView) v.findViewById(R.id.prod_name)).setText(b.getPROD_NAME());
		((TextView) v.findViewById(R.id.qty)).setText(String.valueOf(b.getQTY()));
		((TextView) v.findViewById(R.id.qingdian)).setText(String.valueOf(b.getQINGDIAN()));
		// A null PRICE hides both price and value; both texts are still set, so a hidden price
		// holds the string null.
		int priced = b.getPRICE() == null ? View.GONE : View.VISIBLE;
		TextView price = (TextView) v.findViewById(R.id.price);
		TextView val = (TextView) v.findViewById(R.id.val);
		price.setVisibility(priced);
		val.setVisibility(priced);
		price.setText(String.valueOf(b.getPRICE()));
		val.setText(String.valueOf(b.getVAL()));
		return v;
	}
}
