// Stand-in for the Alibaba wireless security SDK's KeyInfo type (the SDK is not served by any
// registry); the app's SignatureModule only takes it as a parameter.
package com.alibaba.wireless.security.module;

/**
 * Describes the key a signature module works with.
 */
public class KeyInfo {
}
