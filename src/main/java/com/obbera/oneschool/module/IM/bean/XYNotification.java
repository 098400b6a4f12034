/*
 * A serializable notification filled by Gson, which turns itself into a title and content for
 * display. getDisplayData branches on the type string to one private builder per kind of
 * notification. Each builder reads only the fields that its kind uses, such as the comment, the
 * post, the topic and its manager, the followed user, or the deleter with the deleted post's text
 * and author. Several types, including unknown ones, share a string resource for both title and
 * content. The topic and deletion builders substitute empty strings for missing names and titles.
 */
package com.obbera.oneschool.module.IM.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.NotificationDisplayData;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.bean.XYUser;

import java.io.Serializable;

/**
 * 消息的封装对象,
 */
public class XYNotification implements Serializable {
    private static final long serialVersionUID = 9121846382094140796L;
    /**
     * “次元成员(%s)发布的帖子(%s)因带有违规内容，已被删除”
     */
    private static final String ILLEGAL_CONTENT_BASE = "次元成员 %1$s 发布的帖子\"%2$s\"因带有违规内容，已被删除。";
    /**
     * 您的帖子(%s) 因带有违规内容，已被删除。请点击“我的”页面查看《次元社文明规范》
     */
    private static final String MY_ILLEGAL_CONTENT_BASE = "您的帖子\"%1$s\" 因带有违规内容，已被删除。" +
            "请点击“我的”页面查看《次元社文明规范》";
    private XYComment comment;
    private XYNews post;
    private XYUser invitor;
    private XYUser user;
    private XYUser creator;
    private XYUser deleter;
    private XYUser canceller;

    /**
     * The JSON keys post_content and post_author are snake case, so these two fields are mapped
     * explicitly. Gson matches every other field by its own name.
     */
    @SerializedName("post_content")
    private String postContent;
    @SerializedName("post_author")
    private XYUser postAuthor;

    private XYUser follow;
    /**
     * Selects the display builder in getDisplayData. It is compared with equals, so case matters.
     */
    private String type;  //类型
    private long time;
    private XYTopic topic;
    private String description;

    /**
     * Holds one XYCommentDetailBean, which is read through getList.
     */
    private XYCommentDetailBean list;
    private String message;

    public XYUser getFollow() {
        return follow;
    }

