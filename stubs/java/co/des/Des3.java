/*
 * Stand-in for the co.des.Des3 library, which no registry serves: a Triple-DES string cipher.
 * key1 is the 24-character DESede key, key2 the 8-character CBC IV (both from native-lib);
 * encode gives Base64 text of the PKCS5-padded cipher text, decode reverses it.
 * The DBHServer stand-in uses this same class with the same shared keys.
 */
package co.des;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Des3 {
    private final String key;
    private final String iv;

    public Des3(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    private Cipher cipher(int mode) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(spec),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    public String encode(String plainText) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data);
    }

    public String decode(String encryptText) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encryptText.trim()));
        return new String(data, StandardCharsets.UTF_8);
    }
}
