/*
 * Holds one product row: id, international barcode, product code and prod_id, matching the product
 * table's columns. ProductTask saves lists of these after download.
 */
package com.jalvavan.store.entity;

public class Product {

	public Long id;

	public String intl_bc;//国际条码

	public String prod_code;

	public String prod_id;

	public Product(){

	}
	
	/**
	 * Argument order is id, barcode, code, prod_id. Because the three String arguments can be
	 * swapped without a compile error, callers must keep this order.
	 */
	public  Product(Long id , String intl_bc , String prod_code,String prod_id){
		this.id = id;
		this.intl_bc = intl_bc;
        this.prod_code = prod_code;
        this.prod_id = prod_id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getProd_code() {
		return prod_code;
	}

	public void setProd_code(String prod_code) {
		this.prod_code = prod_code;
	}

	public String getIntl_bc() {
        return intl_bc;
    }

    public void setIntl_bc(String intl_bc) {
        this.intl_bc = intl_bc;
    }

	public String getProd_id() {
		return prod_id;
	}

	public void setProd_id(String prod_id) {
		this.prod_id = prod_id;
	}
}
