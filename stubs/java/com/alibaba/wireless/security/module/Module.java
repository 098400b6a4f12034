// Stand-in for the Alibaba wireless security SDK's Module type (the SDK is not served by any
// registry); the app's security interfaces only extend it.
package com.alibaba.wireless.security.module;

/**
 * Base type of every security module.
 */
public interface Module {
}
