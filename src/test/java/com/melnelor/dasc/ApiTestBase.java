/*
 * Base for endpoint tests. The helpers build a MockMvc request, add name/value query parameters, a
 * login-name header and an optional JSON body, then parse the response body with fastjson. doGet
 * and doPost always act as admin, and call lets a test pick any login or none.
 */
package com.melnelor.dasc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** One Spring context (in-memory H2) for every test class; requests go through the endpoints. */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:dasc;DB_CLOSE_DELAY=-1")
@AutoConfigureMockMvc
public abstract class ApiTestBase {

    @Autowired
    protected MockMvc mvc;
    /**
     * Injected from the application's configuration under the same property name.
     */
    @Value("${dist.dasc.pwd.aesKey}")
    String aesKey;

    /** what a client does to a password before sending it */
    protected String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The UTF-8 bytes of the key text are used directly as the AES key, so they must be 16, 24
        // or 32 bytes long or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        // PKCS5 padding rounds the ciphertext up to a multiple of 16 bytes. For example, an
        // 11-byte password becomes 16 bytes, which is 24 Base64 characters.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** GET as admin; params are name, value pairs */
    protected JSONObject doGet(String url, Object... params) throws Exception {
        return call(MockMvcRequestBuilders.get(url), "admin", null, params);
    }

    /** POST as admin with a JSON body (null: none) */
    protected JSONObject doPost(String url, Object body, Object... params) throws Exception {
        return call(MockMvcRequestBuilders.post(url), "admin", body, params);
    }

    protected JSONObject call(MockHttpServletRequestBuilder request, String loginName, Object body, Object... params) throws Exception {
        // params are read two at a time as a name and a value. Values pass through String.valueOf,
        // so numbers and booleans work. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            request.param((String) params[i], String.valueOf(params[i + 1]));
        }
        if (loginName != null) {
            // The X-Login-Name header names the caller. A null loginName sends the request without
            // it.
            request.header("X-Login-Name", loginName);
        }
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body));
        }
        // The body is parsed whatever the HTTP status, so failures come back as fields such as
        // success false and a message.
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }
}
