/*
 * Base64-encodes a string's UTF-8 bytes, then replaces "=" with "-" and "+" with "_". A null or
 * empty input gives an empty string.
 */
package com.welritor.rhealth.library.util2;

import com.welritor.android.network.core.Base64;

import java.nio.charset.Charset;

/**
 * 将字符串进行URL Base64编码
 */
public class UrlSafeBase64Encoder {

    /**
     * Base64 编码，遇到=和+ 需要替换成-和_
     *
     * @param str 需要编码的字符串
     * @return 编码结果，str为空时返回空字符串
     */
    public static String encode(String str) {
        String base64Str = "";

        if (str != null && str.length() > 0) {
            byte[] raw_data = str.getBytes(Charset.forName("utf-8"));
            base64Str = Base64.encodeBase64String(raw_data).replace("=", "-").replace("+", "_");
        }

        return base64Str;
    }
}
