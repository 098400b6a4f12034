/*
 * Bundles what a loaded plugin package needs at run time: its DexClassLoader, Resources,
 * AssetManager, PackageInfo and an associated PluginLoader. The constructor derives the package
 * name, the assets and the main activity name from its arguments.
 */
package com.alibaba.wireless.security.framework.plugin;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.alibaba.wireless.security.init.PluginLoader;

import dalvik.system.DexClassLoader;

/**
 * Plugin Information
 */
public class PluginInfo {
    public String packageName;
    public String activityName;
    public PackageInfo packageInfo;
    public AssetManager assets;
    public Resources resources;
    public DexClassLoader classLoader;
    public PluginLoader loader;

    public PluginInfo(DexClassLoader classLoader, Resources resources, PackageInfo packageInfo, PluginLoader loader) {
        this.packageName = packageInfo.packageName;
        this.classLoader = classLoader;
        // The assets come from the given Resources, so resources must not be null.
        this.assets = resources.getAssets();
        this.resources = resources;
        this.packageInfo = packageInfo;
        this.loader = loader;
        // Runs last because findMainActivity reads packageInfo, which must already be assigned at
        // this point.
        this.activityName = findMainActivity();
    }

    private final String findMainActivity() {
        String activityName = "";
        // Takes the first declared activity; if the activities array is null or empty, the name
        // stays an empty string.
        if (packageInfo.activities != null && packageInfo.activities.length > 0) {
            activityName = packageInfo.activities[0].name;
        }
        return activityName;
    }
}
