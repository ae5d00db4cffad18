/*
 * Checks the headers a CRM request carries and what parseNetworkResponse makes of a reply, both
 * before and after a session key is synced. Plain JSON replies pass through. A reply with an error
 * res_code fails, even when the JSON itself is valid. Once the session AES key, the flag and the
 * token are in the prefs, the request adds a key header and decrypts the replies it parses.
 */
package com.dortefen.crm.qudao.unit.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.unit.http.encrypt.AES;
import com.dortefen.crm.qudao.unit.http.in.BusinessError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The headers every CRM call carries and how a reply is decrypted or passed through. */
@RunWith(RobolectricTestRunner.class)
public class StringJsonRequestTest {

    /**
     * No params and null listeners: the tests call parseNetworkResponse directly, so nothing is
     * ever delivered to a listener.
     */
    private static StringJsonRequest request() {
        return new StringJsonRequest("http://crm.example/x", new HashMap<String, String>(), null, null);
    }

    private static Response<String> parse(StringJsonRequest r, String body) {
        return r.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void plainRepliesPassThroughAndErrorCodesFail() throws Exception {
        Map<String, String> headers = request().getHeaders();
        for (String h : new String[] {"phoneVersion", "imei", "id58", "phoneModel"}) {
            assertTrue(h, headers.containsKey(h));
        }
        // This test's application starts with empty prefs, so no session key has been synced yet.
        assertFalse("no key header without a synced key", headers.containsKey("key"));

        Response<String> ok = parse(request(), "{\"res_code\":\"0\",\"data\":1}");
        assertTrue(ok.isSuccess());
        Response<String> expired = parse(request(), "{\"res_code\":\"-1008039\"}");
        assertFalse(expired.isSuccess());
        // The error res_code alone makes a well-formed body fail, and the failure is typed as
        // BusinessError.
        assertTrue(expired.error instanceof BusinessError);
        assertFalse(parse(request(), "").isSuccess());
    }

    @Test
    public void withASyncedKeyTheKeyHeaderIsSentAndRepliesAreDecrypted() throws Exception {
        // These three prefs together switch the request to encrypted mode; the token ends up
        // inside the key header.
        PrefsUtil.putString("com.dortefen.crm.session.aes.key", "session-key");
        PrefsUtil.putBoolean("pub_key_enable", true);
        PrefsUtil.putString("com.dortefen.crm.token", "tok");

        // The header is URL-encoded AES text; decoding it and then decrypting it with the session
        // key yields text that ends in the token.
        String key = URLDecoder.decode(request().getHeaders().get("key"), "UTF-8");
        assertTrue(AES.decrypt("session-key", key).endsWith("tok"));

        String body = "{\"res_code\":\"0\",\"data\":\"x\"}";
        Response<String> r = parse(request(), AES.encrypt("session-key", body));
        assertTrue(r.isSuccess());
        // The result is exactly the decrypted plaintext, not the ciphertext.
        assertEquals(body, r.result);
        // Decryption comes before the res_code check, so an encrypted error reply still fails.
        Response<String> refused = parse(request(), AES.encrypt("session-key", "{\"res_code\":\"-1008001\"}"));
        assertNotNull(refused.error);
    }
}
