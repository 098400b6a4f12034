/*
 * Mutable record filled through setters after an upload; width and height start at 0, which
 * hasWidthAndHeight reads as unknown.
 */
package com.obbera.oneschool.base.bean;

/**
 * 一张上传完成的图片: its url on the picture server, its size in pixels and whether it is a GIF.
 */
public class PictureUploadData {

    private String pictureUrl;
    private int width;
    private int height;
    /**
     * Plain flag; nothing here derives it from the url.
     */
    private boolean gif;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    /**
     * The size is only known when both sides were read from the file.
     */
    public boolean hasWidthAndHeight() {
        // A side of zero or less counts as unknown; for example, 640 by 0 returns false.
        return width > 0 && height > 0;
    }
}
