/*
 * Module contract that transforms a byte value with a key and an algorithm name in the given
 * direction.
 */
package com.alibaba.wireless.security.transport;

import com.alibaba.wireless.security.module.ModuleException;
import com.alibaba.wireless.security.module.Module;

public interface TransportModule extends Module {
    byte[] transform(int direction, String key, byte[] value, String algo) throws ModuleException;
}
