package com.alibaba.wireless.security.report;

import com.alibaba.wireless.security.module.Module;

/**
 * An empty extension of Module, kept as its own type.
 */
public interface ReportModule extends Module {
}
