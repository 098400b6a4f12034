/*
 * Contract for a loader that can be invoked with a context and variable arguments. It loads a
 * Plugin from PackageInfo under a separate name and exposes services, properties and its own name.
 */
package com.alibaba.wireless.security.init;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.wireless.security.module.Plugin;
import com.alibaba.wireless.security.module.ModuleException;

public interface PluginLoader {
    void invoke(Context context, Object... params) throws ModuleException;

    Plugin loadPlugin(Context context, Plugin plugin, PackageInfo packageInfo, String separate) throws ModuleException;

    <S> S getService(Class<S> service);

    String getProperty(String key);

    String getName();
}
