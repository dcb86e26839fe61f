/*
 * Appends a string to a named file inside a directory under the external storage root, creating
 * the directory and file when missing. It does this only while storage is mounted, and any
 * exception is caught and ignored.
 */
package com.telrotor.push;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class Utils {
	
	public static void writeToSDcardFile(String file, String destDirStr, String szOutText)
	{	
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			try
			{ 
				File SDFile = android.os.Environment.getExternalStorageDirectory();
				// destDirStr is appended directly to the root path, so it needs a leading
				// separator: "/logs" gives <root>/logs. mkdir creates only the last level, so its
				// parent must already exist.
				File destDir = new File(SDFile.getAbsolutePath() + destDirStr);
				if(!destDir.exists())
					destDir.mkdir();
				File myFile = new File(destDir + File.separator + file);
				if(!myFile.exists())
				{
					myFile.createNewFile();
				}	
				// Opening in append mode (true) keeps earlier content. getBytes uses the platform
				// default charset.
				FileOutputStream outputStream = new FileOutputStream(myFile, true);
				try
				{
					outputStream.write(szOutText.getBytes()); 
				}
				finally
				{
					outputStream.close();
				}
			} 
			catch (Exception e) { e.getStackTrace(); }
		}
	}

}