    public void setFollow(XYUser follow) {
        this.follow = follow;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public XYComment getComment() {
        return comment;
    }

    public void setComment(XYComment comment) {
        this.comment = comment;
    }

    public XYNews getPost() {
        return post;
    }

    public void setPost(XYNews post) {
        this.post = post;
    }

    public XYUser getInvitor() {
        return invitor;
    }

    public void setInvitor(XYUser invitor) {
        this.invitor = invitor;
    }

    public XYTopic getTopic() {
        return topic;
    }

    public void setTopic(XYTopic topic) {
        this.topic = topic;
    }

    public XYUser getUser() {
        return user;
    }

    public void setUser(XYUser user) {
        this.user = user;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public XYUser getCanceller() {
        return canceller;
    }

    public void setCanceller(XYUser canceller) {
        this.canceller = canceller;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public XYUser getCreator() {
        return creator;
    }

    public void setCreator(XYUser creator) {
        this.creator = creator;
    }

    public XYUser getDeleter() {
        return deleter;
    }

    public void setDeleter(XYUser deleter) {
        this.deleter = deleter;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public XYUser getPostAuthor() {
        return postAuthor;
    }

    public void setPostAuthor(XYUser postAuthor) {
        this.postAuthor = postAuthor;
    }

    public XYCommentDetailBean getList() {
        return list;
    }

    public void setList(XYCommentDetailBean list) {
        this.list = list;
    }

    /**
     * 获取界面展示data
     *
     * @return 展示数据
     */
    public NotificationDisplayData getDisplayData() {
        // A new object is created on each call, so a caller can keep it without later calls
        // changing it.
        NotificationDisplayData data = new NotificationDisplayData();
        // A null or empty type yields an empty title and content, and no builder runs.
        if (TextUtils.isEmpty(type)) {
            data.setTitle("");
            data.setContent("");
            return data;
        }
        //评论
        if (type.equals("commented")) {
            // The comment and its user must both be non-null for this kind.
            getCommendTypeData(data);
        } else if (type.equals("followed")) {
            // The followed and reposted types show the same unsupported-message text as unknown
            // types.
            getUnSupportMessage(data);
        } else if (type.equals("reposted")) {
            getUnSupportMessage(data);
        } else if (type.equals("mention")) {
            // The comment takes priority, so if both comment and post are set, the comment's text
            // is shown. If neither is set, the title and content stay unset.
            if (getComment() != null) { // 评论提到你的展示
                getMentionDataForCommend(data);
            } else if (getPost() != null) {
                // 帖子提到你
                getMentionDataForPost(data);
            }
        } else if (type.equals("follow")) {
            getFollowData(data);
        } else if (type.equals("topic_apply")) {
            getTopicApplyData(data);
        } else if (type.equals("topic_apply_confirm")) {
            // 申请通过不设置展示内容
        } else if (type.equals("topic_kickout")) {
            getTopicKickoutData(data);
        } else if (type.equals("topic_apply_reject")) {
            getTopicApplyRejectData(data);
        } else if (type.equals("topic_announcement")) {
            getTopicAnnouncementData(data);
        } else if (type.equals("become_core_member")) {
            getBecomeCoreMemberData(data);
        } else if (type.equals("remove_core_member")) {
            getRemoveCoreMemberData(data);
        } else if (type.equals("my_illegal_post_deleted")) {
            getMyIllegalPostDeletedData(data);
        } else if (type.equals("illegal_post_deleted")) {
            getIllegalPostDeletedData(data);
        } else {
            // Any type not matched above ends here.
            getUnSupportMessage(data);
        }
        return data;
    }

    private void getCommendTypeData(NotificationDisplayData data) {
        XYComment comment = getComment();
        // A null reply comment means a direct comment; otherwise it was a reply. Both cases use
        // the commenter's nickname and the comment text. For example, nickname "Ann" gives "Ann
        // 评论了你" with two spaces, because a space is appended and the suffix also starts with one.
        if (comment.getReplyComment() == null) {
            String title = comment.getUser().getNickName() + " ";
            title = title + " 评论了你";
            String content = comment.getContent();
            data.setTitle(title);
            data.setContent(content);
        } else {
            String title = comment.getUser().getNickName() + " ";
            title = title + " 回复了你";
            String content = comment.getContent();
            data.setTitle(title);
            data.setContent(content);
        }
    }

    /**
     * 评论中展示 @
     *
     * @param data 获得的数据
     */
    private void getMentionDataForCommend(NotificationDisplayData data) {
        // A missing comment author shows a fixed placeholder name instead of a nickname.
        String title = getComment().getUser() == null ? "该用户已被删除" : getComment().getUser().getNickName();
        title = title + " 提到了你";
        String content = getComment().getContent();
        data.setTitle(title);
        data.setContent(content);
    }

    /**
     * 帖子中展示 @
     *
     * @param data 获得的数据
     */
    private void getMentionDataForPost(NotificationDisplayData data) {
        // Uses the same author fallback as the comment case, and the content is the post's text.
        String title = getPost().getUser() == null ? "该用户已被删除" : getPost().getUser().getNickName();
        title += " 提到了你";
        String content = getPost().getText();
        data.setTitle(title);
        data.setContent(content);
    }

    private void getTopicApplyData(NotificationDisplayData data) {
        // User and topic must both be set. Only the topic title is null-checked, so a null title
        // gives empty brackets "[]".
        String title = getUser().getNickName();
        String content = String.format("申请加入[%1$s]次元",
                getTopic().getTitle() == null ? "" : getTopic().getTitle());
        data.setTitle(title);
        data.setContent(content);
    }

    private void getFollowData(NotificationDisplayData data) {
        // Either null returns early. When it proceeds, only the title is set and the content stays
        // unset.
        if (data == null) {
            return;
        }
        if (follow == null) {
            return;
        }
        data.setTitle(follow.getNickName() + " 关注了你");
    }

    private void getTopicKickoutData(NotificationDisplayData data) {
        // These defaults keep the result defined when the topic or its manager is missing, giving
        // an empty title.
        String title = "";
        String avatarUrl = "";
        String topicTitle = "";
        if (getTopic() != null) {
            if (getTopic().getManager() != null) {
                if (getTopic().getManager().getNickName() != null) {
                    title = getTopic().getManager().getNickName() + " ";
                    avatarUrl = getTopic().getManager().getAvatarUrl();
                }
            }
        }
        if (getTopic() != null) {
            topicTitle = getTopic().getTitle();
        }
        data.setTitle(title);
        // With topicTitle "Art", the content becomes "你已经被踢出[Art]次元".
        data.setContent(String.format("你已经被踢出[%1$s]次元", topicTitle));
    }

    private void getTopicApplyRejectData(NotificationDisplayData data) {
        String title = "";
        String content = "";
        if (getTopic() != null) {
            if (getTopic().getManager() != null) {
                if (getTopic().getManager().getNickName() != null) {
                    title = getTopic().getManager().getNickName() + " ";
                }
            }
        }
        // The content is fixed text; only the title depends on the topic manager.
        content = "你的申请被拒绝。";
        data.setTitle(title);
        data.setContent(content);
    }

    private void getTopicAnnouncementData(NotificationDisplayData data) {
        String title = "";
        String content = "";
        // The manager's nickname plus a space is used when available, and the suffix is appended
        // either way, so with no manager the title is the suffix alone. The content is the post's
        // text, or empty.
        if (getTopic() != null && getTopic().getManager() != null
                && !TextUtils.isEmpty(getTopic().getManager().getNickName())) {
            title = getTopic().getManager().getNickName() + " ";
        }
        title += "发布了公告";
        if (getPost() != null && !TextUtils.isEmpty(getPost().getText())) {
            content = getPost().getText();
        }
        data.setTitle(title);
        data.setContent(content);
    }

    private void getBecomeCoreMemberData(NotificationDisplayData data) {
        String title = "";
        String content = "";
        if (getTopic() != null && getTopic().getManager() != null
                && !TextUtils.isEmpty(getTopic().getManager().getNickName())) {
            title = getTopic().getManager().getNickName() + " ";
        }
        String topicTitle = "";
        // A missing topic or title becomes "", so the format yields empty brackets.
        if (getTopic() != null && getTopic().getTitle() != null) {
            topicTitle = getTopic().getTitle();
        }
        content = String.format("恭喜你成为[%1$s]次元的管理员", topicTitle);

        data.setTitle(title);
        data.setContent(content);
    }

    private void getRemoveCoreMemberData(NotificationDisplayData data) {
        String title = "";
        String content = "";
        if (getTopic() != null && getTopic().getManager() != null
                && !TextUtils.isEmpty(getTopic().getManager().getNickName())) {
            title = getTopic().getManager().getNickName() + " ";
        }
        String topicTitle = "";
        if (getTopic() != null && getTopic().getTitle() != null) {
            topicTitle = getTopic().getTitle();
        }
        // Same shape as getBecomeCoreMemberData, but with the removal message.
        content = String.format("领主将你从[%1$s]次元的管理员中移除", topicTitle);
        data.setTitle(title);
        data.setContent(content);
    }

    /**
     * 管理员删除了自己发布的违规帖子
     * 帖子内容为截取的前10个字
     *
     * @param data 传值
     */
    private void getMyIllegalPostDeletedData(NotificationDisplayData data) {
        // The title is the deleter's nickname, or "" when it is absent.
        String title = getDeleterNickName(this);
        String postContent = "";
        // With empty post content, the content stays "" instead of a message with empty quotes.
        if (!TextUtils.isEmpty(getPostContent())) {
            postContent = getPostContent();
            // Keeps at most ten characters: a 25-character post keeps its first 10, and an
            // 8-character post stays whole. substring counts UTF-16 units.
            postContent = postContent.length() > 10 ? postContent.substring(0, 10) : postContent;
            postContent = String.format(MY_ILLEGAL_CONTENT_BASE, postContent);
        }
        data.setTitle(title);
        data.setContent(postContent);
    }

    /**
     * Takes the notification as a parameter; both callers pass this.
     */
    private String getDeleterNickName(XYNotification notification) {
        String title = "";
        if (notification.getDeleter() != null && !TextUtils.isEmpty(notification.getDeleter().getNickName())) {
            title = notification.getDeleter().getNickName();
        }
        return title;
    }

    private void getIllegalPostDeletedData(NotificationDisplayData data) {
        String title = getDeleterNickName(this);
        String postAuthor = "";
        String postContent = "";
        if (!TextUtils.isEmpty(getPostContent())) {
            postContent = getPostContent();
            postContent = postContent.length() > 10 ? postContent.substring(0, 10) : postContent;
            // The author's nickname falls back to "", so the message still formats, with an empty
            // name slot.
            postAuthor = getPostAuthor() != null && !TextUtils.isEmpty(getPostAuthor().getNickName())
                    ? getPostAuthor().getNickName() : "";
            postContent = String.format(ILLEGAL_CONTENT_BASE, postAuthor, postContent);
        }
        data.setTitle(title);
        data.setContent(postContent);
    }

    private void getUnSupportMessage(NotificationDisplayData data) {
        // Title and content come from the same string resource through the application singleton,
        // so XiaoYouApp must already be set up.
        data.setTitle(XiaoYouApp.getInstance().getResources().getString(R.string.un_support_message));
        data.setContent(XiaoYouApp.getInstance().getResources().getString(R.string.un_support_message));
    }
}
