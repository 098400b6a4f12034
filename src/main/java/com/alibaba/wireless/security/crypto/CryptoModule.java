/*
 * Module contract for storing byte values under string keys and loading them back; both calls may
 * throw ModuleException.
 */
package com.alibaba.wireless.security.crypto;

import com.alibaba.wireless.security.module.ModuleException;
import com.alibaba.wireless.security.module.Module;

public interface CryptoModule extends Module {
    int storeEncrypted(String key, byte[] value) throws ModuleException;

    byte[] loadEncrypted(String key) throws ModuleException;
}
