/*
 * Conversion helpers for hex text and binary data. They convert between byte arrays and hex
 * strings in several case and padding styles, between hex and text, and between ints or shorts and
 * little- or big-endian bytes, and also write bytes in place, rotate bitmaps and check ASCII. No
 * mutable state is shared apart from the public hexString table that decode reads. Bad input is
 * handled differently from method to method, with null, "" or "null!" returned or an exception
 * thrown, so a caller must match the one it uses.
 */
package com.prinera.sabsdk.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StrTools {

    /**
     * Gives two uppercase digits per byte with no separator; formatting a Byte adds 256 to
     * negatives, so {0x0A, (byte) 0xFF} gives "0AFF". A leng larger than data.length throws.
     */
    public static String ByteArrToStrByteStr(byte[] data, int leng) {
        String str = "";
        for (int i = 0; i < leng; i++) {
            str += String.format("%02X", data[i]);
        }
        return str;
    }

    /**
     * Digit table for decode; only uppercase digits are found in it.
     */
    public static String hexString = "0123456789ABCDEF";

    /**
     * Expects an even length and uppercase digits: any other character maps to -1 through indexOf,
     * and an odd length makes charAt(i + 1) throw. The bytes become text in the platform default
     * charset.
     */
    public static String decode(String bytes) {
        ByteArrayOutputStream baos =
                new ByteArrayOutputStream(bytes.length() / 2);
        // 将每2位16进制整数组装成一个字节
        for (int i = 0; i < bytes.length(); i += 2)
            baos.write((hexString.indexOf(bytes.charAt(i)) << 4
                    | hexString.indexOf(bytes.charAt(i + 1))));
        return new String(baos.toByteArray());
    }

    public static boolean isEmpty(String... str) {
        try {
            // Returns true as soon as one argument is null or empty. No arguments gives false, and
            // a null array throws in the loop, lands in the catch and gives true.
            for (String s : str) {
                if (TextUtils.isEmpty(s)) return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean isNum(String str) {
        try {
            // Integer.valueOf accepts a leading sign but rejects null, blanks and anything outside
            // int range, so "2147483648" gives false.
            Integer.valueOf(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String asc2Hex(String asc) {
        char[] chars = asc.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            // toHexString adds no padding and uses lowercase, so "A\n" gives "41a" and characters
            // above 0xFF give three or four digits; the result cannot be split back into fixed
            // pairs.
            buffer.append(Integer.toHexString(chars[i]));
        }
        return buffer.toString();
    }

    public static String hex2Asc(String hex) {

        StringBuilder asc = new StringBuilder();
        StringBuilder toStr = new StringBuilder();

        if (TextUtils.isEmpty(hex)) return "";
        // Stops before a lone trailing digit, so "414" gives "A"; each pair becomes one char from
        // 0 to 255, and a non-hex pair throws NumberFormatException.
        for (int i = 0; i < hex.length() - 1; i += 2) {
            int data = Integer.parseInt(hex.substring(i, i + 2), 16);
            asc.append((char) data);
            toStr.append(data);
        }
        return asc.toString();
    }

    public static int hexCharToInt(char c) {

        if (c >= '0' && c <= '9') return (c - '0');
        if (c >= 'A' && c <= 'F') return (c - 'A' + 10);
        if (c >= 'a' && c <= 'f') return (c - 'a' + 10);
        // hexStringToBytes relies on this exception to reject bad input.
        throw new RuntimeException("invalid hex char '" + c + "'");
    }

    public static String bytesToAscii(byte[] bytes, int offset, int length) {
        if (bytes == null) return null;
        if (bytes.length == 0) return null;
        // A bad range returns null instead of throwing: negative offset, length of 0 or less, or
        // fewer than length bytes after offset.
        if (offset < 0 || length <= 0) return null;
        if (offset >= bytes.length || (bytes.length - offset < length)) return null;
        byte[] asciiBytes = new byte[length];
        System.arraycopy(bytes, offset, asciiBytes, 0, length);
        String asciiStr = null;
        try {
            // ISO-8859-1 maps each byte to the char of the same value from 0 to 255, so no byte is
            // lost or merged.
            asciiStr = new String(asciiBytes, "ISO8859-1");
        } catch (UnsupportedEncodingException ex) {

        }
        return asciiStr;
    }

    public static String bytesToAscii(byte[] bytes, int length) {
        return bytesToAscii(bytes, 0, length);
    }

    public static String bytesToAscii(byte[] bytes) {
        // Unlike the three-argument form, a null array throws here when bytes.length is read.
        return bytesToAscii(bytes, 0, bytes.length);
    }

    public static String bytesToHexString(byte[] bytes, int offset, int length) {
        // Returns the literal text "null!" for a null array, not null; offset plus length past the
        // end throws.
        if (bytes == null) return "null!";
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            // Masking with 0x0f after the shift handles negative bytes: (byte) 0xAB gives "ab".
            sb.append("0123456789abcdef".charAt((bytes[offset + i] >> 4) & 0x0f));
            sb.append("0123456789abcdef".charAt(bytes[offset + i] & 0x0f));
        }
        return sb.toString();
    }

    public static String bytesToHexString(byte[] bytes, int length) {
        if (bytes == null) return "null!";
        return bytesToHexString(bytes, 0, length);
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return "null!";
        return bytesToHexString(bytes, bytes.length);
    }

    public static byte[] hexStringToBytes(String string) {
        if (string == null) return null;
        int bytesLength = string.length();
        try {
            // An odd length makes charAt(i + 1) throw, and the catch turns that into null, as it
            // does for any non-hex character; "0aFF" gives {0x0A, (byte) 0xFF}.
            byte[] bytes = new byte[bytesLength / 2];
            for (int i = 0; i < bytesLength; i += 2) {
                bytes[i / 2] = (byte) ((hexCharToInt(string.charAt(i)) << 4) |
                        hexCharToInt(string.charAt(i + 1)));
            }
            return bytes;
        } catch (RuntimeException ex) {
            Log.e("StrUtils", "StrUtils E");
            return null;
        }
    }

    public static byte[] shortToBytesLe(short s) {
        byte[] bytes = new byte[2];
        for (int i = 0; i < bytes.length; i++) {
            // Low byte first: 0x1234 gives {0x34, 0x12}.
            bytes[i] = (byte) ((s >> 8 * i) & 0xff);
        }
        return bytes;
    }

    public static byte[] shortToBytesBe(short s) {
        byte[] bytes = new byte[2];
        for (int i = 0; i < bytes.length; i++) {
            // Fills from the end, so the high byte comes first: 0x1234 gives {0x12, 0x34}.
            bytes[bytes.length - i - 1] = (byte) ((s >> 8 * i) & 0xff);
        }
        return bytes;
    }

    public static byte[] intToBytesLe(int s) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++) {
            // 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
            bytes[i] = (byte) ((s >> 8 * i) & 0xff);
        }
        return bytes;
    }

    public static byte[] intToBytesBe(int s) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++) {
            // 0x01020304 gives {0x01, 0x02, 0x03, 0x04}.
            bytes[bytes.length - i - 1] = (byte) ((s >> 8 * i) & 0xff);
        }
        return bytes;
    }

    public static int bytesToIntLe(byte[] bytes) {
        if (bytes == null) {
            throw new RuntimeException("invalid arg");
        } else if (bytes.length > 4) {
            throw new RuntimeException("invalid arg");
        }
        int result = 0;
        int bitsInBytes = 0;
        // Masking with 0xff stops sign extension, so arrays shorter than four bytes are
        // zero-extended: {0x34, 0x12} gives 0x1234 and an empty array gives 0. A fourth byte of
        // 0x80 or more gives a negative int.
        for (int i = 0; i < bytes.length; i++) {
            result += ((int) (bytes[i]) & 0xff) << bitsInBytes;
            bitsInBytes += 8;
        }
        return result;
    }

    /**
     * 取一组字节,转换为int类型(LE)
     * StrTools.bytesToIntLe(data,6,8)
     */
    public static int bytesToIntLe(byte[] bytes, int start, int len) {

        // The third argument goes to Arrays.copyOfRange as an exclusive end index, not a count, so
        // (data, 6, 8) reads bytes 6 and 7. An end past the array pads with zero bytes, and a
        // start above the end throws IllegalArgumentException.
        bytes = Arrays.copyOfRange(bytes, start, len);
        if (bytes == null) {
            throw new RuntimeException("invalid arg");
        } else if (bytes.length > 4) {
            throw new RuntimeException("invalid arg");
        }
        int result = 0;
        int bitsInBytes = 0;
        for (int i = 0; i < bytes.length; i++) {
            result += ((int) (bytes[i]) & 0xff) << bitsInBytes;
            bitsInBytes += 8;
        }
        return result;
    }

    public static int bytesToIntBe(byte[] bytes) {
        if (bytes == null) {
            throw new RuntimeException("invalid arg");
        } else if (bytes.length > 4) {
            throw new RuntimeException("invalid arg");
        }
        int result = 0;
        for (int i = 0; i < bytes.length; i++) {
            // First byte is most significant: {0x12, 0x34} gives 0x1234.
            result += ((int) (bytes[i]) & 0xff) << (bytes.length - i - 1) * 8;
        }
        return result;
    }

    /**
     * Same end-index rule as the ranged bytesToIntLe, read big-endian.
     */
    public static int bytesToIntBe(byte[] bytes, int start, int len) {
        bytes = Arrays.copyOfRange(bytes, start, len);
        if (bytes == null) {
            throw new RuntimeException("invalid arg");
        } else if (bytes.length > 4) {
            throw new RuntimeException("invalid arg");
        }
        int result = 0;
        for (int i = 0; i < bytes.length; i++) {
            result += ((int) (bytes[i]) & 0xff) << (bytes.length - i - 1) * 8;
        }
        return result;
    }

    public static void byteArraySetByte(byte[] byteArray, byte value,
                                        int byteArrayOffset) {
        byteArray[byteArrayOffset] = value;
    }

    public static void byteArraySetByte(byte[] byteArray, int value,
                                        int byteArrayOffset) {
        // Keeps the low 8 bits: 0x1FF stores 0xFF.
        byteArray[byteArrayOffset] = (byte) (value & 0xff);
    }

    public static void byteArraySetBytes(byte[] byteArray, byte[] bytes,
                                         int byteArrayOffset) {
        // Copies all of bytes; throws if they do not fit after byteArrayOffset.
        System.arraycopy(bytes, 0, byteArray, byteArrayOffset, bytes.length);
    }

    public static void byteArraySetWord(byte[] byteArray, int value,
                                        int byteArrayOffset) {
        // Little-endian 16 bits at offset and offset + 1: 0x1234 stores 0x34 then 0x12, and bits
        // above 16 are dropped.
        byteArray[byteArrayOffset] = (byte) (value & 0xff);
        byteArray[byteArrayOffset + 1] = (byte) ((value >> 8) & 0xff);
    }

    public static void byteArraySetWordBe(byte[] byteArray, int value,
                                          int byteArrayOffset) {
        // Big-endian: 0x1234 stores 0x12 then 0x34.
        byteArray[byteArrayOffset] = (byte) ((value >> 8) & 0xff);
        byteArray[byteArrayOffset + 1] = (byte) (value & 0xff);
    }

    public static void byteArraySetInt(byte[] byteArray, int value,
                                       int byteArrayOffset) {
        // Four bytes, with the low byte at byteArrayOffset.
        byteArray[byteArrayOffset] = (byte) (value & 0xff);
        byteArray[byteArrayOffset + 1] = (byte) ((value >> 8) & 0xff);
        byteArray[byteArrayOffset + 2] = (byte) ((value >> 16) & 0xff);
        byteArray[byteArrayOffset + 3] = (byte) ((value >> 24) & 0xff);
    }

    public static void byteArraySetIntBe(byte[] byteArray, int value,
                                         int byteArrayOffset) {
        // Four bytes, with the high byte at byteArrayOffset.
        byteArray[byteArrayOffset] = (byte) ((value >> 24) & 0xff);
        byteArray[byteArrayOffset + 1] = (byte) ((value >> 16) & 0xff);
        byteArray[byteArrayOffset + 2] = (byte) ((value >> 8) & 0xff);
        byteArray[byteArrayOffset + 3] = (byte) (value & 0xff);
    }

    public static int bytesToIntBe(byte b3, byte b2, byte b1, byte b0) {
        // Parameters run from most to least significant; the masked parts never overlap, so adding
        // them gives the same result as OR-ing them.
        return ((b3 & 0xFF) << 24) + ((b2 & 0xFF) << 16)
            + ((b1 & 0xFF) << 8) + ((b0 & 0xFF) << 0);
    }

    public static int bytesToIntLe(byte b0, byte b1, byte b2, byte b3) {
        // (0x04, 0x03, 0x02, 0x01) gives 0x01020304.
        return ((b0 & 0xFF) << 0) + ((b1 & 0xFF) << 8)
            + ((b2 & 0xFF) << 16) + ((b3 & 0xFF) << 24);
    }

    /**
     * 旋转图片
     *
     * @param bitmap  原始图片
     * @param degrees 旋转角度
     * @return 新的图片
     */
    public static Bitmap bitmapRotate(Bitmap bitmap, int degrees) {
        if (degrees == 0 || null == bitmap) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotates about the bitmap's centre; createBitmap is called with filtering on.
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        // On OutOfMemoryError the original bitmap is returned unrotated and not recycled.
        try {
            Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
            // The input is recycled once a new bitmap exists, so callers must use only the
            // returned one; if createBitmap returns the same object, nothing is recycled.
            if (bitmap != bmp) {
                bitmap.recycle();
                bitmap = bmp;
            }
        } catch (OutOfMemoryError ex) {
        }
        return bitmap;
    }

    public static boolean isAscii(char ch) {
        // char is unsigned, so this covers exactly 0 to 127.
        return ch <= 0x7F;
    }

    public static boolean isAscii(String text) {
        // An empty string gives true; null throws.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!isAscii(ch)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAsciiChar(String text) {
        // True if at least one character is in 0 to 127; an empty string gives false.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (isAscii(ch)) {
                return true;
            }
        }
        return false;
    }

    public static String getHexString(byte[] data, int leng) {
        String str = "";
        for (int i = 0; i < leng; i++) {
            // Each byte is followed by a space, so {0x0A, 0x1B} gives "0A 1B " with a trailing
            // space.
            str += String.format("%02X ", data[i]);
        }
        return str;
    }


    public static String bytesToHexString2(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Null or empty input gives null, unlike bytesToHexString; output is lowercase and
        // zero-padded, so 0x0A gives "0a".
        if (bytes == null || bytes.length <= 0) return null;
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static String[] bytesToHexStrings(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) return null;
        String[] strings = new String[bytes.length];
        StringBuilder sb;
        for (int i = 0; i < bytes.length; i++) {
            sb = new StringBuilder();
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            // One two-character lowercase string per byte: 0x05 gives "05".
            strings[i] = sb.append(hex).toString();
        }
        return strings;
    }

    /**
     * byte转  {0x41 , 0x54 ...}
     *
     * @param bytes ;
     * @return byte
     */
    public static byte[] HexCommandtoByte(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            int iLen = bytes.length;
            // Under 10 bytes, or without spaces at positions 2, 5 and 8, the input is not read as
            // spaced hex text and is returned unchanged.
            if (iLen < 10) {
                return bytes;
            } else {
                if (bytes[2] == 0x20 && bytes[5] == 0x20 && bytes[8] == 0x20) {
                    do {
                        // Strips trailing LF, CR and spaces; dropping below 8 bytes returns null.
                        if (bytes[iLen - 1] == 0x0a) {
                            iLen--;
                        } else if (bytes[iLen - 1] == 0x0d) {
                            iLen--;
                        } else if (bytes[iLen - 1] == 0x20) {
                            iLen--;
                        } else {
                            break;
                        }
                        if (iLen < 8) {
                            return null;
                        }
                    } while (true);

                    // The kept bytes become text in the platform default charset before the split
                    // on single spaces.
                    String strBuf = new String(bytes, 0, iLen);
                    String[] sArr = strBuf.split(" ");
                    int iArrLen = sArr.length;
                    byte[] bArr = new byte[iArrLen];
                    int i = 0;
                    for (i = 0; i < iArrLen; i++) {
                        // Every token must be exactly two hex digits, and a double space leaves an
                        // empty token that returns null; "41 54 0D 0A" gives {0x41, 0x54, 0x0D,
                        // 0x0A}.
                        if (sArr[i].length() != 2) {
                            return null;
                        }
                        try {
                            bArr[i] = (byte) Integer.parseInt(sArr[i], 16);
                        } catch (Exception e) {
                            return null;
                        }
                    }
                    return bArr;
                } else {
                    return bytes;
                }
            }
        }
    }

    public static List<String> Str2StrArr(String str) {

        List<String> stringList = new ArrayList<>();
        // Takes two-character chunks in order; a lone last character is dropped, so "ABC" gives
        // ["AB"].
        while (str.length() >= 2) {
            stringList.add(str.substring(0, 2));
            str = str.substring(2);
        }
        return stringList;
    }

    // Each pair of hex digits becomes one decimal part, joined with dots
    public static String HexStr2Ip(String str) {
        List<String> strings = Str2StrArr(str);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strings.size(); i++) {
            String s = new String("" + Integer.parseInt(strings.get(i), 16));
            if (i == strings.size() - 1) {
                sb.append(s);
            } else {
                sb.append(s + ".");
            }
        }
        return sb.toString();
    }

    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        // The pair count comes from length / 2, so a lone trailing digit is ignored; only
        // uppercase digits are found in the table, and the bytes become text in the platform
        // default charset.
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }


    public static String getAscii(String chinese) {
        StringBuffer sbu = new StringBuffer(1000);
        sbu.setLength(0);
        // Chars up to 255 pass through; larger ones become the literal prefix "//u" and four
        // lowercase hex digits, so U+20AC gives "//u20ac".
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            // 看该字符是否在有效的ascii范围内
            if (c > 255) {
                sbu.append("//u");
                int j = (c >>> 8); // 取出高8位
                String tmp = Integer.toHexString(j);
                if (tmp.length() == 1) sbu.append("0");
                sbu.append(tmp);
                j = (c & 0xFF); // 取出低8位
                tmp = Integer.toHexString(j);
                if (tmp.length() == 1) sbu.append("0");
                sbu.append(tmp);
            } else {
                sbu.append(c);
            }
        }
        return (new String(sbu));
    }

    // Escapes every character as a four-digit unicode escape
    public static String Str2Unicode(String str) {
        if (str == null) str = "";
        StringBuffer sbu = new StringBuffer(1000);
        sbu.setLength(0);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sbu.append("\\u");
            int j = (c >>> 8); // 取出高8位
            String tmp = Integer.toHexString(j);
            if (tmp.length() == 1) sbu.append("0");
            sbu.append(tmp);
            j = (c & 0xFF); // 取出低8位
            tmp = Integer.toHexString(j);
            if (tmp.length() == 1) sbu.append("0");
            sbu.append(tmp);
        }
        return (new String(sbu));
    }

}
