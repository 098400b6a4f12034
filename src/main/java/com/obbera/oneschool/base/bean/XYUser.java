/*
 * Holds one user's profile as a single object that serves both as the Gson target for user JSON
 * and as an ORMLite row of the user table. JSON keys are bound per field through @SerializedName,
 * and table columns through @DatabaseField using the COLUMN_NAME_ constants, so a field can be
 * filled from JSON, stored locally, or both. Most members are plain accessors, but a few getters
 * derive values: a null-safe signature, a certificate flag, a level range test and a city name
 * parsed from location. The object can also be copied shallowly with clone and tagged with an item
 * type through GetItemTypeable.
 */
package com.obbera.oneschool.base.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.obbera.oneschool.base.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = "user")
public class XYUser implements GetItemTypeable, Serializable, Cloneable {

    /**
     * Fixed so that Java serialization keeps accepting instances written earlier; changing it
     * makes those instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2297876345565906053L;
    private int itemType = 0;
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_NIKENAME = "nickname";
    public static final String COLUMN_NAME_USERNAME = "username";
    public static final String COLUMN_NAME_AVATARURL = "avatarUrl";
    public static final String COLUMN_NAME_COVERURL = "coverUrl";
    public static final String COLUMN_NAME_GENDER = "gender";
    public static final String COLUMN_NAME_FOLLOWERS_COUNT = "followersCount";
    public static final String COLUMN_NAME_FRIENDCOUNT = "friendCount";
    public static final String COLUMN_NAME_STATUS_COUNT = "statusCount";
    public static final String COLUMN_NAME_TOPIC_COUNT = "topicsCount";
    public static final String COLUMN_NAME_FAVOURITES_COUNT = "favouritesCount";
    public static final String COLUMN_NAME_CREATE_AT = "createdAt";
    public static final String COLUMN_NAME_FOLLOWED = "followed";
    public static final String COLUMN_NAME_FOLLOW_ME = "followMe";
    public static final String COLUMN_NAME_SIGNATURE = "signature";
    public static final String COLUMN_NAME_POST_COUNT = "postCount";
    public static final String COLUMN_NAME_IMAGE_COMMENT_COUNT = "imageCommentCount";
    public static final String COLUMN_NAME_RANKING_SCORE = "rankingScore";
    public static final String COLUMN_NAME_CONSTELLATION = "constellation";
    public static final String COLUMN_NAME_BLOODTYPE = "bloodType";
    public static final String COLUMN_NAME_LOCATION = "location";
    public static final String COLUMN_NAME_SCHOOL = "school";
    public static final String COLUMN_NAME_COMMUNITY = "community";
    public static final String COLUMN_NAME_ATTRIBUTES = "attributes";
    public static final String COLUMN_NAME_SKILL = "skills";
    public static final String COLUMN_NAME_CONTACT_NAME = "contactName";
    public static final String COLUMN_NAME_TAGLIST = "tag_list";
    public static final String COLUMN_NAME_HONMEI  = "honmei";
    public static final String COLUMN_NAME_SCHOOLSTATUS  = "Schoolstatus";
    public static final String COLUMN_NAME_WEIBO_ID = "weiboId";
    public static final String COLUMN_NAME_PHONE = "phone";
    public static final String COLUMN_NAME_DATABASEID = "databaseId";
    public static final String COLUMN_NAME_IS_BLOCK = "isBlocked";
    public static final String COLUMN_NAME_REASON = "reason";
    public static final String COLUMN_NAME_HOMETOWN = "hometown";

    /**
     * Server-side user id kept as an ordinary column with no unique constraint; the table's
     * primary key is databaseId, so two rows may carry the same id.
     */
    @SerializedName("id")
    @DatabaseField(columnName = COLUMN_NAME_ID, canBeNull = true)
    private long id;

    @SerializedName("weibo_id")
    @DatabaseField(columnName = COLUMN_NAME_WEIBO_ID, canBeNull = true)
    private String weiboId;

    @SerializedName("hometown")
    @DatabaseField(columnName = COLUMN_NAME_HOMETOWN, canBeNull = true)
    private String hometown;

    @SerializedName("nickname")
    @DatabaseField(columnName = COLUMN_NAME_NIKENAME, canBeNull = true)
    private String nickName;

    @SerializedName("school")
    @DatabaseField(columnName = COLUMN_NAME_SCHOOL, canBeNull = true)
    private String school;

    @SerializedName("username")
    @DatabaseField(columnName = COLUMN_NAME_USERNAME, canBeNull = true)
    private String userName;

    @DatabaseField(columnName = COLUMN_NAME_PHONE, canBeNull = true)
    private String phone;

    @SerializedName("avatar_url")
    @DatabaseField(columnName = COLUMN_NAME_AVATARURL, canBeNull = true)
    private String avatarUrl;

    @SerializedName("cover_url")
    @DatabaseField(columnName = COLUMN_NAME_COVERURL, canBeNull = true)
    private String coverUrl;

