/*
 * Plain holder for one row, filled either through the full constructor or field by field with the
 * setters after the empty one.
 */
package com.jalvavan.store.entity;

/**
 * One row of the rlb table, laid out like collect.
 */
public class Rlb {

	public Integer id;

	public String prod_code;

	public Integer qty;

	public String prod_id;

	public Rlb() {

	}

	public Rlb(Integer id, String prod_code, Integer qty, String prod_id) {
		this.id = id;
		this.prod_code = prod_code;
		this.qty = qty;
		this.prod_id = prod_id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setProd_code(String prod_code) {
		this.prod_code = prod_code;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public void setProd_id(String prod_id) {
		this.prod_id = prod_id;
	}
}
