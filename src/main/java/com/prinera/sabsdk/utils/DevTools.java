/*
 * Compares the numeric tail of a device string with a fixed cutoff, and converts between product
 * IDs and device IDs that put the product ID behind a four-character hexadecimal length.
 */
package com.prinera.sabsdk.utils;

import android.text.TextUtils;

/**
 * Dev Tools
 */

public class DevTools {

  // True when the last six digits are at most 160709, or when they cannot be read
  public static boolean is160709Dev(String dev) {

    int data;
    if (TextUtils.isEmpty(dev) || dev.length() < 6) {
      return true;
    }

    try {
      // "XY170101" parses to 170101 and gives false; a tail such as "-12345" parses as negative
      // and gives true.
      data = Integer.parseInt(dev.substring(dev.length() - 6));
    } catch (Exception e) {
      return true;
    }
    return data <= 160709;
  }

  public static String DevID2ProdactID(String ID) {
    if (Integer.parseInt(ID.substring(0, 2)) == 0) {
      // When the first two characters are "00", characters 2 to 4 give the length in hex:
      // "0003ABCF" has length 3 and returns "ABC".
      return ID.substring(4, Integer.parseInt(ID.substring(2, 4), 16) + 4);
    } else {
      return ID.substring(4, ID.length());
    }
  }

  public static String ProdactID2DevID(String prodactId) {
    if (TextUtils.isEmpty(prodactId)) return "";
    StringBuilder builder = new StringBuilder();
    // Builds the form DevID2ProdactID reads: "ABC" becomes "0003ABC", and the F pad makes it
    // "0003ABCF".
    builder.append(String.format("%04X", prodactId.length()));
    builder.append(prodactId);
    if (prodactId.length() % 2 != 0) {
      builder.append('F');
    }
    return builder.toString();
  }
}
