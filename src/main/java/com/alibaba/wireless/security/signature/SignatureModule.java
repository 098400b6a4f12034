/*
 * Module contract that decrypts a cipher string with the given KeyInfo and may throw
 * ModuleException.
 */
package com.alibaba.wireless.security.signature;

import com.alibaba.wireless.security.module.KeyInfo;
import com.alibaba.wireless.security.module.ModuleException;
import com.alibaba.wireless.security.module.Module;

public interface SignatureModule extends Module {
    String decrypt(KeyInfo keyInfo, String cipher) throws ModuleException;
}
