package com.alibaba.wireless.security.init;

import android.content.Context;

import com.alibaba.wireless.security.module.ModuleException;

/**
 * Callers must handle failure both as a nonzero code and as ModuleException.
 */
public interface Initializer {
    /**
     * @param context the android context
     * @return error code, if 0 means success;otherwise means fail
     * @throws ModuleException
     */
    int init(Context context) throws ModuleException;
}