    @DatabaseField(columnName = COLUMN_NAME_GENDER, canBeNull = true)
    private String gender;

    @SerializedName("followers_count")
    @DatabaseField(columnName = COLUMN_NAME_FOLLOWERS_COUNT, canBeNull = true)
    private int followersCount;

    /**
     * Filled from the JSON key followees_count, not from a key named after friends.
     */
    @SerializedName("followees_count")
    @DatabaseField(columnName = COLUMN_NAME_FRIENDCOUNT, canBeNull = true)
    private int friendCount;

    /**
     * Filled from the JSON key news_count.
     */
    @SerializedName("news_count")
    @DatabaseField(columnName = COLUMN_NAME_STATUS_COUNT, canBeNull = true)
    private int statusCount;

    @SerializedName("favourites_count")
    @DatabaseField(columnName = COLUMN_NAME_FAVOURITES_COUNT, canBeNull = true)
    private int favouritesCount;

    @SerializedName("beliked_count")
    @DatabaseField(columnName = COLUMN_NAME_FAVOURITES_COUNT, canBeNull = true)
    private int belikedcount;

    @SerializedName("following_topics_count")
    @DatabaseField(columnName = COLUMN_NAME_TOPIC_COUNT, canBeNull = true)
    private int topicsCount;

    @SerializedName("create_time")
    @DatabaseField(columnName = COLUMN_NAME_CREATE_AT, canBeNull = true)
    private long createdAt;

    @SerializedName("my_followee")
    @DatabaseField(columnName = COLUMN_NAME_FOLLOWED, canBeNull = true)
    private boolean followed;

    @SerializedName("my_follower")
    @DatabaseField(columnName = COLUMN_NAME_FOLLOW_ME, canBeNull = true)
    private boolean followMe;

    @SerializedName("signature")
    @DatabaseField(columnName = COLUMN_NAME_SIGNATURE, canBeNull = true)
    private String signature;

    @SerializedName("topic_title")
    private String topicTitle ;

    @SerializedName("post_count")
    @DatabaseField(columnName = COLUMN_NAME_POST_COUNT, canBeNull = true)
    private int postCount;

    @SerializedName("follower_increase_count")
    private int followerIncreaseCount;

    @SerializedName("image_comment_count")
    @DatabaseField(columnName = COLUMN_NAME_IMAGE_COMMENT_COUNT, canBeNull = true)
    private int imageCommentCount;

    @SerializedName("ranking_score")
    @DatabaseField(columnName = COLUMN_NAME_RANKING_SCORE, canBeNull = true)
    private String rankingScore;

    @DatabaseField(columnName = COLUMN_NAME_CONSTELLATION, canBeNull = true)
    private String constellation;

    @DatabaseField(columnName = COLUMN_NAME_BLOODTYPE, canBeNull = true)
    private String bloodType;

    @DatabaseField(columnName = COLUMN_NAME_LOCATION, canBeNull = true)
    private String location;

    @DatabaseField(columnName = COLUMN_NAME_COMMUNITY, canBeNull = true)
    private String community;

    @DatabaseField(columnName = COLUMN_NAME_ATTRIBUTES, canBeNull = true)
    private String attributes;

    //荣誉等级
    @SerializedName("level")
    private int level;

    @DatabaseField(columnName = COLUMN_NAME_SKILL, canBeNull = true)
    private String skills;

    @SerializedName("certificate")
    private String certificate;

    @SerializedName("age")
    private int age;

    @SerializedName("birthday")
    private String birthday;

    /**
     * Parsed from JSON only and kept apart from manageTopics, which ORMLite fills from the
     * database.
     */
    @SerializedName("latest_managing_topic")
    private XYTopic latestManagingTopic;

    @SerializedName("tag_list")
    private  ArrayList<String>   tag_list;


    @DatabaseField(columnName = COLUMN_NAME_HONMEI, canBeNull = true)
    private String honmei;

    /**
     * Stored as the foreign key column conversationId; foreignAutoCreate inserts a not-yet-saved
     * XYConversation when this user is created, and foreignAutoRefresh loads the full conversation
     * each time the user row is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true, columnName = "conversationId")
    private XYConversation conversation;

    /**
     * Eager foreign collection: ORMLite queries the matching XYTopic rows every time a user is
     * loaded, so reading many users runs one extra query per user.
     */
    @ForeignCollectionField(eager = true)
    private Collection<XYTopic> manageTopics;

    /**
     * Auto-increment primary key that ORMLite assigns on insert; it stays 0 on an object that has
     * not been created in the table.
     */
    @DatabaseField(generatedId = true)
    private int databaseId;
    /**
     * isBlocked and reason are table columns set locally; setBlocked writes the flag.
     */
    @DatabaseField(columnName = COLUMN_NAME_IS_BLOCK, canBeNull = true)
    private boolean isBlocked;
    @DatabaseField(columnName = COLUMN_NAME_REASON, canBeNull = true)
    private String reason;

