/*
 * Record built in one constructor call; with no setters, its three values never change afterwards.
 */
package com.obbera.oneschool.base.bean;

/**
 * 本地相册: a picture folder, how many pictures it holds and the path of its cover picture.
 */
public class XYAlbum {

    private String pathName;
    /**
     * Stored as passed in; nothing here checks it against the folder's contents.
     */
    private int fileCount;
    private String firstImagePath;

    public XYAlbum(String pathName, int fileCount, String firstImagePath) {
        this.pathName = pathName;
        this.fileCount = fileCount;
        this.firstImagePath = firstImagePath;
    }

    public String getPathName() {
        return pathName;
    }

    public int getFileCount() {
        return fileCount;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }
}
