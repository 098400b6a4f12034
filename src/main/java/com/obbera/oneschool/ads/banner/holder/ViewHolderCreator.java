/*
 * Factory interface whose createHolder returns a new BannerHolder of type VH.
 */
package com.obbera.oneschool.ads.banner.holder;

/**
 * 创建View Holder
 */
public interface ViewHolderCreator<VH extends BannerHolder> {
    VH createHolder();
}
