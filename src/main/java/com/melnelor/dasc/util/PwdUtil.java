/*
 * Spring component that hashes text to hex SHA-256 and decrypts Base64-encoded AES text with a key
 * injected from configuration. Both methods return null for null input and wrap failures in
 * BusinessException, so callers handle one exception type.
 */
package com.melnelor.dasc.util;

import com.melnelor.bdf.base.common.exception.BusinessException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PwdUtil {

    /**
     * Its UTF-8 bytes become the AES key, so a length other than 16, 24 or 32 bytes fails at init
     * and surfaces as BusinessException.
     */
    @Value("${dist.dasc.pwd.aesKey}")
    private String aesKey;

    /** SHA-256摘要的十六进制形式 */
    public String sha(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each byte yields two characters and the result is
                // 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new BusinessException(e);
        }
    }

    /** 解密客户端以AES/ECB/PKCS5Padding加密并Base64编码的文本 */
    public String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new BusinessException(e, "密码解密失败");
        }
    }
}
