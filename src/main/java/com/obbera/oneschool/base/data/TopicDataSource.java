/*
 * Singleton caching a TopicData as JSON under the cache directory, in the file named by cachePath.
 * RECENT_TOPICS, LATEST_TOPICS and HOTTEST_TOPICS select one of three files through setCachePath,
 * which has to come before the load or save it should affect, because getCacheFile reads the field
 * on each call. topicData is null until it is loaded or set.
 */
package com.obbera.oneschool.base.data;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.utils.SdcardUtils;

import java.io.File;

public class TopicDataSource extends BaseDataSource<XYTopic>
{

	public static final String RECENT_TOPICS = "recent_topics";
	public static final String LATEST_TOPICS = "latest_topics";
	public static final String HOTTEST_TOPICS = "hottest_topics";

	private TopicData topicData;
	/**
	 * The hottest topics file is used until setCachePath picks another.
	 */
	private String cachePath = HOTTEST_TOPICS;

    private static TopicDataSource instance;
    
    private TopicDataSource()
    {
    }
    
    public static TopicDataSource getInstance()
    {
    	if (instance == null)
    	{
    		synchronized (TopicDataSource.class) {
    			if (instance == null) {
    				instance = new TopicDataSource();
    			}
    		}
    	}
        return instance;
        
    }

	@Override
	public File getCacheFile() {
        return new File(SdcardUtils.getInstance().getCachePath()+cachePath);
	}

	@Override
    public XYTopic getObjectAtIndex(int index) {
        // Throws when topicData is null, as after loading a missing cache, even though
        // numberOfObjects returns 0 in that case.
        return topicData.getTopicList().get(index);
    }

	@Override
    public void loadCacheFromDisk() {
        String groupListJson = loadStringFromDisk();
        if (groupListJson != null)
        {
        	topicData = new Gson().fromJson(groupListJson, new TypeToken<TopicData>() {}.getType());
        }
        else
        {
        	// Null here also drops topics set earlier for another cachePath, since one field
        	// serves all three files.
        	topicData = null;
        }
    }

    @Override
    public int numberOfObjects() {
        // Returns 0 if topicData is null, as after a missing cache.
        if (topicData == null)
        {
            return 0;
        }
        return topicData.getTopicList().size();
    }

    @Override
    public void saveCacheToDisk() {
        if (topicData != null && topicData.getTopicList() != null && topicData.getTopicList().size() > 0)
        {
            saveStringToDisk(new Gson().toJson(topicData,new TypeToken<TopicData>(){}.getType()));
        }
    }

	public TopicData getTopicData() {
		return topicData;
	}

	public void setTopicData(TopicData topicData) {
		this.topicData = topicData;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
	
}
