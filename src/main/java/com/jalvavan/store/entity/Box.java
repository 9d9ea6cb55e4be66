/*
 * Holds one product line in a box: the box number, product code and name, counted and total
 * quantities, and price and value. Its fields are public and are also reached through getters and
 * setters. Nothing here checks or derives values, so VAL is kept only as given and is never
 * computed from PRICE and QTY.
 */
package com.jalvavan.store.entity;

import java.math.BigDecimal;

public class Box {

    public Integer id;//编号

    public String cn;//箱号

    public String PROD_NAME;//商品名

    public String PROD_CODE;//商品码

    public Integer QINGDIAN;//清点数量

    public Integer QTY;//总数量

    /**
     * PRICE and VAL use BigDecimal, which matches the decimal(12,4) columns of the box table and
     * avoids binary rounding.
     */
    public BigDecimal PRICE;

    public BigDecimal VAL;


    public Box() {

    }

    /**
     * id and cn stay null here; callers set them through the setters. Product code comes before
     * name, and total quantity comes before the counted quantity.
     */
    public Box(String prod_code, String prod_name, Integer qty, Integer qingdian, BigDecimal PRICE, BigDecimal VAL) {
        this.PROD_NAME = prod_name;
        this.PROD_CODE = prod_code;
        this.QINGDIAN = qingdian;
        this.QTY = qty;
        this.PRICE = PRICE;
        this.VAL = VAL;
    }

    public String getPROD_NAME() {
        return PROD_NAME;
    }

    public void setPROD_NAME(String PROD_NAME) {
        this.PROD_NAME = PROD_NAME;
    }

    public String getPROD_CODE() {
        return PROD_CODE;
    }

    public void setPROD_CODE(String PROD_CODE) {
        this.PROD_CODE = PROD_CODE;
    }

    public Integer getQTY() {
        return QTY;
    }

    public void setQTY(Integer QTY) {
        this.QTY = QTY;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public Integer getQINGDIAN() {
        return QINGDIAN;
    }

    public void setQINGDIAN(Integer QINGDIAN) {
        this.QINGDIAN = QINGDIAN;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public BigDecimal getPRICE() {
        return PRICE;
    }

    public void setPRICE(BigDecimal PRICE) {
        this.PRICE = PRICE;
    }

    public BigDecimal getVAL() {
        return VAL;
    }

    public void setVAL(BigDecimal VAL) {
        this.VAL = VAL;
    }
}
