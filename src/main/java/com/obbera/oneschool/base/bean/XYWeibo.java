/*
 * Serializable type with no fields of its own beyond its version id.
 */
package com.obbera.oneschool.base.bean;

import java.io.Serializable;

/**
 * 一条微博, an element of XYWeiboData.weibos.
 */
public class XYWeibo implements Serializable {

    private static final long serialVersionUID = -5531736402178430470L;
}
