/*
 * Serializable holder pairing a comment's author with the replied comment; getReplied copies the
 * author onto that comment before returning it.
 */
package com.obbera.oneschool.module.IM.bean;

import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.bean.XYUser;

import java.io.Serializable;

/**
 * 评论详情bean
 */


public class XYCommentDetailBean implements Serializable {
    private XYUser author;


    private XYComment replied;

    public XYComment getReplied() {
        // Runs on every call and overwrites whatever user the comment held with the current
        // author; replied must be non-null here.
        replied.setUser(getAuthor());  /// 用detail的author来为replied的user赋值
        return replied;
    }

    public void setReplied(XYComment replied) {
        this.replied = replied;
    }

    public XYUser getAuthor() {
        return author;
    }

    public void setAuthor(XYUser author) {
        this.author = author;
    }
}
