/*
 * Holds on/off switches as strings, where "all" means on and "no" means off. Each boolean getter
 * compares its field with "all", and each setter maps a boolean through switchStateForString.
 * Being Serializable, a whole instance can be passed or stored in serialized form.
 */
package com.obbera.oneschool.module.User.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class PushSet implements Serializable {

    /**
     * A fixed id means Java serialization does not derive one from the class's shape.
     */
    private static final long serialVersionUID = -3923246851572265037L;

    private String mention;

    private String comment;

    private String message;

    private String schedule;

    private String topic_apply;

    private String followee_post;

    /**
     * followee_anchor starts as "all", so it reads true before any setter runs. Every other field
     * starts null, and TextUtils.equals(null, "all") is false, so those read false until set.
     */
    private String followee_anchor = "all";

    private String like;

    private String ring;

    private String vibrate;

    public boolean getMention() {
        return TextUtils.equals(mention, "all");
    }

    public boolean getRing() {
        return TextUtils.equals(ring, "all");
    }
    public void setRing(boolean state) {
        this.ring = switchStateForString(state);
    }

    public boolean getVibrate() {
        return TextUtils.equals(vibrate, "all");
    }
    public void setVibrate(boolean state) {
        this.vibrate = switchStateForString(state);
    }

    public void setMention(boolean state) {
        this.mention = switchStateForString(state);
    }

    public boolean getComment() {
        return TextUtils.equals(comment, "all");
    }

    public void setComment(boolean state) {
        this.comment = switchStateForString(state);
    }

    public boolean getMessage() {
        return TextUtils.equals(message, "all");
    }

    public void setMessage(boolean state) {
        this.message = switchStateForString(state);
    }

    public boolean getSchedule() {
        return TextUtils.equals(schedule, "all");
    }

    public void setSchedule(boolean state) {
        this.schedule = switchStateForString(state);
    }

    public boolean getTopicApply() {
        return TextUtils.equals(topic_apply, "all");
    }

    public void setTopicApply(boolean state) {
        this.topic_apply = switchStateForString(state);
    }

    public boolean getFolloweePost() {
        return TextUtils.equals(followee_post, "all");
    }

    public void setFolloweePost(boolean state) {
        this.followee_post = switchStateForString(state);
    }

    public boolean getLike() {
        return TextUtils.equals(like, "all");
    }

    public void setLike(boolean state) {
        this.like = switchStateForString(state);
    }

    public boolean getFolloweeAnchor() {
        return TextUtils.equals(followee_anchor, "all");
    }

    public void setFolloweeAnchor(boolean state) {
        this.followee_anchor = switchStateForString(state);
    }

    /**
     * true maps to "all" and false to "no". For example, setRing(false) stores "no" and getRing()
     * then returns false. Any stored value other than "all", including null, reads as off.
     */
    public String switchStateForString(boolean state) {
        if (state) {
            return "all";
        }
        return "no";
    }
}
