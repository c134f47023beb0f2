/*
 * Formats a byte as two lowercase hex digits.
 */
package com.MB.Macrobase;

public class UnicodeFormatter {

    // Dos dígitos hexadecimales del byte
    public static String byteToHex(byte b) {
        char[] hexDigit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // Both nibbles are masked because a byte is sign-extended when shifted: for (byte) 0xA5,
        // -91 >> 4 is -6, and & 0x0f gives 10, so the result is "a5".
        char[] array = {hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]};
        return new String(array);
    }
}
