/*
 * Pins the digest helpers to fixed outputs for the input "abc", for strings and for a file holding
 * the same bytes.
 */
package com.welbefen.kit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The digests behind the kit's login checksum header and its app package checks. */
public class DigestRulesTest {

    @Test
    public void sha1IsLowerHex() throws Exception {
        // SHA-1 output is compared as it comes, so it must already be 40 lowercase hex digits.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1Utils.sha1String("abc"));
    }

    @Test
    public void md5OfStringAndFileAgree() throws Exception {
        File f = File.createTempFile("pkg", ".zip");
        FileOutputStream out = new FileOutputStream(f);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        // md5String is lowercased before comparing, so its case is left open here.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5String("abc").toLowerCase());
        // This comparison is not lowercased, so the string and file digests must also use the same
        // letter case.
        assertEquals(Md5Utils.md5String("abc"), Md5Utils.md5File(f));
    }
}
