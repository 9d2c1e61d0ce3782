package com.lw.RecordImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {
    public static  byte[] readFileBytes(String filename) {
        File f = null;
        byte[] ret = new byte[0];
        FileInputStream fi = null;
        try {
            f = new File(filename);
            long fileSize = f.length();

            // Files over Integer.MAX_VALUE bytes cannot fit one Java array, so null is returned,
            // as for a missing, unreadable or short-read file below.
            if (fileSize > Integer.MAX_VALUE) {
                System.out.println("file too big...");
                return null;
            }
            fi = new FileInputStream(f);
            ret = new byte[(int) fileSize];
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked, so loop until the array is full or read
            // returns -1 at end of stream.
            while (offset < ret.length
                    && (numRead = fi.read(ret, offset, ret.length - offset)) >= 0) {
                offset += numRead;
            }
            // On a short read the exception is caught below and null is returned.
            if (offset != ret.length) {
                throw new IOException("Could not completely read file "
                        + f.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        } finally {
            try {
                if (fi != null) {
                    fi.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
