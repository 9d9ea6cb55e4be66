/*
 * Holds one scan row. The constants give the scan table's column names so queries can use them
 * instead of repeating literals. The table's TimeStamp column has no field here.
 */
package com.jalvavan.store.entity;

public class Scan {
	
	public static final String ID = "id";

	public static final String PROD_CLS = "prod_cls";

	public static final String QTY = "qty";

	public Integer id;

	public String prod_cls;

	public Integer qty;

	public Scan(Integer id, String prod_cls, Integer qty) {
		this.id = id;
		this.prod_cls = prod_cls;
		this.qty = qty;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getProd_cls() {
		return prod_cls;
	}

	public void setProd_cls(String prod_cls) {
		this.prod_cls = prod_cls;
	}

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

}
