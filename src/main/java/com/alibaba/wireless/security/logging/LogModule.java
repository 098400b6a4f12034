package com.alibaba.wireless.security.logging;

import com.alibaba.wireless.security.module.Module;

/**
 * Contributes no methods; implementers satisfy Module alone.
 */
public interface LogModule extends Module {
}
