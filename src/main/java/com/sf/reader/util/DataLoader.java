/*
 * Loads book resources from storage: getMetaDataFile reads a book's XML description from a file
 * path with a SAX parser driven by EBookParser, and getBitmapFromAssets decodes an image bundled
 * in the app's assets. Both methods close their stream in a finally block and signal failure by
 * returning null rather than throwing.
 */
package com.sf.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DataLoader {

    /**
     * Parses the XML at filePath with EBookParser. A missing file or a failed parse returns null.
     */
    public static MetaDataFile getMetaDataFile(Context context, String filePath){
    
    	File mFIle = null;
    	MetaDataFile metaDataFile = null;
    	FileInputStream is = null;
    
    	try {
    		mFIle = new File(filePath);
    		 if(mFIle.exists())
    	        {
    	        	  is=new FileInputStream(mFIle);
    	        	  SAXParserFactory spf=SAXParserFactory.newInstance();
    	        	  SAXParser sp=spf.newSAXParser();

    	        	  // The handler fills its MetaDataFile as SAX callbacks arrive; parse returns
    	        	  // only after the whole document is read, so the result is complete when
    	        	  // fetched.
    	        	  EBookParser parser=new EBookParser();
    	        	  sp.parse(is,parser);
    	        	  // This is null unless the document contained an eBook element.
    	        	  metaDataFile = parser.getMetaDataFile();
    	        }
		} catch (Exception e) {
			// Errors are only printed, so callers must handle a null result.
			System.out.println("ex "+e.getMessage());
		} finally {
			if(is != null) {
				try {
					is.close();
				}
				catch (Exception e) {
				}
			}
		}
 		
    	return metaDataFile;
    	
    }
    
    /**
     * Returns null when the asset can't be opened; BitmapFactory also returns null for data it
     * can't decode, so callers must check the result.
     */
    public static Bitmap getBitmapFromAssets(Context context, String imgName) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            // get input stream
            is = context.getAssets().open(imgName);
            bmp = BitmapFactory.decodeStream(is);
        }   
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if(is != null) {
                try {
                    is.close();
                }
                catch (Exception e) {
                    
                }
            }
        }
        return bmp;
    }
}
