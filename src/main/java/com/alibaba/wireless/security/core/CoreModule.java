/*
 * Marker interface extending Module that adds no methods of its own.
 */
package com.alibaba.wireless.security.core;

import com.alibaba.wireless.security.module.Module;

public interface CoreModule extends Module {
}
