/*
 * Holds the media details that Gson fills from a JSON annotation object, and XYComment keeps one
 * of these as its annotation. It carries one original image with its pixel size, several per-photo
 * lists, a linked resource with a thumbnail and a title, a video cover with its size, and live
 * info. Every method is a plain getter or setter. The object does no checking and makes no copies:
 * lists are stored and returned by reference, a missing JSON key leaves a reference null and an
 * int at 0, and thumbnailMultiPhotos, which has no @SerializedName, is matched by its own field
 * name.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Content : 用Annotation注解，充实xynews，1，2，3，4图片，视频背景图，直播信息，分享链接等。
 */
public class XYAnnotation implements Serializable {

    /**
     * Pins the Java serialization identity of the class. Changing it makes previously serialized
     * instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -6815042072587455911L;

    @SerializedName("original_url")
    private String originalPicUrl;

    /**
     * Width and height stay 0 when the JSON leaves them out. Code that derives an aspect ratio
     * from them must check for 0 before dividing.
     */
    @SerializedName("image_width")
    private int imageWidth;

    @SerializedName("image_height")
    private int imageHeight;

    /**
     * Nothing here keeps this list the same length as the other per-photo lists (originals,
     * thumbnails, widths, heights). Code that indexes several of them with one index must bound
     * that index by every list it reads.
     */
    @SerializedName("multi_photos")
    private List<String> multiPhotos;

    // 缩略图
    private List<String> thumbnailMultiPhotos;

    @SerializedName("multi_original_photos")
    private List<String> multiOriginalPhotos;

    @SerializedName("multi_photo_widths")
    private List<Integer> multiPhotosWidths;

    @SerializedName("multi_photo_heights")
    private List<Integer> multiPhotosHeights;

    /**
     * The integers are stored exactly as received, and nothing here checks them against the size
     * of any photo list.
     */
    @SerializedName("multi_photo_gif_index")
    private List<Integer> multiPhotoGifIndex;

    /**
     * The three resource fields arrive separately, so any one of them may be null while the others
     * are set.
     */
    @SerializedName("resource_thumb")
    private String resourceThumb;

    @SerializedName("resource_title")
    private String resourceTitle;

    @SerializedName("resource_link")
    private String resourceLink;

    /**
     * Like the image size, the video cover width and height stay 0 when absent, so they need the
     * same zero check before any ratio is computed.
     */
    @SerializedName("video_cover_width")
    private int videoCoverWidth;

    @SerializedName("video_cover_height")
    private int videoCoverHeight;

    @SerializedName("video_cover")
    private String videoCover;

    private AnnotationLiveInfo liveinfo;


    public String getOriginalPicUrl() {
        return originalPicUrl;
    }

    public void setOriginalPicUrl(String originalPicUrl) {
        this.originalPicUrl = originalPicUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public List<String> getMultiPhotos() {
        return multiPhotos;
    }

    public void setMultiPhotos(List<String> multiPhotos) {
        this.multiPhotos = multiPhotos;
    }

    public List<String> getThumbnailMultiPhotos() {
        return thumbnailMultiPhotos;
    }

    public void setThumbnailMultiPhotos(List<String> thumbnailMultiPhotos) {
        this.thumbnailMultiPhotos = thumbnailMultiPhotos;
    }

    public List<String> getMultiOriginalPhotos() {
        return multiOriginalPhotos;
    }

    public void setMultiOriginalPhotos(List<String> multiOriginalPhotos) {
        this.multiOriginalPhotos = multiOriginalPhotos;
    }

    public String getResourceThumb() {
        return resourceThumb;
    }

    public void setResourceThumb(String resourceThumb) {
        this.resourceThumb = resourceThumb;
    }

    public String getResourceTitle() {
        return resourceTitle;
    }

    public void setResourceTitle(String resourceTitle) {
        this.resourceTitle = resourceTitle;
    }

    public String getResourceLink() {
        return resourceLink;
    }

    public void setResourceLink(String resourceLink) {
        this.resourceLink = resourceLink;
    }

    public List<Integer> getMultiPhotosWidths() {
        return multiPhotosWidths;
    }

    public void setMultiPhotosWidths(List<Integer> multiPhotosWidths) {
        this.multiPhotosWidths = multiPhotosWidths;
    }

    public List<Integer> getMultiPhotosHeights() {
        return multiPhotosHeights;
    }

    public void setMultiPhotosHeights(List<Integer> multiPhotosHeights) {
        this.multiPhotosHeights = multiPhotosHeights;
    }

    public int getVideoCoverHeight() {
        return videoCoverHeight;
    }

    public void setVideoCoverHeight(int videoCoverHeight) {
        this.videoCoverHeight = videoCoverHeight;
    }

    public int getVideoCoverWidth() {
        return videoCoverWidth;
    }

    public void setVideoCoverWidth(int videoCoverWidth) {
        this.videoCoverWidth = videoCoverWidth;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public List<Integer> getMultiPhotoGifIndex() {
        return multiPhotoGifIndex;
    }

    public void setMultiPhotoGifIndex(List<Integer> multiPhotoGifIndex) {
        this.multiPhotoGifIndex = multiPhotoGifIndex;
    }

    public AnnotationLiveInfo getLiveinfo() {
        return liveinfo;
    }

    public void setLiveinfo(AnnotationLiveInfo liveinfo) {
        this.liveinfo = liveinfo;
    }
}
