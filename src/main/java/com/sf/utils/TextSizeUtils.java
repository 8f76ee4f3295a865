/*
 * Enlarges a TextView's text once, in pixels, according to the screen it is shown on. Each method
 * first caches the display height in the shared static fields, then takes one of two paths:
 * displays taller than 1280 pixels get a fixed increase, and the rest get an increase chosen from
 * the diagonal size in inches. The view's tag is set to the view itself as a marker, so calling
 * any of these methods again on the same view adds nothing more.
 */
package com.sf.utils;

import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

public class TextSizeUtils 
{
/**
 * Display height in pixels, shared by all three methods; zero means it has not been read yet.
 */
public static int height = 0;
public static int width = 0;
/**
 * Only setNewSizewithTenWithHome writes width and scaleFactor. If another method caches height
 * first, both stay zero, because the guard tests height alone.
 */
public static float scaleFactor = 0;

public static void setNewSizewithFive(ActionBarActivity mActionBarActivity,TextView mtxt)
{
	// Only the first call in the process reads the display; later calls reuse the cached height
	// even if the display changes, for example on rotation.
	if(height == 0)
	{
		DisplayMetrics mc = new DisplayMetrics();
		mActionBarActivity.getWindowManager().getDefaultDisplay().getMetrics(mc);
		height = mc.heightPixels;
	}
	// getTextSize returns pixels, so the new size is set with COMPLEX_UNIT_PX. Using the default
	// sp unit would scale the pixel value a second time.
	if(mtxt.getTag() == null &&  height > 1280)
	{
	float oldTextSiz = mtxt.getTextSize();
	oldTextSiz = oldTextSiz + 3;
	mtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldTextSiz);
	mtxt.setTag(mtxt);

	}
	else if(mtxt.getTag() == null)
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    mActionBarActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    float widthDpi = metrics.xdpi;
	    float heightDpi = metrics.ydpi;

	    // Example: a display of 800x1280 pixels at 160 dpi on both axes is 5 by 8 inches, so the
	    // diagonal is sqrt(25+64), about 9.43. Its height is not above 1280, so it lands here and
	    // gets the 7-inch step of +10 pixels.
	    float widthInches = metrics.widthPixels / widthDpi;
	    float heightInches = metrics.heightPixels / heightDpi;
	    double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
	    float oldTextSiz = mtxt.getTextSize();
	    
	    // Below 7 inches the size stays the same and no tag is set, so a later call on the same
	    // view checks it again.
	    if(diagonalInches >=10)
	    {
	        //10inch sized screen
	    	oldTextSiz =  mtxt.getTextSize() + 15;
	    	mtxt.setTag(mtxt);
			mtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldTextSiz);

	    }
	    else if(diagonalInches >=7)
	    {
	        //7inch sized screen
	    	oldTextSiz =  mtxt.getTextSize() + 10;
	    	mtxt.setTag(mtxt);
			mtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldTextSiz);

	    }
	}
}
/**
 * Works like setNewSizewithFive, except that displays taller than 1280 pixels get +10 pixels
 * instead of +3.
 */
public static void setNewSizewithTen(ActionBarActivity mActionBarActivity,TextView mtxt)
{
	if(height == 0)
	{
		DisplayMetrics mc = new DisplayMetrics();
		mActionBarActivity.getWindowManager().getDefaultDisplay().getMetrics(mc);
		height = mc.heightPixels;
	}
	if(mtxt.getTag() == null && height > 1280)
	{
	float oldTextSiz = mtxt.getTextSize();
	oldTextSiz = oldTextSiz + 10;
	mtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldTextSiz);
	mtxt.setTag(mtxt);

	}
	else if(mtxt.getTag() == null)
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    mActionBarActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    float widthDpi = metrics.xdpi;
	    float heightDpi = metrics.ydpi;

	    float widthInches = metrics.widthPixels / widthDpi;
	    float heightInches = metrics.heightPixels / heightDpi;
	    double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
	    float oldTextSiz = mtxt.getTextSize();
	    
	    if(diagonalInches >=10)
	    {
	        //10inch sized screen
	    	oldTextSiz =  mtxt.getTextSize() + 15;
	    	mtxt.setTag(mtxt);
			mtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldTextSiz);

	    }
	    else if(diagonalInches >=7)
	    {
	        //7inch sized screen
	    	oldTextSiz =  mtxt.getTextSize() + 10;
	    	mtxt.setTag(mtxt);
			mtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldTextSiz);

	    }
	}
}


/**
 * Works like setNewSizewithTen, but the first call also caches the display width and density.
 */
public static void setNewSizewithTenWithHome(ActionBarActivity mActionBarActivity,TextView mtxt)
{
	if(height == 0)
	{
		DisplayMetrics mc = new DisplayMetrics();
		mActionBarActivity.getWindowManager().getDefaultDisplay().getMetrics(mc);
		height = mc.heightPixels;
		width = mc.widthPixels;
		scaleFactor = mc.density;
	}
	if(mtxt.getTag() == null && height > 1280)
	{
	float oldTextSiz = mtxt.getTextSize();
	oldTextSiz = oldTextSiz + 10;
	
	mtxt.setTag(mtxt);
	mtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldTextSiz);

	}
	else if(mtxt.getTag() == null)
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    mActionBarActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    float widthDpi = metrics.xdpi;
	    float heightDpi = metrics.ydpi;

	    float widthInches = metrics.widthPixels / widthDpi;
	    float heightInches = metrics.heightPixels / heightDpi;
	    double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
	    float oldTextSiz = mtxt.getTextSize();
	    
	    if(diagonalInches >=10)
	    {
	        //10inch sized screen
	    	oldTextSiz =  mtxt.getTextSize() + 15;
	    	mtxt.setTag(mtxt);
			mtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldTextSiz);

	    }
	    else if(diagonalInches >=7)
	    {
	        //7inch sized screen
	    	oldTextSiz =  mtxt.getTextSize() + 10;
	    	mtxt.setTag(mtxt);
			mtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,oldTextSiz);

	    }
	}
}
}
