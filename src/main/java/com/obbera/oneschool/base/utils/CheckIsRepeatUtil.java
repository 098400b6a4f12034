/*
 * Detects repeated posts and comments by comparing them with the last send stored in a disk-cached
 * singleton data source. Each method first reloads the cache from disk and reads the shared
 * XYUploadInfomationObject. Methods that write set the object back and save it to disk, so post
 * fields (photo paths, text, send time) and comment fields (text, time) live in one object.
 * checkNewsIsRepeat only reads, so updateSendNewsRepeat must be called after a post is sent to
 * record it. isCommentRepeat both checks and records.
 */
package com.obbera.oneschool.base.utils;

import android.text.TextUtils;

import com.obbera.oneschool.base.bean.XYUploadInfomationObject;
import com.obbera.oneschool.base.data.UploadInfomationDataSource;

import java.util.List;

public class CheckIsRepeatUtil {

    public CheckIsRepeatUtil() {
    }

    /**
     * @return 与上次的内容一样则判为重复
     */
    public static boolean checkNewsIsRepeat(List<String> multiPhotosPath, String content) {
        // A single path containing "tmp1.jpg" is never reported as a repeat, and
        // updateSendNewsRepeat never records it.
        if (multiPhotosPath != null && multiPhotosPath.size() == 1 && multiPhotosPath.get(0).contains("tmp1.jpg")) {
            return false;
        }
        UploadInfomationDataSource.getInstance().loadCacheFromDisk();
        XYUploadInfomationObject uploadInfomationObject = UploadInfomationDataSource.getInstance().getUploadInfomationObject();
        if (uploadInfomationObject != null) {
            List<String> DataSourceMultiPhotosPath = uploadInfomationObject.getMultiPhotosPath();
            // Elapsed hours since the last post. For example, 45 minutes is 2,700,000 ms / 1000 /
            // 60 / 60 = 0.75 h, too old for a photo repeat (under 0.5) but still inside the text
            // window (under 1).
            float timeCha = (System.currentTimeMillis() - uploadInfomationObject.getSendNewsTime()) / 1000f / 60f / 60f;
            boolean isPhotosRepeat = false;
            //上次相同，而且上次发送的时间小于0.5h
            if (DataSourceMultiPhotosPath != null && multiPhotosPath != null && DataSourceMultiPhotosPath.size() != 0 && DataSourceMultiPhotosPath.size() == multiPhotosPath.size()) {
                // Photos repeat only if both lists are non-empty, have equal size and hold equal
                // strings in the same order.
                boolean isSame = true;
                for (int i = 0; i < DataSourceMultiPhotosPath.size(); i++) {
                    if (!DataSourceMultiPhotosPath.get(i).equals(multiPhotosPath.get(i))) {
                        isSame = false;
                        break;
                    }
                }
                isPhotosRepeat = isSame && timeCha < 0.5;
            }

            boolean isTextRepeat = false;
            // The text check is skipped when either text is null or empty, so a post without text
            // is judged by its photos alone.
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(uploadInfomationObject.getContent())) {
                //当前输入的文字跟上次发送的文字一样，而且上次发送的时间小于1h
                isTextRepeat = content.equals(uploadInfomationObject.getContent()) && timeCha < 1;
            }
            // A match on either photos or text is enough to count as a repeat.
            return isPhotosRepeat || isTextRepeat;
        }
        return false;
    }

    /**
     * Overwrites the post fields of the loaded object with this send and the current time. Comment
     * fields already loaded are kept.
     */
    public static void updateSendNewsRepeat(List<String> multiPhotosPath, String content) {
        if (multiPhotosPath != null && multiPhotosPath.size() == 1 && multiPhotosPath.get(0).contains("tmp1.jpg")) {
            return;
        }
        UploadInfomationDataSource.getInstance().loadCacheFromDisk();
        XYUploadInfomationObject uploadInfomationObject = UploadInfomationDataSource.getInstance().getUploadInfomationObject();
        if (uploadInfomationObject == null) {
            uploadInfomationObject = new XYUploadInfomationObject();
        }
        uploadInfomationObject.setMultiPhotosPath(multiPhotosPath);
        uploadInfomationObject.setContent(content);
        uploadInfomationObject.setSendNewsTime(System.currentTimeMillis());
        UploadInfomationDataSource.getInstance().setUploadInfomationObject(uploadInfomationObject);
        UploadInfomationDataSource.getInstance().saveCacheToDisk();
    }

    /**
     * 评论是否重复发送
     *
     * @param commentText 本次要评论的评论内容
     * @return true则是重复
     */
    public static boolean isCommentRepeat(String commentText) {
        UploadInfomationDataSource.getInstance().loadCacheFromDisk();
        XYUploadInfomationObject uploadInfomationObject = UploadInfomationDataSource.getInstance().getUploadInfomationObject();
        if (uploadInfomationObject != null) {
            String DataSourceCommentText = uploadInfomationObject.getCommentText();
            if (DataSourceCommentText == null) {
                // A missing stored comment compares as empty text.
                DataSourceCommentText = "";
            }
            // Same hour calculation as for posts, but based on the comment time.
            float timeCha = (System.currentTimeMillis() - uploadInfomationObject.getCommentTime()) / 1000f / 60f / 60f;
            // A repeat returns without touching the stored time, so the 30-minute window keeps
            // counting from the first accepted send.
            if (commentText.equals(DataSourceCommentText) && timeCha < 0.5f) {
                return true;
            } else {
                // A non-repeat becomes the new reference comment and restarts the window.
                uploadInfomationObject.setCommentText(commentText);
                uploadInfomationObject.setCommentTime(System.currentTimeMillis());
                UploadInfomationDataSource.getInstance().setUploadInfomationObject(uploadInfomationObject);
                UploadInfomationDataSource.getInstance().saveCacheToDisk();
                return false;
            }
        } else {
            // With nothing cached, a new object holding only this comment is stored and the
            // comment is accepted.
            XYUploadInfomationObject qnCheckUploadInfomation = new XYUploadInfomationObject();
            qnCheckUploadInfomation.setCommentText(commentText);
            qnCheckUploadInfomation.setCommentTime(System.currentTimeMillis());
            UploadInfomationDataSource.getInstance().setUploadInfomationObject(qnCheckUploadInfomation);
            UploadInfomationDataSource.getInstance().saveCacheToDisk();
            return false;
        }
    }

}
