package com.telrotor.sociallanguage.vo;

/**
 * Simple class that holds the result of a check for updates.
 */
public class UpdateInfo {
	/** Indicates if a newer version was found */
	public boolean  hasNewerVersion = false;

	/** Optional: code number of the new version found on the server */
	public String versionCode = null;

	/** Optional: description of the new version found on the server */
	public String updateInfo = null;

	/** Optional: download URL of the new version */
	public String downloadURL = null;
	
	/**
	 * Defaults to false, so a result that is never filled never forces an update.
	 */
	public boolean forceUpdate = false;
}
