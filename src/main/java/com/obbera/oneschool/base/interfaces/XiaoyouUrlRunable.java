/*
 * Single-method contract that receives a URL string to act on.
 */
package com.obbera.oneschool.base.interfaces;

/**
 * 处理小油的特殊scheme
 */
public interface XiaoyouUrlRunable {

    public void runXiaoyouSchemeUrl(String url);
}
