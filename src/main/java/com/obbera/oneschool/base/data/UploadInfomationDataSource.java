/*
 * Caches one XYUploadInfomationObject, not a list, as JSON in a file under the cache directory
 * through the BaseDataSource helpers. An empty object exists from construction, but loading a
 * missing or empty file replaces it with null.
 */
package com.obbera.oneschool.base.data;

import com.google.gson.Gson;
import com.obbera.oneschool.base.bean.XYUploadInfomationObject;
import com.obbera.oneschool.base.utils.SdcardUtils;

import java.io.File;

public class UploadInfomationDataSource extends BaseDataSource<XYUploadInfomationObject>
{

    private static final String ANNOTATION_CACHE = "uploadInfomationData";
	/**
	 * No setter exists here, so the file name is always ANNOTATION_CACHE.
	 */
	private String cachePath = ANNOTATION_CACHE;
	private XYUploadInfomationObject uploadInfomationObject;

    private static UploadInfomationDataSource instance;
    
    /**
     * Public, so instances besides the one from getInstance can be created, each with its own
     * object.
     */
    public UploadInfomationDataSource()
    {
		uploadInfomationObject = new XYUploadInfomationObject();
    }
    
    public static UploadInfomationDataSource getInstance()
    {
    	if(instance == null)
    	{
    		synchronized(UploadInfomationDataSource.class) {
    			if(instance == null) {
    				instance = new UploadInfomationDataSource();
    			}
    		}
    	}
        return instance;
    }

	@Override
	public File getCacheFile()
	{
		return new File(SdcardUtils.getInstance().getCachePath() + cachePath);
	}

	@Override
	public Object getObjectAtIndex(int index)
	{
		// With no list behind it, this always returns null and numberOfObjects always returns 0.
		return null;
	}
	
	@Override
	public int numberOfObjects()
	{
		return 0;
	}

	@Override
	public void loadCacheFromDisk()
	{
		String annotationListJson = loadStringFromDisk();
		if (annotationListJson != null)
		{
			uploadInfomationObject = new Gson().fromJson(annotationListJson, XYUploadInfomationObject.class);
		}
		else
		{
			uploadInfomationObject = null;
		}
	}

	@Override
	public void saveCacheToDisk()
	{
		// Any non-null object is written, even the empty one made by the constructor.
		if (uploadInfomationObject != null)
		{
			saveStringToDisk(new Gson().toJson(uploadInfomationObject, XYUploadInfomationObject.class));
		}
	}

	public XYUploadInfomationObject getUploadInfomationObject()
	{
		return uploadInfomationObject;
	}

	public void setUploadInfomationObject(XYUploadInfomationObject uploadInfomationObject)
	{
		this.uploadInfomationObject = uploadInfomationObject;
	}

}
