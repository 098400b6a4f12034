/*
 * Marker interface extending Module that adds no methods of its own.
 */
package com.alibaba.wireless.security.cache;

import com.alibaba.wireless.security.module.Module;

public interface CacheModule extends Module {
}
