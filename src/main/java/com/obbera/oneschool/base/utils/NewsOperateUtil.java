/*
 * Static helpers over XYNews items: dropping reposts from a list, keeping a text prefix marker in
 * step with the sticky level, and testing for pictures, thumbnails, videos and GIFs from the
 * item's type, image URL and annotation. Most checks return false or 0 when the news or its
 * annotation is null. hasThumbnail and the String overload of isHasStickMarkText dereference their
 * input without a null check.
 */
package com.obbera.oneschool.base.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obbera.oneschool.base.bean.XYNews;

import java.util.Iterator;
import java.util.List;

/**
 * 内容操作方法
 */
public class NewsOperateUtil {

    /**
     * 移除list中的转发内容
     */
    public static  List<XYNews> removeRepostNews(List<XYNews> newsList) {
        // Edits the given list in place through its iterator and returns that same list, so the
        // list must support Iterator.remove.
        Iterator<XYNews> iterator = newsList.iterator();
        while (iterator.hasNext()) {
            XYNews news = iterator.next();
            if (news.getRepostedNews() != null) {

                iterator.remove();
            }
        }
        return newsList;
    }


    public static boolean isHasStickMarkText(XYNews news) {
        if (news == null || news.getText() == null) {
            return false;
        }
        // A non-null news with null text has no marker.
        return news.getText().startsWith("^**置顶**^");
    }

    /**
     * text must be non-null; the XYNews overload does the null checks before the same test.
     */
    public static boolean isHasStickMarkText(String text) {
        return text.startsWith("^**置顶**^");
    }

    /**
     * Keeps the prefix in step with stickyLevel. A non-zero level adds "^**置顶**^ " once, because
     * text already starting with the marker is left alone; level 0 strips it. Example: level 1
     * turns "Hi" into "^**置顶**^ Hi", and level 0 turns it back into "Hi". Removal uses replace, so
     * every occurrence of the marker followed by a space goes, and a marker with no following
     * space stays.
     */
    public static void setStickMarkTextForNews(XYNews news) {
        if (news == null) {
            return;
        }
        String text = news.getText();
        if (text != null && news.getStickyLevel() != 0 && !isHasStickMarkText(news)) {
            news.setText("^**置顶**^ " + text);
        } else if (text != null && news.getStickyLevel() == 0 && isHasStickMarkText(text)) {
            text = text.replace("^**置顶**^ ", "");
            news.setText(text);
        }
    }

    /**
     * True whenever the annotation holds a multiPhotos list, even an empty one.
     */
    public static boolean isWithMultiPhotos(XYNews news) {
        if (news == null) {
            return false;
        }

        if (news.getAnnotation() == null || news.getAnnotation().getMultiPhotos() == null) {
            return false;
        }

        return true;
    }

    /**
     * 内容是否有图片
     */
    public static boolean hasPicture(XYNews news) {
        if (news == null) {
            return false;
        }

        if(isVideoPost(news)){
            return false;
        }

        boolean p = isWithMultiPhotos(news);
        //是否有图
        boolean b = news.getImageUrl() != null && !news.getImageUrl().equals("");

        if (b || p) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取news的图片的张数
     */
    public static int getNewsPictureSize(XYNews news) {
        // Only multiPhotos is counted, so an item whose only image is imageUrl reports 0.
        if (hasPicture(news) && isWithMultiPhotos(news)) {
            return news.getAnnotation().getMultiPhotos().size();
        } else {
            return 0;
        }
    }

    //获取缩略图的标志
    public static boolean hasThumbnail(XYNews news) {
        // True only when the thumbnail list is as long as the multiPhotos list. The news, its
        // annotation and, whenever thumbnails exist, multiPhotos must all be non-null.
        if (news.getAnnotation().getThumbnailMultiPhotos() != null &&
            news.getAnnotation().getThumbnailMultiPhotos().size() ==
                news.getAnnotation().getMultiPhotos().size()) {
            return true;
        }
        return false;
    }

    /**
     * 是否为视频内容
     */
    public static boolean isVideoPost(XYNews item){
        if(item == null){
            return false;
        }

        // The constant is on the left, so a null type gives false instead of throwing.
        if("short_video".equals(item.getType())){
            return true;
        }

        return false;
    }

    /**
     * 是否有视频封面
     */
    public static boolean hasVideoCover(XYNews item){
        if(item ==null) {
            return false;
        }

        // TextUtils.isEmpty treats a null cover and an empty one alike.
        if(item.getAnnotation() != null && !TextUtils.isEmpty(item.getAnnotation().getVideoCover())){
            return true;
        }
        return false;
    }

    /**
     * 从annotation中取图片的宽或高
     */
    public static int getImageWidthOrHeightFromAnnotation(XYNews item,boolean isWidth) {
        // 0 means no size is known, whether the item or its annotation is missing.
        if(item == null || item.getAnnotation() == null) {
            return 0;
        }
        if(isWidth) {
            return item.getAnnotation().getImageWidth();
        } else {
            return item.getAnnotation().getImageHeight();
        }
    }

    /**
     * position is a photo index, and the result is true only if multiPhotoGifIndex lists it.
     */
    public static boolean isGif(@Nullable XYNews item, int position){
        if(item == null || item.getAnnotation() == null
                || item.getAnnotation().getMultiPhotoGifIndex() == null){
            return false;
        }else if(item.getAnnotation().getMultiPhotoGifIndex().contains(position)){
            return true;
        }
        return false;
    }
}
