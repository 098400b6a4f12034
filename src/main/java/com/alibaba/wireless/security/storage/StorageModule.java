package com.alibaba.wireless.security.storage;

import com.alibaba.wireless.security.module.Module;

/**
 * Adds no methods to Module; it serves only as a distinct type.
 */
public interface StorageModule extends Module {
}
