/*
 * Module contract that returns a secret string for an integer algorithm and a key.
 */
package com.alibaba.wireless.security.keys;

import com.alibaba.wireless.security.module.ModuleException;
import com.alibaba.wireless.security.module.Module;

public interface KeyModule extends Module {
    String getSecret(int algo, String key) throws ModuleException;
}
