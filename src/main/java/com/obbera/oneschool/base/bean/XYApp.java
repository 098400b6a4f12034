/*
 * Serializable type with no fields of its own, so an instance carries nothing beyond its type.
 */
package com.obbera.oneschool.base.bean;

import java.io.Serializable;

/**
 * 最新版本的应用信息, handed to UserManager.GetLatestAppCallback.
 */
public class XYApp implements Serializable {

    private static final long serialVersionUID = 2817709535268914305L;
}
