/*
 * Stand-in for the messaging kit server's app store packages: each app's released versions, the
 * package of each (a web/native plugin app: a zip built from the app's "package" files in
 * org.json, {version} and {version_code} filled in; an Android app: a stand-in file, not an
 * installable APK), the upgrade answer the client checks against (MD5 fingerprint of the latest
 * package, and a bsdiff patch from the installed version when the server still has that version),
 * and the downloads of packages and patches.
 */
package stubs.kit;

import com.alibaba.fastjson.JSONObject;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.kit.KitServer.ApiException;
import stubs.kit.KitServer.Req;
import stubs.kit.KitServer.Upload;

final class KitAppStore {

    private final KitServer server;
    private final KitStore store;
    /** Patches by "<app_id>:<from version code>:<to version code>". */
    private final Map<String, byte[]> patches = new HashMap<String, byte[]>();
    /** How many patches of each app were downloaded (by app_id). */
    final Map<String, Integer> patchDownloads = new HashMap<String, Integer>();

    KitAppStore(KitServer server, KitStore store) {
        this.server = server;
        this.store = store;
    }

    void register() {
        server.on("GET", "/api/v1/apps/([^/]+)/upgrade", true, this::upgrade);
        server.on("GET", "/apps/([^/]+)/([^/]+)\\.(apk|zip)", false, this::download);
        server.on("GET", "/apps/([^/]+)/patches/(\\d+)", false, this::downloadPatch);
    }

    /** An app by its app_id or its numeric id. */
    JSONObject app(String appId) throws ApiException {
        for (JSONObject a : store.apps.values()) {
            if (appId.equals(a.getString("app_id")) || appId.equals(a.getString("id"))) {
                return a;
            }
        }
        throw new ApiException(404, "应用不存在");
    }

    /** The released versions of an app, version code -> version name (the seed version first). */
    private static JSONObject versions(JSONObject app) {
        JSONObject v = app.getJSONObject("versions");
        if (v == null) {
            v = new JSONObject();
            v.put(app.getString("version_code"), app.getString("version"));
            app.put("versions", v);
        }
        return v;
    }

    /** Releases the next version of the app (x.y.z -> x.y.z+1, version code + 1); returns its code. */
    synchronized int publish(String appId) throws ApiException {
        JSONObject app = app(appId);
        versions(app);
        String name = app.getString("version");
        int dot = name.lastIndexOf('.');
        String next = name.substring(0, dot + 1) + (Integer.parseInt(name.substring(dot + 1)) + 1);
        int code = app.getIntValue("version_code") + 1;
        app.put("version", next);
        app.put("version_code", code);
        versions(app).put(String.valueOf(code), next);
        return code;
    }

    /** The package of this version of the app. */
    static byte[] packageOf(JSONObject app, int versionCode) {
        String version = versions(app).getString(String.valueOf(versionCode));
        JSONObject files = app.getJSONObject("package");
        if (files == null) {
            return ("stand-in package " + app.getString("app_id") + " " + version).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            // Sorted names and fixed times: the same version always gives the same bytes (and MD5).
            for (Map.Entry<String, Object> f : new TreeMap<String, Object>(files).entrySet()) {
                ZipEntry e = new ZipEntry(f.getKey());
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(String.valueOf(f.getValue()).replace("{version_code}", String.valueOf(versionCode))
                        .replace("{version}", version).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String extension(JSONObject app) {
        return app.getIntValue("type") == 1 ? "apk" : "zip";
    }

    /** The bsdiff patch that turns the package of version from into the latest one. */
    private synchronized byte[] patch(JSONObject app, int from) {
        int to = app.getIntValue("version_code");
        String key = app.getString("app_id") + ":" + from + ":" + to;
        byte[] patch = patches.get(key);
        if (patch == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Diff.diff(packageOf(app, from), packageOf(app, to), out);
                patch = out.toByteArray();
            } catch (Exception e) {
                throw new IllegalStateException("bsdiff failed", e);
            }
            patches.put(key, patch);
        }
        return patch;
    }

    /**
     * The newest package of the app: the client compares version_code with its own (sent as
     * version_code) and checks the downloaded file against fingerprint. A client holding an
     * older released version is also offered the patch from it (smart_url, smart_size).
     */
    private Object upgrade(Req r) throws ApiException {
        JSONObject a = app(r.path(1));
        int latest = a.getIntValue("version_code");
        byte[] pkg = packageOf(a, latest);
        JSONObject reply = KitApi.obj("app_id", a.getString("app_id"), "app_name", a.getString("name"),
                "version", a.getString("version"), "version_code", latest,
                "description", a.getString("description"), "created_at", a.getString("created_at"),
                "size", pkg.length, "fingerprint", KitApi.md5Hex(pkg), "mandatory_upgrade", false,
                "upgrade_url", "/apps/" + a.getString("app_id") + "/" + a.getString("version") + "." + extension(a));
        int installed = r.p("version_code") == null ? 0 : Integer.parseInt(r.p("version_code"));
        if (installed > 0 && installed < latest && versions(a).containsKey(String.valueOf(installed))) {
            reply.put("smart_url", "/apps/" + a.getString("app_id") + "/patches/" + installed);
            reply.put("smart_size", patch(a, installed).length);
        }
        return reply;
    }

    private Object download(Req r) throws ApiException {
        JSONObject a = app(r.path(1));
        for (Map.Entry<String, Object> v : versions(a).entrySet()) {
            if (v.getValue().equals(r.path(2)) && extension(a).equals(r.path(3))) {
                Upload u = new Upload();
                u.type = a.getIntValue("type") == 1 ? "application/vnd.android.package-archive" : "application/zip";
                u.data = packageOf(a, Integer.parseInt(v.getKey()));
                return u;
            }
        }
        throw new ApiException(404, "版本不存在");
    }

    private Object downloadPatch(Req r) throws ApiException {
        JSONObject a = app(r.path(1));
        int from = Integer.parseInt(r.path(2));
        if (from >= a.getIntValue("version_code") || !versions(a).containsKey(String.valueOf(from))) {
            throw new ApiException(404, "没有该版本的增量包");
        }
        Upload u = new Upload();
        u.type = "application/octet-stream";
        u.data = patch(a, from);
        patchDownloads.merge(a.getString("app_id"), 1, Integer::sum);
        return u;
    }
}
