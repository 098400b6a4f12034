/*
 * A news post that Gson fills from JSON through the @SerializedName keys and ORMLite stores in the
 * "news" table through the @DatabaseField columns. The two mappings only partly overlap. Geo, the
 * reposted post, the latest comments and likers, reposted_count and the site, audio and video URLs
 * come from JSON but are never persisted. Reason, deleted and databaseId are persisted without a
 * JSON key, and the remaining fields have no column at all. The row's primary key is the generated
 * databaseId, kept apart from the server id. Several String getters swap a stored null for "",
 * getRecentLikers creates its list on demand, and setExploreTimeLineType drives the flags read by
 * isInExploreFragment, isNeedShowRecommend and isEqualsInNormal.
 */
package com.obbera.oneschool.base.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * The COLUMN_NAME_ constants repeat the columnName values used in the annotations below, so any
 * query built from them only stays correct while a constant and its annotation are changed
 * together.
 */
@DatabaseTable(tableName = "news")
public class XYNews extends Section implements GetItemTypeable, Serializable {


    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_AUTHOR_ID = "author_id";
    public static final String COLUMN_NAME_TOPIC_ID = "topic_id";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_CONTENT = "content";
    public static final String COLUMN_NAME_COMMENTED_COUNT = "commented_count";
    public static final String COLUMN_NAME_CREATE_TIME = "create_time";
    public static final String COLUMN_NAME_LIKED_COUNT = "liked_count";
    public static final String COLUMN_NAME_LIKED = "liked";
    public static final String COLUMN_NAME_ANNOTATION = "annotation";
    public static final String COLUMN_NAME_IMAGE_URL = "image_url";
    public static final String COLUMN_NAME_STICKY_LEVEL = "stickyLevel";


    public static final String COLUMN_NAME_REASON = "reason";
    public static final String COLUMN_NAME_GROUP_MEMBER_COUNT = "group_member_count";
    public static final String COLUMN_NAME_DELETED = "deleted";
    /**
     * No annotation uses this constant; it equals the field name of databaseId, which ORMLite
     * takes as the column name when no columnName is given.
     */
    public static final String COLUMN_NAME_DATABASEID = "databaseId";
    public static final String COLUMN_NAME_ISANONYMOUS = "is_anonymous";

    /**
     * Serialized XYNews instances can only be read back by a class declaring this same value.
     */
    private static final long serialVersionUID = 2478360284741835245L;

    /**
     * Server-side post id; as a primitive long it stays 0 when the JSON carries no id.
     */
    @SerializedName(value = "id")
    @DatabaseField(columnName = COLUMN_NAME_ID,canBeNull = true)
    private long id;

