/*
 * Caches the single logged-in XYUser as JSON in the app's internal files directory and keeps it in
 * memory. saveCacheToDisk(user) sets and writes it, loadCacheFromDisk restores it, and
 * deleteCacheFile clears both the file and memory.
 */
package com.obbera.oneschool.base.data;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.XYUser;

import java.io.File;

public class LoginUserDataSource extends BaseDataSource<XYUser>
{

	public static final String LOGIN_USER_CACHE = "login_user";

    private XYUser loginUser;
	private static LoginUserDataSource instance;
    
    public static LoginUserDataSource getInstance()
    {

    	if (instance == null){
    		synchronized (LoginUserDataSource.class)
    		{
    			if (instance == null){
    				instance = new LoginUserDataSource();
    			}
    		}    		
    	}
    	return instance;
    }

	@Override
	public int numberOfObjects() {
		// Always 1, and getObjectAtIndex ignores its index and returns loginUser, which may be
		// null.
		return 1;
	}

	@Override
	public File getCacheFile() {
		return new File(XiaoYouApp.getAppContext().getFilesDir().getAbsolutePath().concat(File.separator) + LOGIN_USER_CACHE);
	}

	@Override
	public Object getObjectAtIndex(int index) {
		return loginUser;
	}

	@Override
	public void loadCacheFromDisk() {
		String loginUserJson = loadStringFromDisk();
		// With no cached text, any user already in memory is kept rather than cleared.
		if (loginUserJson != null){
			loginUser = new Gson().fromJson(loginUserJson, XYUser.class);
		}
	}

	@Override
	public void saveCacheToDisk() {
		// A null user writes nothing, so the previous file stays.
		if (loginUser == null){
			return;
		}

		saveStringToDisk(new Gson().toJson(loginUser, XYUser.class));
	}

	@Override
	public void deleteCacheFile() {
		super.deleteCacheFile();
		loginUser = null;
	}

	public void saveCacheToDisk(@NonNull XYUser user){
		loginUser = user;
		saveCacheToDisk();
	}

	public XYUser getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(XYUser loginUser) {
		this.loginUser = loginUser;
	}
    
}
