/*
 * Gson and Serializable model for one page of comments plus the cursor of the next page; getCursor
 * hands that same cursor to paging code through GetNextCursorable.
 */
package com.obbera.oneschool.base.data;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一组评论
 *
 */
public class CommentData implements GetNextCursorable, Serializable
{
    private static final long serialVersionUID = -486582124997286354L;

    @SerializedName("comments")
    private List<XYComment> comments = new ArrayList<XYComment>();
    @SerializedName("next_cursor")
    private String nextCursor;
    /**
     * Without annotations, count and newsId are read and written by Gson under their own field
     * names.
     */
    private int count;
	
	public final static int DEFAULT_PAGE_COUNT = 20;
	
	public CommentData()
	{
	}
	
	public CommentData(String nextCursor, int count, List<XYComment> comments)
	{
		this.nextCursor = nextCursor;
		this.count = count;
		this.comments = comments;
	}
	
	private long newsId;
	public long getNewsId()
	{
		return newsId;
	}
	public void setNewsId(long newsId)
	{
		this.newsId = newsId;
	}
	
	public String getNextCursor()
	{
		return nextCursor;
	}

	public void setNextCursor(String nextCursor)
	{
		this.nextCursor = nextCursor;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public List<XYComment> getComments()
	{
		return comments;
	}

	public void setComments(List<XYComment> comments)
	{
		this.comments = comments;
	}

	public void addComments(List<XYComment> comments)
	{
		this.comments.addAll(comments);
	}

	@Override
	public String getCursor()
	{
		return nextCursor;
	}
	
}
