package com.jalvavan.store.entity;

/**
 * One row of the collect table: a product counted in the stock-take.
 */
public class Collect {

	public Integer id;

	public String prod_code;

	public Integer qty;

	public String prod_id;

	public Collect(Integer id, String prod_code, Integer qty, String prod_id) {
		this.id = id;
		this.prod_code = prod_code;
		this.qty = qty;
		this.prod_id = prod_id;
	}

	public Integer getId() {
		return id;
	}

	public String getProd_code() {
		return prod_code;
	}

	public Integer getQty() {
		return qty;
	}

	public String getProd_id() {
		return prod_id;
	}
}
