package com.dortefen.crm.qudao.api.tools;

import com.dortefen.crm.qudao.unit.http.encrypt.MyAES;

/**
 * 解密服务器返回的加密内容（没有 res_code 的响应体），与请求使用同一套 MyAES 会话密钥方案。
 */
public class ResponseDecoder {

    /**
     * The decrypted text, or null when no session key is stored or the body does not decrypt.
     */
    public static String decode(String body) {
        return MyAES.decrypt(body);
    }
}
