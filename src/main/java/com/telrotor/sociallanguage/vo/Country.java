/*
 * ORMLite row holding a country's name, native name, capital, two- and three-letter codes and
 * phone code, each paired with a matching "_num" string field. Every field is a column named after
 * the field itself. No field is marked as id, so the table has no primary key on the ORMLite side.
 */
package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DatabaseField;

public class Country {

	@DatabaseField
	private String name_num;
	@DatabaseField
	private String name;
	@DatabaseField
	private String native_name_num;
	@DatabaseField
	private String native_name;
	@DatabaseField
	private String capital_num;
	@DatabaseField
	private String capital;
	@DatabaseField
	private String alpha_2_num;
	@DatabaseField
	private String alpha_2;
	@DatabaseField
	private String alpha_3_num;
	@DatabaseField
	private String alpha_3;
	@DatabaseField
	private String phone_code_num;
	@DatabaseField
	private String phone_code;
	public String getNameNum() {
		return name_num;
	}
	public void setNameNum(String name_num) {
		this.name_num = name_num;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Accessor names do not follow the field names exactly, for example getNative_NameNum reads
	 * native_name_num; ORMLite maps columns by field, so renaming an accessor leaves the table
	 * unchanged.
	 */
	public String getNative_NameNum() {
		return native_name_num;
	}
	public void setNative_NameNum(String native_name_num) {
		this.native_name_num = native_name_num;
	}
	public String getNative_Name() {
		return native_name;
	}
	public void setNative_Name(String native_name) {
		this.native_name = native_name;
	}
	public String getCapitalNum() {
		return capital_num;
	}
	public void setCapitalNum(String capital_num) {
		this.capital_num = capital_num;
	}
	public String getCapital() {
		return capital;
	}
	public void setCapital(String capital) {
		this.capital = capital;
	}
	
	public String getAlpha_2Num() {
		return alpha_2_num;
	}
	public void setAlpha_2Num(String alpha_2_num) {
		this.alpha_2_num = alpha_2_num;
	}
	public String getAlpha_2() {
		return alpha_2;
	}
	public void setAlpha_2(String alpha_2) {
		this.alpha_2 = alpha_2;
	}
	
	public String getAlpha_3Num() {
		return alpha_3_num;
	}
	public void setAlpha_3Num(String alpha_3_num) {
		this.alpha_3_num = alpha_3_num;
	}
	public String getAlpha_3() {
		return alpha_3;
	}
	public void setAlpha_3(String alpha_3) {
		this.alpha_3 = alpha_3;
	}
	
	public String getPhone_codeNum() {
		return phone_code_num;
	}
	public void setPhone_codeNum(String phone_code_num) {
		this.phone_code_num = phone_code_num;
	}
	public String getPhone_code() {
		return phone_code;
	}
	public void setPhone_code(String phone_code) {
		this.phone_code = phone_code;
	}
	
}
