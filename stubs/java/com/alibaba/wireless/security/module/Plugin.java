// Stand-in for the Alibaba wireless security SDK's Plugin type (the SDK is not served by any
// registry); the app's PluginLoader only passes it along.
package com.alibaba.wireless.security.module;

/**
 * A loaded security plugin.
 */
public interface Plugin {
}
