/*
 * Holds one stock row: product class, barcode, expected quantity and actual quantity. The
 * constants name the stock table's columns for use in queries.
 */
package com.jalvavan.store.entity;

public class Stock {
	
	public static final String ID = "id";

	public static final String PROD_CLS = "prod_cls";

    public static final String INTL_BC = "intl_bc";
	
	public static final String EXP_QTY = "exp_qty";
	
	public static final String QTY = "qty";


	public Integer id;

	public String prod_cls;

	public String intl_bc;

	public Integer exp_qty;  //期望数量
	
	public Integer qty;     //实际数量

	/**
	 * Leaves id null, for rows not yet stored. The order is prod_cls, then intl_bc.
	 */
	public Stock(String prod_cls, String intl_bc, Integer exp_qty, Integer qty) {
		this.prod_cls = prod_cls;
		this.exp_qty = exp_qty;
		this.intl_bc = intl_bc;
		this.qty = qty;
	}
	
	/**
	 * The order here is intl_bc, then prod_cls, which is the reverse of the constructor above.
	 * Both are Strings, so a swap compiles but fills the wrong fields.
	 */
	public Stock(Integer id, String intl_bc, String prod_cls, Integer exp_qty, Integer qty) {
		this.id = id;
		this.intl_bc = intl_bc;
		this.prod_cls = prod_cls;
		this.exp_qty = exp_qty;
		this.qty = qty;
	}
	
	public String getIntl_bc() {
        return intl_bc;
    }

    public void setIntl_bc(String intl_bc) {
        this.intl_bc = intl_bc;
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

	public Integer getExp_qty() {
		return exp_qty;
	}

	public void setExp_qty(Integer exp_qty) {
		this.exp_qty = exp_qty;
	}

}
