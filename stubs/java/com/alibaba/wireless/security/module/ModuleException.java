// Stand-in for the Alibaba wireless security SDK's ModuleException (the SDK is not served by any
// registry): the failure the app's security modules and initializers throw, with an error code.
package com.alibaba.wireless.security.module;

/**
 * Failure of a security call, named by its numeric error code.
 */
public class ModuleException extends Exception {

    public ModuleException(int errorCode) {
        super("security module error " + errorCode);
    }
}
