package com.alibaba.wireless.security.sensor;

import com.alibaba.wireless.security.module.Module;

/**
 * No members are added here; the type only narrows Module.
 */
public interface SensorModule extends Module {
}
