package com.special.AndroidSmartUpdates.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The smart upgrade rebuilds the new APK from the installed one and a bsdiff patch. Run in the
 * Robolectric sandbox like the app's other tests: a native library binds to the first class loader
 * that loads it, and the app's PatchHelper lives in the sandbox's.
 */
@RunWith(RobolectricTestRunner.class)
public class PatchHelperTest {

    private static File write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    @Test
    public void runPatchRebuildsTheNewFile() throws Exception {
        byte[] oldBytes = "version 1 of the package, with some shared content".getBytes("UTF-8");
        byte[] newBytes = "version 2 of the package, with some shared content and more".getBytes("UTF-8");
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(oldBytes, newBytes, patch);
        File dir = Files.createTempDirectory("patch").toFile();
        File oldApk = write(new File(dir, "old.apk"), oldBytes);
        File patchFile = write(new File(dir, "p.patch"), patch.toByteArray());
        String out = new File(dir, "new.apk").getPath();

        assertEquals(out, new PatchHelper(null).runPatch(patchFile.getPath(), out, oldApk.getPath()));
        assertArrayEquals(newBytes, Files.readAllBytes(new File(out).toPath()));
    }

    @Test(expected = IllegalStateException.class)
    public void aFileThatIsNoPatchIsRefused() throws Exception {
        File dir = Files.createTempDirectory("patch").toFile();
        File oldApk = write(new File(dir, "old.apk"), new byte[] {1, 2, 3});
        File bad = write(new File(dir, "bad.patch"), "not a patch".getBytes("UTF-8"));
        new PatchHelper(null).runPatch(bad.getPath(), new File(dir, "new.apk").getPath(), oldApk.getPath());
    }
}
