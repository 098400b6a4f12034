/*
 * Serves both Gson and OrmLite: id, title and manager are JSON fields and table columns, while
 * followersCount and isPrivate come only from JSON and are never stored. The table key is the
 * generated databaseId, so the mapping does not make the server id unique among rows. The manager
 * is stored through its foreign key; foreignAutoCreate creates its row when the topic is saved,
 * and foreignAutoRefresh loads it back when a topic is read.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 次元(话题). Passed between screens as the "topic" extra; the id 53057 stands for the global topic.
 */
@DatabaseTable(tableName = "topic")
public class XYTopic implements Serializable {

    private static final long serialVersionUID = -6163327427871096934L;

    /**
     * Server id; the table key is databaseId.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "id", canBeNull = true)
    private long id;

    @SerializedName("title")
    @DatabaseField(columnName = "title", canBeNull = true)
    private String title;

    /**
     * 领主. Stored as a foreign key, which XYUser.manageTopics collects.
     */
    @SerializedName("manager")
    @DatabaseField(columnName = "manager_id", foreign = true, canBeNull = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private XYUser manager;

    @SerializedName("followers_count")
    private int followersCount;

    @SerializedName("is_private")
    private boolean isPrivate;

    /**
     * Assigned by OrmLite on insert; Gson never sets it, so it is 0 for a topic that only came
     * from JSON.
     */
    @DatabaseField(generatedId = true)
    private int databaseId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public XYUser getManager() {
        return manager;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public boolean isPrivate() {
        return isPrivate;
    }
}
