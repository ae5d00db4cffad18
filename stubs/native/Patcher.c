/*
 * Stand-in for the smart-update library libPatcher (not in the first commit, not served):
 * applies a bsdiff patch ("BSDIFF40": a 32-byte header, then bzip2-compressed control, diff and
 * extra blocks) to the old APK and writes the new one, as PatchHelper.applyPatch expects.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static long long offtin(const unsigned char *buf) {
    long long y = buf[7] & 0x7F;
    for (int i = 6; i >= 0; i--) y = y * 256 + buf[i];
    return (buf[7] & 0x80) ? -y : y;
}

/* Decompresses one bzip2 block of the patch into a fresh buffer. */
static unsigned char *unbz(const unsigned char *src, unsigned int len, unsigned int *outlen, unsigned int cap) {
    unsigned char *out = malloc(cap ? cap : 1);
    unsigned int n = cap;
    if (!out) return NULL;
    if (BZ2_bzBuffToBuffDecompress((char *) out, &n, (char *) src, len, 0, 0) != BZ_OK) { free(out); return NULL; }
    *outlen = n;
    return out;
}

static unsigned char *readall(const char *path, long *size) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    *size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = malloc(*size + 1);
    if (buf && fread(buf, 1, *size, f) != (size_t) *size) { free(buf); buf = NULL; }
    fclose(f);
    return buf;
}

static const char *bspatch(const char *oldp, const char *newp, const char *patchp) {
    long psize, osize;
    unsigned char *patch = readall(patchp, &psize);
    if (!patch) return "cannot read patch";
    unsigned char *old = readall(oldp, &osize);
    if (!old) { free(patch); return "cannot read old file"; }
    const char *err = NULL;
    unsigned char *ctrl = NULL, *diff = NULL, *extra = NULL, *out = NULL;
    if (psize < 32 || memcmp(patch, "BSDIFF40", 8) != 0) { err = "not a bsdiff patch"; goto done; }
    long long clen = offtin(patch + 8), dlen = offtin(patch + 16), nsize = offtin(patch + 24);
    if (clen < 0 || dlen < 0 || nsize < 0 || 32 + clen + dlen > psize) { err = "corrupt patch header"; goto done; }
    unsigned int cn, dn, en;
    unsigned int cap = (unsigned int) (nsize * 3 + 1024);
    ctrl = unbz(patch + 32, (unsigned int) clen, &cn, cap);
    diff = unbz(patch + 32 + clen, (unsigned int) dlen, &dn, (unsigned int) nsize + 1);
    extra = unbz(patch + 32 + clen + dlen, (unsigned int) (psize - 32 - clen - dlen), &en, (unsigned int) nsize + 1);
    out = malloc(nsize + 1);
    if (!ctrl || !diff || !extra || !out) { err = "corrupt patch data"; goto done; }
    long long newpos = 0, oldpos = 0, ci = 0, di = 0, ei = 0;
    while (newpos < nsize) {
        if (ci + 24 > cn) { err = "corrupt control block"; goto done; }
        long long add = offtin(ctrl + ci), copy = offtin(ctrl + ci + 8), seek = offtin(ctrl + ci + 16);
        ci += 24;
        if (add < 0 || copy < 0 || newpos + add > nsize || di + add > dn) { err = "corrupt patch"; goto done; }
        for (long long i = 0; i < add; i++) {
            unsigned char b = diff[di + i];
            if (oldpos + i >= 0 && oldpos + i < osize) b += old[oldpos + i];
            out[newpos + i] = b;
        }
        newpos += add; oldpos += add; di += add;
        if (newpos + copy > nsize || ei + copy > en) { err = "corrupt patch"; goto done; }
        memcpy(out + newpos, extra + ei, copy);
        newpos += copy; ei += copy; oldpos += seek;
    }
    FILE *f = fopen(newp, "wb");
    if (!f || fwrite(out, 1, nsize, f) != (size_t) nsize) err = "cannot write new file";
    if (f) fclose(f);
done:
    free(patch); free(old); free(ctrl); free(diff); free(extra); free(out);
    return err;
}

JNIEXPORT void JNICALL Java_com_special_AndroidSmartUpdates_helper_PatchHelper_applyPatch(
        JNIEnv *env, jobject self, jstring oldApk, jstring newApk, jstring patch) {
    (void) self;
    const char *o = (*env)->GetStringUTFChars(env, oldApk, NULL);
    const char *n = (*env)->GetStringUTFChars(env, newApk, NULL);
    const char *p = (*env)->GetStringUTFChars(env, patch, NULL);
    const char *err = bspatch(o, n, p);
    (*env)->ReleaseStringUTFChars(env, oldApk, o);
    (*env)->ReleaseStringUTFChars(env, newApk, n);
    (*env)->ReleaseStringUTFChars(env, patch, p);
    if (err) (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), err);
}