    /**
     * Only the author's id is stored in author_id. foreignAutoCreate inserts the XYUser row when
     * this post is created and the user has no id yet, and foreignAutoRefresh loads the full user
     * each time the post is read.
     */
    @SerializedName(value = "author")
    @DatabaseField(columnName = COLUMN_NAME_AUTHOR_ID, foreign = true, canBeNull = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private XYUser user;

    /**
     * Same foreign handling as user, keyed by topic_id.
     */
    @SerializedName(value = "topic")
    @DatabaseField(columnName = COLUMN_NAME_TOPIC_ID, foreign = true, canBeNull = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private XYTopic topic;

    @SerializedName(value = "type")
    @DatabaseField(columnName = COLUMN_NAME_TYPE,canBeNull = true)
    private String type;

    @SerializedName(value = "title")
    @DatabaseField(columnName = COLUMN_NAME_TITLE, canBeNull = true)
    private String title;


    /**
     * The JSON key "content" and the column "content" both land in a field named text, reached
     * through getText and setText.
     */
    @SerializedName(value = "content")
    @DatabaseField(columnName = COLUMN_NAME_CONTENT, canBeNull = true)
    private String text;


    @SerializedName(value = "commented_count")
    @DatabaseField(columnName = COLUMN_NAME_COMMENTED_COUNT,canBeNull = true)
    private int commentsCount;

    @SerializedName(value = "create_time")
    @DatabaseField(columnName = COLUMN_NAME_CREATE_TIME,canBeNull = true)
    private long createdAt;

    @SerializedName(value = "geo")
    private XYGeo geo;


    private boolean favorited;

    @SerializedName(value = "liked_count")
    @DatabaseField(columnName = COLUMN_NAME_LIKED_COUNT,canBeNull = true)
    private int likeCount;

    @SerializedName(value = "group_member_count")
    @DatabaseField(columnName = COLUMN_NAME_GROUP_MEMBER_COUNT,canBeNull = true)
    private int groupMemberCount;

    @SerializedName(value = "liked")
    @DatabaseField(columnName = COLUMN_NAME_LIKED,canBeNull = true)
    private boolean like;

    @SerializedName(value = "reposted_count")
    private int repostedCount;

    private long time;


    /**
     * A repost nests a whole XYNews; it has no column, so it is gone after reloading from the
     * table, and Java serialization writes it recursively.
     */
    @SerializedName(value = "reposted")
    private XYNews repostedNews;

    /**
     * DataType.SERIALIZABLE stores the annotation as a Java-serialized blob in one column, so
     * XYAnnotation must stay Serializable for rows to be written and read back.
     */
    @SerializedName(value = "annotation")
    @DatabaseField(columnName = COLUMN_NAME_ANNOTATION, dataType = DataType.SERIALIZABLE, canBeNull = true)
    private XYAnnotation annotation;

    private List<String> picUrls;

    @SerializedName(value = "latest_comments")
    private List<XYComment> lastComments;

    @SerializedName(value = "latest_likers")
    private List<XYUser> recentLikers;


    /**
     * Anonymity is kept as a String both in JSON and in its column, so callers compare its text
     * rather than test a boolean.
     */
    @SerializedName(value = "is_anonymous")
    @DatabaseField(columnName = COLUMN_NAME_ISANONYMOUS, canBeNull = true)
    private String is_anonymous;

    public String getIs_anonymous() {
        return is_anonymous;
    }

    public void setIs_anonymous(String is_anonymous) {
        this.is_anonymous = is_anonymous;
    }

    @SerializedName(value = "site_url")
    private String site_url;

    @SerializedName(value = "audio_url")
    private String audioUrl;

    @SerializedName(value = "video_url")
    private String videoUrl;

    @SerializedName(value = "image_url")
    @DatabaseField(columnName = COLUMN_NAME_IMAGE_URL, canBeNull = true)
    private String imageUrl;

    private String middle_pic;

    private String thumbnailPic;

    private String source;

    private String thumbnailImageUrl;

    @SerializedName(value = "sticky_level")
    @DatabaseField(columnName = COLUMN_NAME_STICKY_LEVEL,canBeNull = true)
    private int stickyLevel;

    /**
     * Persisted in the table but given no JSON key of its own.
     */
    @DatabaseField(columnName = COLUMN_NAME_REASON, canBeNull = true  )
    private String reason;

    private boolean sticky;

    private String timelineFormatCreateTime;

    /**
     * This flag and needShowRecommend are only changed by setExploreTimeLineType.
     */
    private boolean isInExploreFragment = false;

    private boolean needShowRecommend = false;

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Stored in the table; within this class only setDeleted changes it.
     */
    @DatabaseField(columnName = COLUMN_NAME_DELETED,canBeNull = true)
    private boolean deleted;

    /**
     * generatedId makes databaseId the auto-assigned primary key, filled by ORMLite on insert and
     * unrelated to the server id.
     */
    @DatabaseField(generatedId = true)
    private int databaseId;

    public int getExploreTimeLineType() {
        return exploreTimeLineType;
    }

    /**
     * Marks the post as shown in the explore list; isInExploreFragment then stays true because
     * nothing here resets it. needShowRecommend follows the latest call, so RECOMMEND sets it true
     * and a later NORMAL sets it back to false.
     */
    public void setExploreTimeLineType(int exploreTimeLineType) {
        this.exploreTimeLineType = exploreTimeLineType;
        isInExploreFragment = true;
        if (exploreTimeLineType == ExploreTimeLineType.RECOMMEND) {
            needShowRecommend = true;
        } else {
            needShowRecommend = false;
        }
    }

    /**
     * Source-retention annotation that only holds the two int constants; it leaves nothing at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExploreTimeLineType {
        int NORMAL = 0X0010;
        int RECOMMEND = 0X0011;
    }


    /**
     * Defaults to NORMAL, so a post never passed through setExploreTimeLineType counts as a normal
     * item in isEqualsInNormal.
     */
    private int exploreTimeLineType = ExploreTimeLineType.NORMAL;

    public boolean isNeedShowRecommend() {
        return needShowRecommend;
    }

    public boolean isInExploreFragment() {
        return isInExploreFragment;
    }

    /**
     * Matches ids only for normal items. With id 42, a NORMAL item returns true for 42 and false
     * for 41, while a RECOMMEND item returns false even for 42, so a recommended copy is never
     * taken for the normal entry with that id.
     */
    public boolean isEqualsInNormal(long newsId){
        if (exploreTimeLineType == ExploreTimeLineType.RECOMMEND){
            return false;
        }
        return id == newsId;
    }

    public XYNews() {
        super();
    }

    /**
     * Hands the item type and string to Section's constructor; the other constructors leave them
     * to Section's no-arg constructor.
     */
    public XYNews(int itemType, String itemString) {
        super(itemType, itemString);
    }

    /**
     * Sets only the author; every other field keeps its default.
     */
    public XYNews(XYUser user) {
        this.user = user;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns "" instead of null and writes it back into the field, so the object no longer holds
     * null afterwards and a later save stores "". getText and the picture and media URL getters
     * below follow the same pattern.
     */
    public String getTitle() {
        if (title == null){
            title = "";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        if (text == null) {
            text = "";
        }
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }


    /**
     * Creates and keeps an empty list on first call, so a caller adding to the returned list
     * changes this object's likers.
     */
    public List<XYUser> getRecentLikers() {
        if (recentLikers == null){
            recentLikers = new ArrayList<>();
        }
        return recentLikers;
    }

    public void setRecentLikers(List<XYUser> recentLikers) {
        this.recentLikers = recentLikers;
    }


    /**
     * Inserts at index 0 so the newest liker comes first, without checking whether the user is
     * already present. Neither this nor removeRecentLiker touches likeCount or like.
     */
    public void addRecentLiker(XYUser user) {
        if (recentLikers == null){
            recentLikers = new ArrayList<>();
        }
        recentLikers.add(0,user);
    }

    /**
     * List.remove(Object) drops only the first element equal to removeUser by XYUser.equals, and
     * does nothing when the list was never created.
     */
    public void removeRecentLiker(XYUser removeUser) {
        if (recentLikers == null){
            return;
        }
        recentLikers.remove(removeUser);
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getThumbnailPic() {
        if (thumbnailPic == null) {
            thumbnailPic = "";
        }
        return thumbnailPic;
    }

    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnailPic = thumbnailPic;
    }

    public String getMiddle_pic() {
        if (middle_pic == null) {
            middle_pic = "";
        }
        return middle_pic;
    }

    public void setMiddle_pic(String middle_pic) {
        this.middle_pic = middle_pic;
    }


    public String getImageUrl() {
        if (imageUrl == null) {
            imageUrl = "";
        }
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        if (videoUrl == null) {
            videoUrl = "";
        }
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAudioUrl() {
        if (audioUrl == null) {
            audioUrl = "";
        }
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getSiteUrl() {
        if (site_url == null) {
            site_url = "";
        }
        return site_url;
    }

    public void setSiteUrl(String site_url) {
        this.site_url = site_url;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public XYGeo getGeo() {
        return geo;
    }

    public void setGeo(XYGeo geo) {
        this.geo = geo;
    }

    public XYUser getUser() {
        return user;
    }

    public void setUser(XYUser user) {
        this.user = user;
    }

    public XYTopic getTopic() {
        return topic;
    }

    public void setTopic(XYTopic topic) {
        this.topic = topic;
    }

    public XYNews getRepostedNews() {
        return repostedNews;
    }

    public void setRepostedNews(XYNews repostedNews) {
        this.repostedNews = repostedNews;
    }

    /**
     * Unlike the String getters, this has no null guard and returns null until a list is set.
     */
    public List<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getRepostedCount() {
        return repostedCount;
    }

    public void setRepostedCount(int repostedCount) {
        this.repostedCount = repostedCount;
    }

    public XYAnnotation getAnnotation() {
        return annotation;
    }

    public void setAnnotation(XYAnnotation annotation) {
        this.annotation = annotation;
    }

    /**
     * Returns null when the JSON had no latest_comments and nothing was set.
     */
    public List<XYComment> getLastComments() {
        return lastComments;
    }

    public void setLastComments(List<XYComment> lastComments) {
        this.lastComments = lastComments;
    }


    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    /**
     * stickyLevel is the persisted sticky_level value; the separate sticky boolean is neither
     * stored nor derived from it here.
     */
    @Deprecated
    public int getStickyLevel() {
        return stickyLevel;
    }

    @Deprecated
    public void setStickyLevel(int stickyLevel) {
        this.stickyLevel = stickyLevel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }



    /**
     * Returns "" both when there is no topic and when its title is null or empty
     * (TextUtils.isEmpty covers both), so the result is never null.
     */
    public String getTopicName(){
        if (getTopic() == null || TextUtils.isEmpty(getTopic().getTitle())){
            return "";
        }
        return getTopic().getTitle();
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /**
     * Not computed from createdAt here; it holds whatever string a caller set, or null.
     */
    public String getTimelineFormatCreateTime() {
        return timelineFormatCreateTime;
    }

    public void setTimelineFormatCreateTime(String timelineFormatCreateTime) {
        this.timelineFormatCreateTime = timelineFormatCreateTime;
    }
}
