/*
 * Initializer that delegates to its own InitCore, asking for initialization with a null separate
 * name and the fromOutside flag set to true.
 */
package com.alibaba.wireless.security.init;

import android.content.Context;

import com.alibaba.wireless.security.module.ModuleException;

public class DefaultInitializer implements Initializer {
    InitCore core = new InitCore();

    @Override
    public int init(Context context) throws ModuleException {
        return doInit(context);
    }

    public int doInit(Context context) throws ModuleException {
        return core.initialize(context, null, true);
    }
}
