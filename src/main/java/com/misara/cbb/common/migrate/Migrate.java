/*
 * Command-line tool that re-encrypts one secret. It reads a single line of ciphertext from
 * standard input, decrypts it with the root and work key files named by -rk and -wk, encrypts the
 * plaintext again under the shared key type, and prints the result. main stores the option values
 * in the two static path fields, and decrypt reads them later, so parsing must finish before
 * decrypt runs. Errors are written to standard error.
 */
package com.misara.cbb.common.migrate;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 密码迁移工具
 *
 */
public class Migrate {
    private static String rootKeyFilePath = "";

    private static String workKeyFilePath = "";

    public static void main(String[] args) throws CipherException {
        // -rk and -wk each take the next argument as their value by advancing optind. For example,
        // "-rk R -wk W" sets both paths. Any other dash-prefixed token exits with status 1, and
        // arguments without a dash are ignored.
        for (int optind = 0; optind < args.length; optind++) {
            if ("-rk".equals(args[optind])) {
                rootKeyFilePath = args[++optind];
            } else if ("-wk".equals(args[optind])) {
                workKeyFilePath = args[++optind];
            } else if (args[optind].startsWith("-")) {
                System.err.println(args[optind] + "not supported");
                System.exit(1);
            }
        }
        // If either path is missing, the tool returns normally without reading input or printing
        // anything.
        if (StringUtils.isEmpty(rootKeyFilePath) || StringUtils.isEmpty(workKeyFilePath)) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
            // Only the first line is processed, and it is trimmed before decryption. An empty
            // input stream prints nothing.
            String value = reader.readLine();
            if (null != value) {
                value = value.trim();
                // A failed decrypt gives null: nothing is printed and the exit status is 1.
                String plain = decrypt(value);
                if (plain == null) {
                    System.exit(1);
                }
                // encrypt returns an empty string on failure, so a blank line is printed and the
                // exit status stays 0.
                value = encrypt(plain);
                System.out.println(value);
            }
        } catch (UnsupportedEncodingException e) {
            System.err.println("read System.in UnsupportedEncodingException");
        } catch (IOException e) {
            System.err.println("read System.in IOException");
        }
    }

    private static String decrypt(String value) {
        File rootKeyFile = FileUtils.getFile(rootKeyFilePath);
        File workKeyFile = FileUtils.getFile(workKeyFilePath);
        try {
            String rootKeyFileCanonicalPath = rootKeyFile.getCanonicalPath();
            String workKeyFileCanonicalPath = workKeyFile.getCanonicalPath();
            // Both paths must already be canonical. A relative path, or one containing . or .. or
            // a symlink, fails this comparison, and decrypt returns null.
            if (!rootKeyFileCanonicalPath.equals(rootKeyFilePath) || !workKeyFileCanonicalPath.equals(workKeyFilePath)) {
                return null;
            }
        } catch (IOException e1) {
            System.err.println("decrypt error, IOException");
        }

        if (!rootKeyFile.exists()) {
            System.err.println("rootKeyFile not exists");
            return null;
        }
        if (!workKeyFile.exists()) {
            System.err.println("workKeyFile not exists");
            return null;
        }
        try {
            // A null result from CipherManager and a CipherException both map to null.
            char[] output = CipherManager.getInstance().decrypt(value.toCharArray(), rootKeyFile, workKeyFile);
            if (output == null) {
                return null;
            }
            return new String(output);
        } catch (CipherException e) {
            System.err.println("decrypt CipherException");
            return null;
        }
    }

    private static String encrypt(String strIn) {
        try {
            // Sets ROOT_KEY_HOME for the whole process before encrypting. Unlike decrypt,
            // encryption uses the SHARE key type and a named key rather than the -rk and -wk
            // files.
            System.setProperty("ROOT_KEY_HOME", "/opt/oss/NCE");
            char[] output = CipherManager.getInstance().encrypt(strIn.toCharArray(), KeyType.SHARE, "common_shared");
            // A null output or a CipherException gives an empty string, never null, and main
            // prints it as is.
            if (output == null) {
                return "";
            }
            return new String(output);
        } catch (CipherException e) {
            System.err.println("encrypt CipherException");
            return "";
        }

    }
}
