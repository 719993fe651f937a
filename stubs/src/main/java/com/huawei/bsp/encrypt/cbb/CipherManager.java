/*
 * Stand-in for platform code: AES-256-GCM encryption under a work key. The keys live under
 * <ossRoot>/etc/cipher: root.key (the root key) and <key name>.key (the work key, kept encrypted
 * under the root key). Both are made on first use when absent and read on each call. Cipher text
 * is Base64 of a random 12-byte IV followed by the sealed bytes.
 */
package com.huawei.bsp.encrypt.cbb;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherManager {
    private static final CipherManager INSTANCE = new CipherManager();

    private static final int IV_LENGTH = 12;

    private static final int KEY_LENGTH = 32;

    private final SecureRandom random = new SecureRandom();

    private CipherManager() {
    }

    public static CipherManager getInstance() {
        return INSTANCE;
    }

    public char[] encrypt(char[] plain, KeyType keyType, String keyName) throws CipherException {
        File[] files = keyFiles(keyName);
        byte[] workKey = open(readKey(files[0]), readKey(files[1]));
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(plain));
        byte[] data = Arrays.copyOf(bytes.array(), bytes.limit());
        return Base64.getEncoder().encodeToString(seal(workKey, data)).toCharArray();
    }

    public char[] decrypt(char[] cipherText, KeyType keyType, String keyName) throws CipherException {
        File[] files = keyFiles(keyName);
        return decrypt(cipherText, files[0], files[1]);
    }

    public char[] decrypt(char[] cipherText, File rootKeyFile, File workKeyFile) throws CipherException {
        byte[] workKey = open(readKey(rootKeyFile), readKey(workKeyFile));
        byte[] sealed;
        try {
            sealed = Base64.getDecoder().decode(new String(cipherText));
        } catch (IllegalArgumentException e) {
            throw new CipherException("cipher text is not Base64", e);
        }
        CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(open(workKey, sealed)));
        return Arrays.copyOf(chars.array(), chars.limit());
    }

    private synchronized File[] keyFiles(String keyName) throws CipherException {
        File dir = new File(DefaultEnvUtil.getOssRoot(), "etc" + File.separator + "cipher");
        File root = new File(dir, "root.key");
        File work = new File(dir, keyName + ".key");
        try {
            if (!root.exists()) {
                Files.createDirectories(dir.toPath());
                writeKey(root, randomBytes(KEY_LENGTH));
            }
            if (!work.exists()) {
                writeKey(work, seal(readKey(root), randomBytes(KEY_LENGTH)));
            }
        } catch (IOException e) {
            throw new CipherException("cannot create key files", e);
        }
        return new File[] {root, work};
    }

    private static void writeKey(File file, byte[] key) throws IOException {
        Files.write(file.toPath(), Base64.getEncoder().encode(key));
    }

    private static byte[] readKey(File file) throws CipherException {
        try {
            return Base64.getDecoder().decode(Files.readAllBytes(file.toPath()));
        } catch (IOException | IllegalArgumentException e) {
            throw new CipherException("cannot read key file " + file, e);
        }
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private byte[] seal(byte[] key, byte[] data) throws CipherException {
        byte[] iv = randomBytes(IV_LENGTH);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(data);
            return ByteBuffer.allocate(IV_LENGTH + body.length).put(iv).put(body).array();
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CipherException("encrypt failed", e);
        }
    }

    private static byte[] open(byte[] key, byte[] sealed) throws CipherException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(128, sealed, 0, IV_LENGTH));
            return cipher.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CipherException("decrypt failed", e);
        }
    }
}
