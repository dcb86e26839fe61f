package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DatabaseField;

public class City {

	/**
	 * id is the ORMLite id, numbered in the order the config lists the cities.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String city;
	@DatabaseField
	private String country;

	public void setId(int id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
