package com.jalvavan.store.entity;

import java.util.Date;

/**
 * One row of the entitynum table: a running number for an entity, with its date.
 */
public class EntityNum {

	public Integer id;

	public String entity;

	public Integer num;

	public Date date;

	public EntityNum(Integer id, String entity, Integer num, Date date) {
		this.id = id;
		this.entity = entity;
		this.num = num;
		this.date = date;
	}
}
