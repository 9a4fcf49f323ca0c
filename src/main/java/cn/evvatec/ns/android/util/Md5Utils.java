/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 */
package cn.evvatec.ns.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    //md5摘要方法 
    public static String md5(String str) {
        if (StringChecks.isNullOrEmpty(str)) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            return toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String toHexString(byte[] b) {  //字节数组转十六进制字符串 
        StringBuffer sb = new StringBuffer();
        for (int n = 0; n < b.length; n++) {
            // Integer.toHexString drops leading zeros, so bytes 0 to 15 need a "0" pad: 0x0A gives
            // "0a". Negative bytes are masked with 0xFF and always give two digits.
            if (b[n] >= 0 && b[n] < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b[n] & 0xFF));
        }
        return sb.toString();
    }
}
