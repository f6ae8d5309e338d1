/*
 * Signing and encoding helpers: keyed HMAC digests (SHA-1 as Base64, SHA-256 as lowercase hex), an
 * MD5 hex digest, and percent-encoding in the style used for OAuth 1.0 signatures. Each call is
 * independent and keeps no state between calls.
 */
package com.nordador.owatchface.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OathUtil {

  private static final String HASH_ALGORITHM = "HmacSHA256";

  public static String getBase64_SHA1(String orign, String key) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA1");
    // Key and message bytes come from getBytes() in the platform default charset.
    SecretKeySpec secret = new SecretKeySpec(key.getBytes(), mac.getAlgorithm());
    mac.init(secret);

    byte[] digest = mac.doFinal(orign.getBytes());

    // Base64.DEFAULT ends the output with a line break, which trim strips so the result can be
    // used directly.
    String result = Base64.encodeToString(digest, Base64.DEFAULT).trim();
    return result;
  }

  /**
   * Turns URLEncoder's form encoding into RFC 3986 style: space becomes %20 rather than +, *
   * becomes %2A, and ~ stays literal. Example: "a b*~" encodes to "a+b*%7E" and then becomes
   * "a%20b%2A~". Returns an empty string if encoding fails.
   */
  public static String urlEncode(String url) {
    String result = "";

    try {
      result = URLEncoder.encode(url, "utf-8");
      if (result.indexOf("+") != -1) {
        result = result.replaceAll("\\+", "%20");
      }

      if (result.indexOf("*") != -1) {
        result = result.replaceAll("\\*", "%2A");
      }

      if (result.indexOf("%7E") != -1) {
        result = result.replaceAll("%7E", "~");
      }

    } catch (Exception e) {
      System.out.println("encode error");
      e.printStackTrace();
    }

    return result;
  }

  public static String md5(String str) {
    String result = "";
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(str.getBytes());
      byte[] digest = messageDigest.digest();
      StringBuilder sb = new StringBuilder();

      for (byte b : digest) {
        // Masking with 0xFF turns negative bytes into 0..255, so -1 gives "ff" rather than
        // "ffffffff". The loop pads single digits, so 0x0A gives "0a" and each byte adds exactly
        // two characters.
        String hex = Integer.toHexString(b & 0xFF);

        while (hex.length() < 2) {
          hex = "0" + hex;
        }

        sb.append(hex);
      }

      result = sb.toString();

      return result;
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return result;
    }
  }

  /**
   * HMAC-SHA256 of text as 64 lowercase hex characters; a missing algorithm or a rejected key is
   * rethrown as SignatureException.
   */
  public static String hashMac(String text, String secretKey)
      throws SignatureException {
    try {
      Key sk = new SecretKeySpec(secretKey.getBytes(), HASH_ALGORITHM);
      Mac mac = Mac.getInstance(sk.getAlgorithm());
      mac.init(sk);

      final byte[] hmac = mac.doFinal(text.getBytes());
      return toHexString(hmac);
    } catch (NoSuchAlgorithmException e) {
      throw new SignatureException(
          "error building signature, no such algorithm in device " + HASH_ALGORITHM);
    } catch (InvalidKeyException e) {
      throw new SignatureException(
          "error building signature, invalid key " + HASH_ALGORITHM);
    }
  }

  public static String toHexString(byte[] bytes) {
    Formatter formatter = new Formatter(new StringBuilder(bytes.length * 2));

    for (byte b : bytes) {
      // Formatter prints a byte for %x as unsigned, so -1 becomes "ff"; the builder is sized for
      // two characters per byte.
      formatter.format("%02x", b);
    }

    return formatter.toString();
  }
}
