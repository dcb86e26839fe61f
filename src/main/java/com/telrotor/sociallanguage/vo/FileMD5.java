package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DatabaseField;

public class FileMD5 {

	/**
	 * fileName is the ORMLite id, so saving a file's md5 again replaces its row.
	 */
	@DatabaseField(id = true)
	private String fileName;
	@DatabaseField
	private String md5;

	public FileMD5() {
	}

	public FileMD5(String fileName, String md5) {
		this.fileName = fileName;
		this.md5 = md5;
	}

	public String getMD5() {
		return md5;
	}
}
