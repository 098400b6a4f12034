/*
 * Singleton holding one NewsData in memory and caching it as JSON under the cache directory; an
 * empty NewsData is created at construction and again whenever loading finds no cached text.
 */
package com.obbera.oneschool.base.data;

import com.google.gson.Gson;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.utils.SdcardUtils;

import java.io.File;

public class NewsDataSource extends BaseDataSource<XYNews>
{
	private static final String NEWSDATA_CACHE = "newsData";
	/**
	 * getCacheFile always uses NEWSDATA_CACHE, so this field and setCachePath have no effect on
	 * the file used.
	 */
	private String cachePath = NEWSDATA_CACHE;
	private NewsData newsData;

    private static NewsDataSource instance;
    
    private NewsDataSource()
    {
		newsData = new NewsData();
    }
    
    public static NewsDataSource getInstance()
    {
    	if(instance == null)
    	{
    		// The synchronized block checks instance again, so two threads that both passed the
    		// first check still construct only one object.
    		synchronized(NewsDataSource.class) {
    			if(instance == null) {
    				instance = new NewsDataSource();
    			}
    		}
    	}
        return instance;
    }

	@Override
	public File getCacheFile()
	{
		return new File(SdcardUtils.getInstance().getCachePath() + NEWSDATA_CACHE);
	}

	@Override
	public Object getObjectAtIndex(int index)
	{
		return newsData.getNewsList().get(index);
	}
	
	@Override
	public int numberOfObjects()
	{
		// Throws if the cache file holds no usable JSON, because newsData becomes null.
		return newsData.getNewsList().size();
	}

	@Override
	public void loadCacheFromDisk()
	{
		String groupListJson = loadStringFromDisk();
		if (groupListJson != null)
		{
			newsData = new Gson().fromJson(groupListJson, NewsData.class);
		}
		else
		{
			newsData = new NewsData();
		}
	}

	@Override
	public void saveCacheToDisk()
	{
		// An empty or null list is never saved, so clearing the list in memory does not clear the
		// file.
		if (newsData != null && newsData.getNewsList() != null && newsData.getNewsList().size() > 0)
		{
			saveStringToDisk(new Gson().toJson(newsData, NewsData.class));
		}
	}

	public NewsData getNewsData()
	{
		return newsData;
	}

	public void setNewsData(NewsData newsData)
	{
		this.newsData = newsData;
	}

	public String getCachePath()
	{
		return cachePath;
	}

	public void setCachePath(String cachePath)
	{
		this.cachePath = cachePath;
	}

}