    @SerializedName("schoolstatus")
    @DatabaseField(columnName = COLUMN_NAME_SCHOOLSTATUS, canBeNull = true)
    private String schoolstatus;

    public int getBelikedcount() {
        return belikedcount;
    }

    public void setBelikedcount(int belikedcount) {
        this.belikedcount = belikedcount;
    }

    public long getId() {
        return id;
    }
    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getFollowersCount() {
        // For the user whose id is 31721 the stored count is ignored and 233333 is returned; for
        // every other id the value parsed from JSON or loaded from the table is returned.
        if (this.id == 31721) {
            return 233333 ;
        }
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getStatusCount() {
        return statusCount;
    }

    public void setStatusCount(int statusCount) {
        this.statusCount = statusCount;
    }

    public int getFavouritesCount() {
        return favouritesCount;
    }

    public void setFavouritesCount(int favouritesCount) {
        this.favouritesCount = favouritesCount;
    }

    public int getTopicsCount() {
        return topicsCount;
    }

    public void setTopicsCount(int topicsCount) {
        this.topicsCount = topicsCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isFollowMe() {
        return followMe;
    }

    public void setFollowMe(boolean followMe) {
        this.followMe = followMe;
    }

    public String getSignature() {
        // Returns "" in place of null so callers can show or measure the signature without a null
        // check; the field itself may still hold null.
        return signature == null ? "" : signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public int getImageCommentCount() {
        return imageCommentCount;
    }

    public void setImageCommentCount(int imageCommentCount) {
        this.imageCommentCount = imageCommentCount;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getSkills() {
        return skills;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public String getHonmei() {
        return honmei;
    }

    public void setHonmei(String honmei) {
        this.honmei = honmei;
    }

    public XYConversation getConversation() {
        return conversation;
    }

    public void setConversation(XYConversation conversation) {
        this.conversation = conversation;
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public XYTopic getLatestManagingTopic() {
        return latestManagingTopic;
    }

    public void setLatestManagingTopic(XYTopic latestManagingTopic) {
        this.latestManagingTopic = latestManagingTopic;
    }

    public String getSchoolstatus() {
        return schoolstatus;
    }

    public void setSchoolstatus(String schoolstatus) {
        this.schoolstatus = schoolstatus;
    }

    @Override
    public void setItemType(int type) {
        itemType = type;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public ArrayList<String> getTag_list() {
        return tag_list;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes made through that list show up
     * here too.
     */
    public void setTag_list(ArrayList<String> tag_list) {
        this.tag_list = tag_list;
    }

    public String getCertificate() {
        return certificate;
    }

    /**
     * True when StringUtil.noEmpty accepts certificate; since certificate is not a table column, a
     * user read from the database has it unset and the result depends only on how noEmpty treats
     * null.
     */
    public boolean isCertificate() {
        return StringUtil.noEmpty(certificate);
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    /**
     * Tests 8 < level <= 20: levels 9 and 20 give true, 8 and 21 give false. level comes only from
     * JSON, so an object read from the database has level 0 and gives false.
     */
    public boolean getIsMoonResource() {
        return this.level > 8 && this.level <= 20 ;
    }

    /**
     * 获取城市名称 仅支持类似“广东 广州” 和 “北京 朝阳区” 的地域数据，其余返回空字符串
     */
    public String getCityName() {
        // A null or empty location yields "" rather than null, so callers can display the result
        // directly.
        if (location == null || TextUtils.isEmpty(location)) {
            return "";
        }
        // These four names are matched by prefix before any split, so "北京 朝阳区" returns "北京", not
        // the part after the space.
        String[] topCities = new String[]{"北京", "上海", "天津", "重庆"};
        for (int i = 0; i < topCities.length; i++) {
            String topCity = topCities[i];
            if (location.startsWith(topCity)) {
                return topCity;
            }
        }
        // Splits on single spaces only: "广东 广州市" gives two items and ends as "广州", while three or
        // more parts, or two parts joined by two spaces (which leave an empty middle item), fall
        // through to "". A single item such as "广州市" is returned whole, with its 市 kept.
        String[] items = location.split(" ");
        if (items.length == 1) {
            //如“广州”
            return items[0];
        } else if (items.length == 2) {
            //如“广东 广州市”，去掉末尾的“市”
            String cityName = items[1];
            // Removes one trailing 市 from the second item, e.g. "广州市" becomes "广州"; a second item
            // that is only "市" becomes "".
            if (cityName.endsWith("市")) {
                return cityName.substring(0, cityName.length() - 1);
            }
            return cityName;
        }
        return "";
    }

    /**
     * Shallow copy through Object.clone: primitive and String fields are copied, while tag_list,
     * conversation, latestManagingTopic and manageTopics are shared with the original, so changing
     * one of those objects through the copy also changes it for the source. If super.clone throws,
     * the stack trace is printed and null is returned, so callers must handle null.
     */
    @Override
    public Object clone(){
        Object o = null;
        try{
            o = super.clone();

        }catch(Exception e){
            e.printStackTrace();
        }
        return o;
    }
}
