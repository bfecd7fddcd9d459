package com.bratetra.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File-backed bitmap cache kept under external storage or the app cache directory.
 */
public class ImageFileCache {

	/**
	 * One megabyte in bytes; also used as the divisor that converts free space to megabytes.
	 */
	private int bytesPerMb = 1024 * 1024; // 1Mb
	private Context context;
	public ImageFileCache(Context c){
	    this.context=c;
	    // trim the cache when it grows too large or free space is low.
	    trimCache(getCacheDirectory());
	 }

	 public Bitmap getBitmap(final String url){
		 
		  // build path for the bitmap.
		  final String path=getCacheDirectory();
		  final String file= buildFileName(url);
		  final String filePath=path+"/"+file;
		  Bitmap bitmap = null;
		  // get the file.
		  File f = new File(filePath);
		  // if file exists.
		  if(f.exists()) {
			  bitmap = BitmapFactory.decodeFile(filePath);
			  // delete files that cannot be decoded.
			  if(bitmap == null) {
				  f.delete();
			  }
			  else {
				 // just touch file, to mark that we recently accessed this file.
				 FileUtils.touchFile(filePath);
			  }
		  }
		  return bitmap;
	}

	public void putBitmap(Bitmap bitmap,final String url) {
		//if bitmap is null, skip!
		if(null!=bitmap){
			//check for 10Mb+ free space before writing
			if (isExternalStorageMounted()) {
				// The 10 MB free space check only applies to external storage; the internal cache
				// directory is written without a check.
				if (10 < getAvailableSpaceMb()) {
					writeBitmapFile(bitmap, url);
				}
			} else {
				writeBitmapFile(bitmap, url);
			}
		}
	}
	private void writeBitmapFile(Bitmap bitmap,
			final String url) {
		String imageFileName = buildFileName(url);
		String path  = getCacheDirectory();
		File baseDirectory = new File(path);
		if ( !baseDirectory.exists() ) baseDirectory.mkdirs();
		File imageFile = new File(path + "/" +imageFileName);
		Logger.debug("ImageFileCache", "file path"+imageFile.getAbsolutePath());
		//write the bits
			try {
				if(!imageFile.exists()){
					imageFile.createNewFile();
				}
				OutputStream outputStream = new FileOutputStream(imageFile);
				try {
					// PNG ignores the quality value, so 100 only satisfies the parameter.
					bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
					outputStream.flush();
				} finally {
					outputStream.close();
				}
			} catch (FileNotFoundException e) {
				Logger.error("ImageFileCache", "FileNotFoundException");
			} catch (IOException e) {
				Logger.error("ImageFileCache", "IOException");
			}
	}
	/**
	 * Trims only when external storage is mounted and the total ".macache" size is over 10 MB or
	 * free space is under 10 MB.
	 */
	private boolean trimCache(final String path) {
		File baseDirectory = new File(path);
		// get all files of cache directory
		File[] files = baseDirectory.listFiles();
		// if files variable is not null. and has one file.
		if(files != null && files.length > 0 ) {
			// only when external storage is mounted.
			if(isExternalStorageMounted()) {
				// get file size
				int size = 0;
				for (int i = 0; i < files.length; i++) {
					String name = files[i].getName();
					if(name.contains(".macache")) 
						size += files[i].length();
				}
				// if file size greater than max mb in bytes or available space is less than 10 Mb, 
				if(size > (10 *bytesPerMb) || 10 > getAvailableSpaceMb()){
					// get 40% of files
					double part = 0.4;
					// For example, 25 files give 10 plus 1, so the 11 oldest files are candidates;
					// only those named ".macache" are deleted.
					int nofiles =(int) (files.length *part);
					// plus one file.
					nofiles = 1 + nofiles;
					// sort the items by modified date
					Arrays.sort(files, new ModifiedTimeComparator());
					// delete 40% of old data.
				    for(int i = 0; i < nofiles; i++ ) {
				        if(files[i].getName().contains(".macache"))
				        	files[i].delete();
					}
				}
				// report failure when free space is still low.
				if(getAvailableSpaceMb() <= 10) return false;
			}
		}
		return true;
	}
	
	/**
	 * Only the last path segment of the url is used, so urls ending in the same name share one
	 * cache file.
	 */
	private String buildFileName(final String url) {
		// build the filename for the request url with *.macache extension.
		String[] fileName = url.split("/");
		return (fileName[fileName.length - 1] + ".macache");
	}
	
	private int getAvailableSpaceMb(){
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes divided by 1048576; for example 2,621,440 blocks of 4096 bytes give 10240 MB.
		double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / bytesPerMb;
		return (int) sdFreeMB;
	}
	/**
	 * get module's cache directory
	 */
	public String getCacheDirectory(){
		String dir = "";
		// Falls back to the app's internal cache directory when external storage is not mounted.
		if(getExternalStorageRoot().equals("")) {
			dir = context.getCacheDir()+ "/" + "dianjin/imgCache";
		} else {
			dir = getExternalStorageRoot() + "/" + "dianjin/imgCache";
		}
		return dir;
	}
	
	private boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Root of the external storage, or an empty string when it is not mounted.
	 */
	private String getExternalStorageRoot() {
		if(isExternalStorageMounted()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return "";
		}
	}
	
	/**
	 * Orders files from oldest to newest modification time.
	 */
	private class ModifiedTimeComparator implements Comparator<File>{
		public int compare(File f1, File f2) {
			if(f1.lastModified() > f2.lastModified()){
				return 1;
			}else if(f1.lastModified() == f2.lastModified()){
				return 0;
			}else{
				return -1;
			} 
		}
	}

}
