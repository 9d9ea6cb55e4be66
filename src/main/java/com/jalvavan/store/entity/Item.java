package com.jalvavan.store.entity;

public class Item {
    private String code;
    private String name;
    private int imgId;

    /**
     * The third argument is stored as imgId, not as an identifier of the item.
     */
    public Item(String code, String name, int id) {
        this.code = code;
        this.name = name;
        this.imgId = id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getImgId() {
        return imgId;
    }
}
