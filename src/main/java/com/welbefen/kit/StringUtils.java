package com.welbefen.kit;

import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmail(String email) {
        String str = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean isDigitsOnly(String str) {
        String regex = "^\\d+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * lookingAt() only needs the start of the input to match, so this returns false for a string
     * starting with an ASCII letter, a digit or "_", and true otherwise (also for "").
     */
    public static boolean isNotAlphanumericStart(String str) {
        String regex = "^[a-zA-Z0-9]|_";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return !m.lookingAt();
    }

    public static boolean isChinesePhoneNumber(String str) {
        Pattern p = null;
        Matcher m = null;
        // Accepts an optional "86" or "+86", then 13 or 18 plus any digit, or 15 plus any digit
        // but 4, then exactly eight digits: 11 digits without the prefix.
        p = Pattern.compile("^((\\+{0,1}86){0,1})((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");

        m = p.matcher(str);
        return m.matches();
    }

    public static String getFirstLetter(String str) {
        // Empty or whitespace-only input makes substring throw; otherwise "apple" gives "A" and
        // "9am" gives "#", since only ASCII letters are kept.
        String first = str.trim().substring(0, 1);
        char[] word = first.trim().toCharArray();
        String zimu = "#";
        if ((word[0] >= 'A' && word[0] <= 'Z') || (word[0] >= 'a' && word[0] <= 'z')) {
            zimu = Character.toString(word[0]).toUpperCase();
        }
        return zimu;
    }

    public static String toUnicodeEscape(String path) {
        if (path == null) {
            path = "";
        }
        StringBuffer unicode = new StringBuffer(1000);
        unicode.setLength(0);
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            unicode.append("\\u");
            String hex = Integer.toHexString(c >>> 8);
            if (hex.length() == 1) {
                unicode.append("0");
            }
            unicode.append(hex);
            hex = Integer.toHexString(c & 0xFF);
            if (hex.length() == 1) {
                unicode.append("0");
            }
            unicode.append(hex);
        }
        return new String(unicode);
    }

    public static String stripHtmlTags(String html) {
        String result = "";
        try {
            // Removes every run from '<' to the next '>'; a null input throws inside the try, so
            // "" is returned.
            String regEx = "<[^>]+>";
            Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(html);
            result = m.replaceAll("");
        } catch (Exception e) {
            System.err.println("Html2Text: " + e.getMessage());
        }
        return result;
    }

    public static String htmlToPlainText(String inputString) {
        if (inputString == null) {
            return "";
        }

        // The link needs whitespace before href and at least one character between the closing
        // quote and '>': `<a href="u" class="c">t</a> end` becomes "u end", keeping the URL and
        // dropping the link text.
        Pattern p = Pattern.compile("<a(?:\\s+.+?)*?\\s+href=\"([^\"]*?)\".+>(.*?)</a>");
        Matcher m = p.matcher(inputString);
        StringBuffer plainText = new StringBuffer();
        if (m.find()) {
            m.appendReplacement(plainText, m.group(1));
            m.appendTail(plainText);
        } else {
            plainText.append(inputString);
        }
        // Empty text is checked first because convertNewlinesToHtml returns null for ""; its
        // &nbsp; and <br/> keep spaces and line breaks through Html.fromHtml.
        return plainText.length() == 0 ? ""
                : Html.fromHtml(StringUtils.convertNewlinesToHtml(plainText.toString())).toString();
    }

    public static boolean containsLink(String inputString) {
        if (inputString == null) {
            return false;
        }
        Pattern p = Pattern.compile("<a(?:\\s+.+?)*?\\s+href=\"([^\"]*?)\".+>(.*?)</a>");
        Matcher m = p.matcher(inputString);
        return m.find();
    }

    /**
     * Null or empty input returns null, not "". Every space becomes &nbsp; so runs survive HTML
     * whitespace collapsing.
     */
    public static String convertNewlinesToHtml(String input) {
        if (input == null || "".equals(input)) {
            return null;
        }
        input = input.replaceAll(" ", "&nbsp;");
        input = input.replaceAll("(\\r\\n)|\\n", "<br/>");
        return input;
    }

    /**
     * Escapes text[start, end) into out; '<', '>' and '&' become named entities, printable ASCII
     * passes through, and branches that consume a second char advance i themselves.
     */
    private static void appendEscaped(StringBuilder out, CharSequence text, int start, int end) {
        for (int i = start; i < end; i++) {
            char charAt = text.charAt(i);
            if (charAt == '<') {
                out.append("&lt;");
            } else if (charAt == '>') {
                out.append("&gt;");
            } else if (charAt == '&') {
                out.append("&amp;");
            } else if (charAt >= 0xD800 && charAt <= 0xDFFF) {
                // A valid surrogate pair becomes one numeric entity; unpaired surrogates are dropped
                if (charAt < 0xDC00 && i + 1 < end) {
                    char charAt2 = text.charAt(i + 1);
                    if (charAt2 >= 0xDC00 && charAt2 <= 0xDFFF) {
                        // For U+1F600, stored as 0xD83D 0xDE00: (0x3D << 10) + 0x10000 + 0x200 =
                        // 128512, written as "&#128512;".
                        out.append("&#").append(
                                (((charAt - 0xD800) << 10) + 0x10000 + (charAt2 - 0xDC00)))
                                .append(";");
                        i++;
                    }
                }
            } else if (charAt > 126 || charAt < 32) {
                // Control chars and anything above '~' become decimal entities, e.g. a tab gives
                // "&#9;" and 'é' gives "&#233;".
                out.append("&#").append((int) charAt).append(";");
            } else if (charAt == ' ') {
                // In a run of spaces, all but the last become &nbsp; and the last stays a plain
                // space. For example, three spaces give "&nbsp;&nbsp; ".
                while (i + 1 < end && text.charAt(i + 1) == ' ') {
                    out.append("&nbsp;");
                    i++;
                }
                out.append(' ');
            } else {
                out.append(charAt);
            }
        }
    }

    public static String escapeHtml(CharSequence text) {
        StringBuilder out = new StringBuilder();
        appendEscaped(out, text, 0, text.length());
        return out.toString();
    }

    public static String truncateToBytes(String source, int length) {
        String result = "";
        try {

            // At most length * 2 + 5 GBK bytes are decoded before cutting to length chars
            int lengthbuffer = length * 2 + 5;
            // The GBK byte count of the trimmed text, not its char count, decides whether to cut,
            // yet text that is not cut is returned untrimmed.
            byte[] temps = source.trim().getBytes("GBK");

            if (temps.length > length) {
                // With 2 * length + 5 bytes, even text made only of two-byte chars decodes to
                // length + 2 whole chars, so a char split at the byte cut lies past the kept part;
                // "abcdefgh" with length 5 gives "abcde...".
                byte[] temp = new byte[Math.min(lengthbuffer, temps.length)];
                System.arraycopy(temps, 0, temp, 0, temp.length);
                String decoded = new String(temp, "GBK");
                result = decoded.substring(0, Math.min(length, decoded.length())) + "...";
            } else {
                result = source;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }

        return result;

    }

    public static String getQueryParam(String url, String paraName) {
        // Requiring "?" or "&" before the name keeps "b" from matching inside "ab=", and the "?"
        // form is tried first.
        int start = url.indexOf("?" + paraName + "=");
        if (start < 0) {
            start = url.indexOf("&" + paraName + "=");
        }
        if (start < 0) {
            return "";
        } else {
            // Skips the separator; the value runs to the next '&' and comes back without
            // percent-decoding. For "p?a=1&b=2" and "b", temp becomes "b=2" and "2" is returned.
            start += 1;
            String temp = url.substring(start);
            int end = temp.indexOf("&");
            if (end > 0) {
                temp = temp.substring(0, end);
            }
            end = temp.indexOf("=");
            if (end > 0) {
                return temp.substring(end + 1);
            } else {
                return "";
            }

        }
    }

}
