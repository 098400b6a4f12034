package com.alibaba.wireless.security.network;

import com.alibaba.wireless.security.module.Module;

/**
 * Declares nothing beyond Module, so implementations need only Module's contract.
 */
public interface NetworkModule extends Module {
}
