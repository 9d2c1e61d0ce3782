/*
 * Converts between Bitmap objects and Base64 text: one method compresses a bitmap to PNG bytes and
 * encodes them, and the other decodes Base64 text and lets BitmapFactory rebuild the bitmap.
 */
package com.galbevel.gamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Utils {
	  /**
     * bitmap转为base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        // Returned as an empty string when the bitmap is null or when compression or encoding
        // throws.
        String result = "";
        ByteArrayOutputStream bos = null;
        try {
            if (null != bitmap) {
                bos = new ByteArrayOutputStream();

                // PNG is lossless, so the quality argument of 100 does not change the bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                bos.flush();
                bos.close();

                byte[] bitmapByte = bos.toByteArray();
                result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * base64转为bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
 
        // Base64.decode throws IllegalArgumentException for malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }
}
