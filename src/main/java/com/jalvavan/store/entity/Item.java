/*
 * Immutable triple of a code, a name and an int image id, set once in the constructor and only
 * read afterwards.
 */
package com.jalvavan.store.entity;

public class Item {
    private String code;
    private String name;
    private int imgId;

    public Item(String code, String name, int imgId) {
        this.code = code;
        this.name = name;
        this.imgId = imgId;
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
