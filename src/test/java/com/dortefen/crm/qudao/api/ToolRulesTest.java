/*
 * Plain JUnit checks, run without Robolectric, of helper rules: pinyin letter ordering, Base64
 * encoding, library-name lookup, file MD5 and size formatting. Each test builds a small input and
 * compares it with a fixed expected value or a standard-library result.
 */
package com.dortefen.crm.qudao.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortefen.crm.qudao.api.pinyin.PinyinComparator;
import com.dortefen.crm.qudao.api.pinyin.SortModel;
import com.dortefen.crm.qudao.api.tools.Base64Util;
import com.dortefen.crm.qudao.api.tools.LibTypeDic;
import com.dortefen.crm.qudao.logic.mx.util.FileSizeFormatter;
import com.dortefen.crm.qudao.unit.update.FileMd5Util;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Rules the city list, the library screens and the upgrade check rest on. */
public class ToolRulesTest {

    /**
     * Sets only the sort letter, the one field the comparator is checked on here.
     */
    private static SortModel model(String letter) {
        SortModel m = new SortModel();
        m.setSortLetters(letter);
        return m;
    }

    @Test
    public void pinyinOrderPutsAtFirstAndHashLast() {
        List<SortModel> list = new ArrayList<SortModel>();
        for (String s : new String[] {"#", "C", "@", "A"}) {
            list.add(model(s));
        }
        Collections.sort(list, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (SortModel m : list) {
            order.append(m.getSortLetters());
        }
        // The input order #, C, @, A must come out with @ first, then the letters in alphabetical
        // order, then # last.
        assertEquals("@AC#", order.toString());
    }

    @Test
    public void base64RoundTripsAndMatchesTheStandardAlphabet() {
        byte[] data = "渠道CRM?>".getBytes();
        String encoded = Base64Util.encode(data);
        // java.util.Base64's basic encoder is the reference, so padding and the '+' and '/'
        // characters must match it; the bytes come from the platform default charset.
        assertEquals(java.util.Base64.getEncoder().encodeToString(data), encoded);
        assertArrayEquals(data, Base64Util.decode(encoded));
    }

    @Test
    public void libraryNamesMapToIdsAndOnlyTempOrPrivateArePrivate() {
        assertEquals("6", LibTypeDic.fromValue("私有库"));
        // An unknown name maps to "-1" rather than null or an exception.
        assertEquals("-1", LibTypeDic.fromValue("不存在"));
        assertTrue(LibTypeDic.judgePrivate("临时库"));
        assertFalse(LibTypeDic.judgePrivate("公海"));
    }

    @Test
    public void fileMd5IsUpperHexAndNullForAMissingFile() throws Exception {
        File f = File.createTempFile("md5", ".apk");
        FileOutputStream out = new FileOutputStream(f);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        // Expected digest of the three bytes written above, in upper-case hex; a file that does
        // not exist yields null instead of throwing.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", FileMd5Util.computeFileMd5(f.getPath()));
        assertNull(FileMd5Util.computeFileMd5(f.getPath() + ".missing"));
    }

    @Test
    public void fileSizesUseBinaryUnits() {
        // 1536 = 1.5 × 1024 shows as "1.5 Kb" and 1048576 = 1024² as "1 Mb" with no decimal;
        // values under 1024 stay in plain bytes.
        assertEquals("1.5 Kb", FileSizeFormatter.formatSize(1536));
        assertEquals("1 Mb", FileSizeFormatter.formatSize(1048576));
        assertEquals("12 byte", FileSizeFormatter.formatSize(12));
    }
}
