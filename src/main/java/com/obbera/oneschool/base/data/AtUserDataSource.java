/*
 * Keeps a process-wide list of users in memory and as JSON in a file under the cache directory,
 * using BaseDataSource's read and write helpers. The in-memory UserData is null until
 * loadCacheFromDisk or setUserData fills it, and it becomes null again after loading a missing or
 * empty file.
 */
package com.obbera.oneschool.base.data;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.utils.SdcardUtils;

import java.io.File;

public class AtUserDataSource extends BaseDataSource<XYUser>
{

    public static final String ATUSER = "atusers";

    private UserData userData;
    /**
     * Appended to the cache directory by getCacheFile, so changing it with setCachePath moves
     * every later load, save and delete to another file.
     */
    private String cachePath = ATUSER;

    private static AtUserDataSource instance;

    private AtUserDataSource()
    {
    }

    public static AtUserDataSource getInstance()
    {
        if (instance == null)
        {
            synchronized (AtUserDataSource.class) {
                if (instance == null) {
                    instance = new AtUserDataSource();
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
    public Object getObjectAtIndex(int index) {
        // Needs loaded, non-null userData; with null userData both this and numberOfObjects throw.
        return userData.getUserList().get(index);
    }

    @Override
    public void loadCacheFromDisk() {
        String atUserListJson = loadStringFromDisk();
        if (atUserListJson != null)
        {
            userData = new Gson().fromJson(atUserListJson, new TypeToken<UserData>() {}.getType());
        }
        else
        {
            userData = null;
        }
    }

    @Override
    public int numberOfObjects() {
        return userData.getUserList().size();
    }

    @Override
    public void saveCacheToDisk() {
        // An empty or missing list is not written, so the previous file content stays on disk.
        if (userData != null && userData.getUserList() != null && userData.getUserList().size() > 0)
        {
            saveStringToDisk(new Gson().toJson(userData,new TypeToken<UserData>(){}.getType()));
        }
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

}
