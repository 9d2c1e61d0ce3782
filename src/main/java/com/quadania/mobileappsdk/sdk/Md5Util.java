package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

public class Md5Util {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String strMD5(String str) {
        // Delegates, so both names give the same hash for the same text.
        return ZTGiantCommonUtils.getMD5Str(str);
    }
}
