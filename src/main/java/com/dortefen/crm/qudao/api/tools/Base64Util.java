/*
 * Encodes bytes to Base64 text and decodes it back using the standard 64-character alphabet.
 * encode packs each 3 bytes into 4 characters, pads the tail with "=", and inserts a space after
 * every 15 groups. decode pushes the string through decodeTo into a byte buffer. decodeTo skips
 * those spaces and maps each character back through decodeChar.
 */
package com.dortefen.crm.qudao.api.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64编解码工具
 *
 */
public class Base64Util {

    /**
     * Index i holds the character for 6-bit value i; decodeChar performs the reverse mapping.
     */
    private static final char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .toCharArray();

    /**
     * Translates the specified Base64 character
     * into a 6 bit integer.
     *
     * @return value in [0..63]
     */
    private static int decodeChar(char c) {
        int result;
        // Upper case maps to 0–25, lower case to 26–51 and digits to 52–61, e.g. 'c' gives 2 + 26
        // = 28.
        if ((c >= 'A') && (c <= 'Z'))
            result = c - 'A';
        else if ((c >= 'a') && (c <= 'z'))
            result = c - 'a' + 26;
        else if ((c >= '0') && (c <= '9'))
            result = c - '0' + 26 + 26;
        else {
            switch (c) {
                case '+':
                    result = 62;
                    break;
                case '/':
                    result = 63;
                    break;
                case '=':
                    // Padding counts as zero bits, so a padded quad still decodes through the same
                    // arithmetic.
                    result = 0;
                    break;
                default:
                    // Any other character aborts decoding with an unchecked exception, which
                    // reaches the caller of decode.
                    throw new RuntimeException("unexpected code: " + c);
            }
        }

        return result;
    }

    /**
     * Encodes octets into Base64.
     * A space is inserted after every 15 groups of 4 characters.
     *
     * @param octetString array of octets to base64 encode.
     * @return Base64 encoded string.
     */
    public static String encode(byte[] octetString) {
        // Empty input skips both the loop and the tail branches and returns "".
        int length = octetString.length;
        // Initial capacity is only a size hint; the buffer grows as needed.
        StringBuffer out = new StringBuffer(octetString.length * 3 / 2);

        int end = length - 3;
        int groupCount = 0;
        int i = 0;

        while (i <= end) {
            // Masking with 0xFF stops sign extension of negative bytes before the three bytes are
            // packed into 24 bits.
            int bits24 = ((octetString[i] & 0xFF) << 16)
                    | ((octetString[i + 1] & 0xFF) << 8)
                    | (octetString[i + 2] & 0xFF);

            // Splits the 24 bits into four 6-bit indices, high bits first.
            out.append(alphabet[(bits24 >> 18) & 0x3F]);
            out.append(alphabet[(bits24 >> 12) & 0x3F]);
            out.append(alphabet[(bits24 >> 6) & 0x3F]);
            out.append(alphabet[bits24 & 0x3F]);

            i += 3;

            // groupCount reaches 14 after the fifteenth group, so a space follows every 60 output
            // characters and the counter starts again.
            if (groupCount >= 14) {
                out.append(" ");
                groupCount = 0;
            } else {
                groupCount++;
            }
        }

        // if the remaining = 2 then one more zero octet
        if (i == length - 2) {
            // Two leftover bytes give three characters and one "=". For example, 5 input bytes
            // leave i at 3, which equals 5 - 2.
            int bits24 = ((octetString[i] & 0xFF) << 16)
                    | ((octetString[i + 1] & 0xFF) << 8);

            out.append(alphabet[(bits24 >> 18) & 0x3F]);
            out.append(alphabet[(bits24 >> 12) & 0x3F]);
            out.append(alphabet[(bits24 >> 6) & 0x3F]);
            out.append("=");
        }

        // if the remaining = 1 then two more zero octets
        else if (i == length - 1) {
            // One leftover byte gives two characters and "==".
            int bits24 = (octetString[i] & 0xFF) << 16;

            out.append(alphabet[(bits24 >> 18) & 0x3F]);
            out.append(alphabet[(bits24 >> 12) & 0x3F]);
            out.append("==");
        }

        return out.toString();
    }


    /**
     * Reads quads of four characters and writes up to three bytes per quad to out.
     */
    private static void decodeTo(String s, OutputStream out)
            throws java.io.IOException {
        int i = 0;

        int len = s.length();
        int d8, d16;

        while (true) {
            // Characters at or below space, including the spaces encode inserts, are skipped
            // before each quad.
            while ((i < len) && (s.charAt(i) <= ' '))
                i++;

            if (i == len)
                break;

            // Expects four characters after the skipped whitespace. A shorter tail makes charAt
            // throw StringIndexOutOfBoundsException.
            int tri = (decodeChar(s.charAt(i)) << 18)
                    + (decodeChar(s.charAt(i + 1)) << 12)
                    + (decodeChar(s.charAt(i + 2)) << 6)
                    + (decodeChar(s.charAt(i + 3)));

            d16 = (tri >> 16) & 0x0FF;
            d8 = ((tri) >> 8) & 0x0FF;
            out.write(d16);

            // "=" in the third position means the quad carried one byte, and "=" in the fourth
            // means two. Decoding stops there and ignores anything after it.
            if (s.charAt(i + 2) == '=')
                break;
            out.write(d8);

            if (s.charAt(i + 3) == '=')
                break;
            out.write((tri & 0x0FF));

            i += 4;
        }
    }


    /**
     * Decodes base64 string to octets.
     *
     * @param str the base64 encoded string.
     * @return octets.
     */
    public static byte[] decode(String str) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        try {
            decodeTo(str, buf);
        } catch (IOException e) {
            // IOException from the stream is rethrown unchecked, without its message.
            throw new RuntimeException();
        }
        byte[] ret = buf.toByteArray();
        try {
            buf.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return ret;
    }

}
