/*
 * Defines the ORMLite conversation table and the extra in-memory state kept for one private or
 * group conversation. Stored columns hold the title, group details, avatar, topic, last message
 * text and time, chat partner id, and unread count. Two eager foreign collections load the
 * conversation's messages, ordered by time, and its users whenever the row is queried. Other
 * fields are never stored: a working message list copied lazily from the loaded messages and grown
 * by addMessage, a temporary unread count, the last message object, group members searchable by
 * id, a view refresh flag, and the list item type.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "conversation")
public class XYConversation implements GetItemTypeable, Serializable {
    private static final long serialVersionUID = -8029530950605342675L;
    public static final String COLUMN_ID = "id";

    /** 私信对方用户id*/
    public static final String COLUMN_NAME_CHAT_USER_ID = "chatUserId";
    /** 所有会话标题统一字段*/
    public static final String COLUMN_CONVERSATION_TITLE = "conversationTitle";

    /** 团体组id*/
    public static final String COLUMN_GROUP_ID = "groupId";
    /** 团体组名*/
    public static final String COLUMN_GROUP_NAME = "groupName";
    /** 团体描述*/
    public static final String COLUMN_GROUP_DESCRIPTION = "groupChatDescription";
    /** 会话图标(私信或团体)*/
    public static final String COLUMN_CONVERSATION_AVATAR = "conversationAvatar";

    /** 团体会话相关话题Id*/
    public static final String COLUMN_TOPIC_ID = "topicId";

    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_LAST_RECEIVER_MESSAGE_TIME = "lastTime";
    public static final String COLUMN_LAST_MESSAGE_TEXT = "lastMessageText";
    public static final String COLUMN_UN_READ_MESSAGE_COUNT = "unReadMessageCount";

    @SerializedName("id")
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_CONVERSATION_TITLE, canBeNull = true)
    private String conversationTitle;

    /**
     * As a primitive long, an unset group id is 0 in memory, not null, even though the column
     * allows null. The same holds for topicId and chatUserId.
     */
    @DatabaseField(columnName = COLUMN_GROUP_ID, canBeNull = true)
    private long groupId;

    @DatabaseField(columnName = COLUMN_GROUP_NAME, canBeNull = true)
    private String groupName;

    @DatabaseField(columnName = COLUMN_GROUP_DESCRIPTION, canBeNull = true)
    private String groupChatDescription;

    @DatabaseField(columnName = COLUMN_LAST_MESSAGE_TEXT, canBeNull = true)
    private String lastMessageText;

    @DatabaseField(columnName = COLUMN_CONVERSATION_AVATAR, canBeNull = true)
    private String conversationAvatar;

    @DatabaseField(columnName = COLUMN_TOPIC_ID, canBeNull = true)
    private long topicId;

    /**
     * Eager loading fills this collection whenever the conversation row is queried. It contains
     * the message rows whose conversationId points at this conversation, ordered by XYMessage's
     * time column.
     */
    @ForeignCollectionField(eager = true, orderColumnName = XYMessage.COLUMN_NAME_TIME)
    private Collection<XYMessage> messages;

    /** 普通未读消息总数*/
    @DatabaseField(columnName = COLUMN_UN_READ_MESSAGE_COUNT, canBeNull = true)
    private long unReadMessageCount;

    /** 临时未读消息数，-1表示未设置*/
    private long tempUnreadCount = -1;


    /** 最后一条消息的发送时间*/
    @DatabaseField(columnName = COLUMN_LAST_RECEIVER_MESSAGE_TIME, canBeNull = true)
    private long lastTime;

    /** 普通会话,要么一个from，要么一个to的id*/
    @DatabaseField(columnName = COLUMN_NAME_CHAT_USER_ID, canBeNull = true)
    private long chatUserId;

    /**
     * Also eager, so every query of a conversation loads its users as well as its messages.
     */
    @ForeignCollectionField(eager = true)
    private Collection<XYUser> users;

    /**
     * A working list kept apart from messages and returned by getMessagesForIMActivity. It starts
     * empty but non-null, so addMessage can append at any time.
     */
    private List<XYMessage> messagesForIMActivity = new ArrayList<>();

    /**
     * Not stored, so every new or reloaded object starts with this flag at true.
     */
    private boolean isNeedUpdateConversationView = true;

    /**
     * Not stored; a reloaded conversation reports item type 0 again.
     */
    private int itemType = 0;

    /** 最后一条消息的XYMessage，非数据库字段*/
    private XYMessage lastXYMessage;

    /** 群成员用户列表*/
    private List<XYUser> groupChatMemberUsers;

    /**
     * ORMLite builds each loaded row through this no-argument constructor, which keeps the field
     * initializers such as tempUnreadCount of -1.
     */
    public XYConversation() {}

    public int getId() {
        return id;
    }

    public long getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(long chatUserId) {
        this.chatUserId = chatUserId;
    }

    public Collection<XYMessage> getMessages() {
        return messages;
    }

    public void setMessages(Collection<XYMessage> messages) {
        this.messages = messages;
    }

    public Collection<XYUser> getUsers() {
        return users;
    }

    public void setUsers(Collection<XYUser> users) {
        this.users = users;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupChatDescription() {
        return groupChatDescription;
    }

    public void setGroupChatDescription(String groupChatDescription) {
        this.groupChatDescription = groupChatDescription;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    /**
     * 列表为空时，从数据库消息集合复制一份
     */
    public List<XYMessage> getMessagesForIMActivity() {
        // The copy is made only while the working list is empty, so later changes to messages are
        // not reflected. If addMessage runs before the first call, the list is already non-empty
        // and the loaded messages are never copied in. Example: three loaded messages and an empty
        // list give a three-element copy, and later calls return that same list.
        if (messagesForIMActivity.size() == 0) {
            // When messages is null, as for an object not loaded from the database, or is empty,
            // the empty working list is returned unchanged.
            if (messages != null && messages.size() > 0) {
                messagesForIMActivity = new ArrayList<>(messages);
            }
        }
        return messagesForIMActivity;
    }

    public long getTempUnreadCount() {
        return tempUnreadCount;
    }

    public void setTempUnreadCount(long tempUnreadCount) {
        this.tempUnreadCount = tempUnreadCount;
    }

    public void addMessage(XYMessage message) {
        // Appends only to the working list, not to messages, so this call does not save the
        // message.
        messagesForIMActivity.add(message);
    }

    public XYMessage getLastXYMessage() {
        return lastXYMessage;
    }

    public void setLastXYMessage(XYMessage lastXYMessage) {
        this.lastXYMessage = lastXYMessage;
    }

    public List<XYUser> getGroupChatMemberUsers() {
        return groupChatMemberUsers;
    }

    public void setGroupChatMemberUsers(List<XYUser> groupChatMemberUsers) {
        this.groupChatMemberUsers = groupChatMemberUsers;
    }

    /**
     * 按id查找组内成员用户
     */
    public XYUser getGroupChatMemberUserById(long userId) {
        // Returns null for a null or empty member list before the loop runs.
        if (groupChatMemberUsers == null || groupChatMemberUsers.size() == 0) return null;
        // Scans linearly and returns the first member whose id equals userId. For members with ids
        // 5 and 9, asking for 9 returns the second member, and asking for 7 returns null.
        for (int i = 0; i < groupChatMemberUsers.size(); i++) {
            if (groupChatMemberUsers.get(i).getId() == userId) {
                return groupChatMemberUsers.get(i);
            }
        }
        return null;
    }

    public boolean isNeedUpdateConversationView() {
        return isNeedUpdateConversationView;
    }

    public void setNeedUpdateConversationView(boolean needUpdateConversationView) {
        isNeedUpdateConversationView = needUpdateConversationView;
    }

    public String getConversationAvatar() {
        return conversationAvatar;
    }

    public void setConversationAvatar(String conversationAvatar) {
        this.conversationAvatar = conversationAvatar;
    }

    public long getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(long unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    /**
     * Implements GetItemTypeable from the unsaved itemType field, which defaults to 0.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
