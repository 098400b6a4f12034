/*
 * Singleton holding one CommentData in memory and caching it as JSON in a fixed file under the
 * cache directory. An empty CommentData exists from construction and is created again when the
 * cache file is missing or empty.
 */
package com.obbera.oneschool.base.data;

import com.google.gson.Gson;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.utils.SdcardUtils;

import java.io.File;

public class CommentDataSource extends BaseDataSource<XYComment>
{
	
	/**
	 * File name of the comment cache, kept apart from the news cache.
	 */
	private static final String COMMENT_CACHE = "commentData";
	/**
	 * Not read by getCacheFile, which always uses COMMENT_CACHE, so setCachePath does not change
	 * which file is used.
	 */
	private String cachePath = COMMENT_CACHE;
	private CommentData commentData;

    private static CommentDataSource instance;
    
    private CommentDataSource()
    {
    	commentData = new CommentData();
    }
    
    public static CommentDataSource getInstance()
    {
    	if(instance == null)
    	{
    		// Locks on NewsDataSource.class, the same monitor NewsDataSource.getInstance uses.
    		synchronized(NewsDataSource.class) {
    			if(instance == null) {
    				instance = new CommentDataSource();
    			}
    		}
    	}
        return instance;
    }

	@Override
	public File getCacheFile()
	{
		return new File(SdcardUtils.getInstance().getCachePath() + COMMENT_CACHE);
	}

	@Override
	public Object getObjectAtIndex(int index)
	{
		return commentData.getComments().get(index);
	}
	
	@Override
	public int numberOfObjects()
	{
		// Throws if the cache file holds no usable JSON, since commentData is then null.
		return commentData.getComments().size();
	}

	@Override
	public void loadCacheFromDisk()
	{
		String commentListJson = loadStringFromDisk();
		if (commentListJson != null)
		{
			// Gson builds a whole new object, so the comments in the file replace those in memory
			// rather than being added to them.
			commentData = new Gson().fromJson(commentListJson, CommentData.class);
		}
		else
		{
			commentData = new CommentData();
		}
	}

	@Override
	public void saveCacheToDisk()
	{
		// Only a non-empty list is saved; an empty one leaves the old file as it was.
		if (commentData != null && commentData.getComments() != null && commentData.getComments().size() > 0)
		{
			saveStringToDisk(new Gson().toJson(commentData, CommentData.class));
		}
	}

	public CommentData getCommentData()
	{
		return commentData;
	}

	public void setCommentData(CommentData commentData)
	{
		this.commentData = commentData;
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
