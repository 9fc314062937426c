/*
 * Turns an image into a grid of heights from pixel brightness. loadHeightMap must run before
 * getHeights returns data.
 */
package com.renvora.scorchcad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class ImageHeightMap {
	
	/**
	 * Indexed [x][y], so the first index runs across the image width.
	 */
	Double[][] heights;
	
	String loadHeightMap(String path,boolean invert) {
    	BitmapFactory.Options options;
    	options = new BitmapFactory.Options();
        options.inPreferredConfig=Bitmap.Config.ARGB_8888;
        Bitmap roughBitmap = BitmapFactory.decodeFile( path );
        // decodeFile yields null for missing or unreadable images, and this is turned into an
        // Error with the path.
        if(roughBitmap==null) throw new Error("Could not read image file: "+path);
        
        //Buffer for storing pixel colors.
        int w= roughBitmap.getWidth();
    	int h= roughBitmap.getHeight();
    	System.out.println("Width x Height= "+roughBitmap.getWidth()+" x "+roughBitmap.getHeight());
    	heights= new Double[roughBitmap.getWidth()][roughBitmap.getHeight()];
        int[] pixels = new int[w * h];
        roughBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        
        double vertical_offset=0;
        double sign=1;
        if(invert) {
        	sign=-1;
        	// When inverted, heights become 100 minus the normal value, so white gives 0 and black
        	// gives 100.
        	vertical_offset=100;
        }
        
        // The pixel buffer is row-major with stride w. With w=4, i=9 gives y=2, x=1.
        for(int i = 0; i < roughBitmap.getHeight() * roughBitmap.getWidth() ; i++ ) {
    	   // Alpha is ignored; only the red, green and blue bytes are used.
    	   int r = (pixels[i] >> 16) & 0xFF;
           int g = (pixels[i] >> 8) & 0xFF;
           int b = (pixels[i] >> 0) & 0xFF;
           
           int y= i / w;
       	   int x= i % w;
           
       	   //Map luminance into the 0-100 range.
    	   heights[x][y]= ((.7152*g)+(.2126*r)+(.0722*b))*sign/2.55+vertical_offset;
   	   }
    	// Returns a short size description; the heights stay in the field.
    	return "" +
	    	"Width: "+roughBitmap.getWidth()+
            "Height: "+roughBitmap.getHeight()+
            "";
      	
    }

	/**
	 * null until loadHeightMap has succeeded.
	 */
	public Double[][] getHeights() {
		return heights;
	}

}
