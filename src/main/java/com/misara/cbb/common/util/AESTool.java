/*
 * Encrypts and decrypts secrets with the cipher component, always using the shared key named
 * common_shared of type SHARE, so text encrypted by either encrypt overload can be read back by
 * either decrypt overload. The char-array and String variants follow the same steps. Failures are
 * logged and give null, never an exception.
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

/**
 * 加解密接口
 *


 */
public class AESTool {

	private static final Logger log = OssLogFactory.getLogger(AESTool.class);

	/**
	 * 解密私有秘钥
	 *
	 * @param input
	 *            待解密的数据
	 * @return 明文
	 */
	public static char[] decrypt(char[] input) {
		// Stays null if decryption throws a CipherException, so callers must check for null.
		char[] plain = null;
		try {
			CipherManager cipher = CipherManager.getInstance();
			plain = cipher.decrypt(input, KeyType.SHARE, "common_shared");
		} catch (CipherException e) {
			log.error("decrypt failed");
		}
		return plain;
	}

	/**
	 * 加密私有秘钥
	 *
	 * @param input
	 *            待加密的数据 注意： 虽然使用了char数组存放加密后的结果，为了安全，
	 *            在使用得到的密文后要马上将结果从内存中抹除 同时需要注意加密前的明文也要及时从内存中擦除
	 * @return 密文
	 */
	public static char[] encrypt(char[] input) {
		char[] cipherText = null;
		try {
			// A null input is logged as a warning and returns null without calling the cipher
			// component.
			if(null == input) {
				log.warn("input is null");
			} else {
				CipherManager cipher = CipherManager.getInstance();
				cipherText = cipher.encrypt(input, KeyType.SHARE, "common_shared");
			}
		} catch (CipherException e) {
			log.error("encrypt failed");
		}
		return cipherText;
	}
	
	/**
	 * String form of encrypt: the input is converted to chars, encrypted with the same shared key,
	 * and the cipher chars are wrapped in a String; null input or a CipherException gives null.
	 */
	public static String encrypt(String input) {
	    String cipherText = null;
	    try {
	        if (null == input) {
	            log.warn("input is null");
	        } else {
	            CipherManager cipher = CipherManager.getInstance();
	            char[] cipherChars = cipher.encrypt(input.toCharArray(), KeyType.SHARE, "common_shared");
	            cipherText = String.valueOf(cipherChars);
	        }
	    } catch (CipherException e) {
	        log.error("encrypt failed");
	    }
	    return cipherText;
	}

	/**
	 * String form of decrypt; the input is read with toCharArray with no null check, and a
	 * CipherException gives null.
	 */
	public static String decrypt(String input) {
        String plain = null;
        try {
            CipherManager cipher = CipherManager.getInstance();
            char[] cipherChars = input.toCharArray();
            char[] plainChars = cipher.decrypt(cipherChars, KeyType.SHARE, "common_shared");
            plain = String.valueOf(plainChars);
        } catch (CipherException e) {
            log.error("decrypt failed");
        }
        return plain;
    }

}
