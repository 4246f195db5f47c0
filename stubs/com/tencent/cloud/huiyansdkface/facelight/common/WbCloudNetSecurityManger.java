// Stand-in for the face-verification SDK's request crypto (not served by any registry): a fresh
// AES key per request, that key RSA-encrypted for the will server, and AES + Base64 both ways.
package com.tencent.cloud.huiyansdkface.facelight.common;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class WbCloudNetSecurityManger {
    private static final String TAG = "WbCloudNetSecurityManger";
    /** The will server's RSA public key (X.509, Base64); the server holds the private half. */
    public static final String SERVER_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApFkSzuolFfyPelx9Z4LjnDrJBc/J5cp2gg+sU5/vopT5FtXHwAh8DUVAILSghB4CHUG2cu6kfCjuamJOFHEM1g8eNGvUkDUNsHTOMB9JUVJ7c6e+cjVfBlGk5YmVbVc/i14YMo0sZS5nNWgti4eVLTraNr/f+d7idgHvI0mzftKiS1axpbimu47Xf4rlfrlE0uMnzTMfgUz2QZGifauqH2rwtetrRSMB6mAxUpg0KMddj3A4yHZhadYeBLVnX3RKVA0ClvrvraZlKDLnYkhuDXwQRY+mqr42Oihg52x+S+Ch2Lscoa/GuMj3A3OYc9lxzNUVIW2KGN1Rzijz8S2CgQIDAQAB";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private WbCloudNetSecurityManger() {
    }

    /** A fresh 16-character AES-128 key. */
    public static String generateAESKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    /** The AES key RSA-encrypted for the server, Base64; null (logged under the tag) on failure. */
    public static String encryptAESKey(String key, String tag) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(SERVER_PUBLIC_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.getEncoder().encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            WLogger.e(TAG, tag + "encrypt AES key failed:" + e);
            return null;
        }
    }

    /** AES/CBC of the text under the key, the random IV first, Base64. */
    public static String base64Encry(String plain, String key) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = aes(Cipher.ENCRYPT_MODE, key, iv);
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String base64Decry(String enMsg, String key) throws Exception {
        byte[] in = Base64.getDecoder().decode(enMsg);
        Cipher cipher = aes(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    public static <T> T decry(String enMsg, Class<T> type, String key) throws Exception {
        return new WeJson().fromJson(base64Decry(enMsg, key), type);
    }

    private static Cipher aes(int mode, String key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
