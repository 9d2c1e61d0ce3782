/*
 * Plain text I/O on external storage: writeTOSDCard replaces a file's content and readFromSDCard
 * reads a file back whole. Both act only when the storage state is MEDIA_MOUNTED and take paths
 * relative to the external storage root.
 */
package com.quadania.mobileappsdk.common;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZTGiantTools {
	
	public static boolean isSDCardAvailable()
	{
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * path is appended straight to the storage root, and filename straight to path, so path needs
	 * leading and trailing separators, e.g. /logs/ plus a.txt. Returns 0 on success and -1 if
	 * storage is unmounted or the write fails; existing content is overwritten.
	 */
	public static int writeTOSDCard(String path,String filename,String content)
	{
		int retcode = -1;
		if(isSDCardAvailable())
		{
			File f = Environment.getExternalStorageDirectory();
			File fpath  = new File(f.getPath() + path);
			File file   = new File(f.getPath() + path + filename);
			if(!fpath.exists())
			{
				//创建文件夹
				fpath.mkdirs();
			}
			if(!file.exists())
			{
				try {
					file.createNewFile();
				} catch (IOException e) {
					Log.e("giant","writeTOSDCard createNewFile fail");
				}				
			}
			try {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(content.getBytes());
				fos.close();
				retcode = 0;
			} catch (IOException e) {
				Log.e("giant", "writeTOSDCard:" + e.toString());
			}
		}
		return retcode;
	}
	
	/**
	 * path is the full relative file path with a leading separator. Returns the bytes decoded in
	 * the platform charset, or null when storage is unmounted or the file can't be read.
	 */
	public static String readFromSDCard(String path)
	{
		String retstr = null;
    	if(isSDCardAvailable())
    	{
    		
    		File f = Environment.getExternalStorageDirectory();
    		String filepath = f.getPath() + path;
    		
			File fileDir=new File(filepath);
	        FileInputStream is;
			try {
				is = new FileInputStream(fileDir);
				ByteArrayOutputStream bos= new ByteArrayOutputStream();
				byte[] array= new byte[1024];
				int len=-1;
				// Copies in 1024-byte chunks until read returns -1, so a file of any size is
				// collected whole before decoding.
				while( (len=is.read(array) )!=-1){ 
				   bos.write(array, 0, len);
				}
				bos.close();
				is.close();
				return bos.toString();
			} catch (FileNotFoundException e) {
				Log.e("giant", "readFromSDCard:" + e.toString());
			} catch (IOException e) {
				Log.e("giant", "readFromSDCard:" + e.toString());
			}			
    	}
    	
		return retstr;
	}	 


}
