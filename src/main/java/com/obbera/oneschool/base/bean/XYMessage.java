/*
 * Defines the ORMLite message table row for one chat message, whose fields Gson can also fill from
 * JSON. Stored columns hold the time, sender and receiver ids, service id, content type and body,
 * message type, chat partner, read flag, group id, and a foreign link to the owning
 * XYConversation; that conversation's eager message collection is built from this link. The sender
 * and receiver users, topic id, group name and description, and upload progress live only in
 * memory and are lost when the row is reloaded. The int constants are numeric codes, and nothing
 * in this class checks that a field holds one of them.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "message")
public class XYMessage implements Serializable {

    /** -1--私信或话题中的公共组(官方等)*/
    public static final int OFFICIAL_TOPIC_ID = -1;


    // 私信数据库字段
    public static final String COLUMN_NAME_CONTENT_TYPE = "contentType";
    public static final String COLUMN_NAME_FROM = "from";
    public static final String COLUMN_NAME_TO = "to";
    public static final String COLUMN_NAME_CHAT_USER_ID = "chatUserId";
    public static final String COLUMN_NAME_CHAT_USER_ISREADED = "isReaded";
    public static final String COLUMN_NAME_TIME = "time";
    public static final String COLUMN_NAME_CONTENTBODY = "contentBody";
    public static final String COLUMN_NAME_MESSAGE_TYPE = "messageType";
    public static final String COLUMN_NAME_GROUP = "group";
    public static final String COLUMN_NAME_SERVICE_ID = "serviceId";


    /**
     * Codes 0 to 2 reuse the numbers of content codes 0 and 1. A stored int therefore means
     * something only together with the field it came from.
     */
    public static final int SENDING_MESSAGE_TYPE = 0;
    public static final int SENDED_MESSAGE_TYPE = 1;
    public static final int SEND_FAIL_MESSAGE_TYPE = 2;
    /**
     * Content codes are not consecutive: 0, 1, 4 and 5, with nothing defined here for 2 or 3.
     */
    public static final int TEXT_CONTENT_TYPE = 0;
    public static final int PICTURE_CONTNET_TYPE = 1;
    public static final int EXPRESSION_CONTENT_TYPE = 5;
    public static final int LINK_CONTENT_TYPE = 4;

    /**
     * Codes 100 to 104 and 201 lie in ranges apart from the smaller codes above, so they never
     * share a number with them.
     */
    public static final int FOLLOW_NOTIFICATION_TYPE = 100;
    public static final int JOIN_GROUP_TYPE = 101;
    public static final int LEAVE_GROUP_TYPE = 102;
    public static final int KICK_OUT_GROUP_TYPE = 103;
    public static final int DISBAND_GROUP_CHAT = 104;

    public static final int PUBLISH_TYPE = 201;

    private static final long serialVersionUID = -901647835949163956L;

    /**
     * The database assigns the id on insert; until then it is 0.
     */
    @SerializedName("id")
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_NAME_TIME, canBeNull = true)
    private long time;

    /**
     * from and to are raw user ids. fromUser and toUser are not columns, so loading the row never
     * fills them.
     */
    @DatabaseField(columnName = COLUMN_NAME_FROM, canBeNull = true)
    private long from;

    @DatabaseField(columnName = COLUMN_NAME_SERVICE_ID, canBeNull = true)
    private long serviceId;
    private XYUser fromUser;

    @DatabaseField(columnName = COLUMN_NAME_TO, canBeNull = true)
    private long to;

    private XYUser toUser;

    @DatabaseField(columnName = COLUMN_NAME_CONTENT_TYPE, canBeNull = true)
    private int contentType;

    @DatabaseField(columnName = COLUMN_NAME_CONTENTBODY, canBeNull = true)
    private String contentBody;

    @DatabaseField(columnName = COLUMN_NAME_MESSAGE_TYPE, canBeNull = true)
    private int messageType;

    @DatabaseField(columnName = COLUMN_NAME_CHAT_USER_ID, canBeNull = true)
    private long chatUserId;

    /**
     * Stored as a column; a new message starts at false.
     */
    @DatabaseField(columnName = COLUMN_NAME_CHAT_USER_ISREADED, canBeNull = true)
    private boolean isReaded;

    /**
     * Stores only the conversation's id, in conversationId. foreignAutoCreate inserts the
     * conversation first when its id is not set yet. foreignAutoRefresh loads the conversation's
     * fields whenever this message is read.
     */
    @DatabaseField(columnName = "conversationId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private XYConversation conversation;

    /** 团队群组id保存*/
    @DatabaseField(columnName = COLUMN_NAME_GROUP, canBeNull = true)
    private long group;

    /** 话题Id*/
    private long topicId;

    /** 群聊名称，非数据库字段*/
    private String groupChatName;

    /** 群聊描述，非数据库字段*/
    private String groupChatDescription;

    // 以下local字段非数据库字段
    /** 图片上传进度百分比*/
    private float pictureUploadProcess = 100;

    /**
     * ORMLite creates loaded rows through this no-argument constructor, which keeps field
     * initializers such as the upload progress of 100.
     */
    public XYMessage() {

    }


    public String getContentBody() {
        return contentBody;
    }

    public void setContentBody(String contentBody) {
        this.contentBody = contentBody;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(long chatUserId) {
        this.chatUserId = chatUserId;
    }

    public XYConversation getConversation() {
        return conversation;
    }

    public void setConversation(XYConversation conversation) {
        this.conversation = conversation;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public String getGroupChatName() {
        return groupChatName;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    public String getGroupChatDescription() {
        return groupChatDescription;
    }

    public void setGroupChatDescription(String groupChatDescription) {
        this.groupChatDescription = groupChatDescription;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Defaults to 100, so a message whose progress was never set reports 100.
     */
    public float getPictureUploadProcess() {
        return pictureUploadProcess;
    }

    public void setPictureUploadProcess(float pictureUploadProcess) {
        this.pictureUploadProcess = pictureUploadProcess;
    }

    public XYUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(XYUser fromUser) {
        this.fromUser = fromUser;
    }

    public XYUser getToUser() {
        return toUser;
    }

    public void setToUser(XYUser toUser) {
        this.toUser = toUser;
    }

    /**
     * topicId is not a column, so a message reloaded from the database returns 0 here even if a
     * topic was set before saving.
     */
    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
