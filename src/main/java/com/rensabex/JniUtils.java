/*
 * Declares native functions backed by a library loaded in the static initializer, plus two Java
 * helpers that build byte arrays from display and package data. getResolution reports the screen
 * as "shorter:longer", so the value does not change with orientation.
 */
package com.rensabex;

import android.content.Context;
import android.view.Display;

import com.bratetra.other.DeviceUtils;

public class JniUtils {
	public static native byte[] a(Context context, byte[] value);
	public static native byte[] b(Context context, byte[] value, byte[] key, byte[] iv);
	
	static {
		try {
			System.loadLibrary("DianJin-jni");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * For example, a 1280x720 landscape display yields the bytes of "720:1280", the same as in
	 * portrait.
	 */
	public static byte[] getResolution(Context context){
		Display display = DeviceUtils.getDisplay(context);
	      int screenWidth = display.getWidth();
	      int screenHeight = display.getHeight();
	      int screenWidthNew = 0;
	      int screenHeightNew = 0;
	      
	      if(screenWidth > screenHeight){
	    	  screenHeightNew = screenWidth;
	    	  screenWidthNew = screenHeight;
	      }else{
	    	  screenHeightNew = screenHeight;
	    	  screenWidthNew = screenWidth;
	      }
	     return (screenWidthNew + ":" + screenHeightNew).getBytes();
	}
	
	public native static byte[] a();
	
	public native static byte[] c();
	public native static byte[] d();
	public native static byte[] e();
	public native static byte[] f();
	public native static byte[] g();
	public native static int b();
	public native static int h();
	public native static int i();
	
	/**
	 * Returns the package name encoded with the platform default charset.
	 */
	public static byte[] getPackageNameBytes(Context context){
		String packageName = context.getPackageName();
		if(packageName == null || packageName.equals("")){
			packageName = context.getPackageName();
		}
		return packageName.getBytes();
	}
}
