/*
 * Base for the cached data sources: subclasses name the cache file and convert their data to and
 * from JSON, while this class creates, reads, writes and deletes the file. Neither helper throws;
 * failures are logged.
 */
package com.obbera.oneschool.base.data;

import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.utils.FileUtil;

import java.io.File;

public abstract class BaseDataSource<T>
{
	public abstract int numberOfObjects();
	public abstract Object getObjectAtIndex(int index);

	public abstract void loadCacheFromDisk();
	public abstract void saveCacheToDisk();
	public abstract File getCacheFile();

	public void deleteCacheFile() {
		File file = getCacheFile();
		if (file != null && file.exists()) {
			FileUtil.safelyDelete(file);
		}
	}

	protected String loadStringFromDisk() {
		String result = null;
		File file = getCacheFile();
		if (file == null) {
			return result;
		}
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			result = FileUtil.Read(file.getAbsolutePath());
			// An empty file, including one just created above, yields null, and any exception
			// along the way is logged and also yields null.
			if (!result.equals("")) {
				return result;
			}
		} catch (Exception e) {
            Logger.getInstance().error(e);
        }
		return null;
	}

	protected void saveStringToDisk(String content) {
		File file = getCacheFile();
		if (file == null) {
			return;
		}
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			FileUtil.Write(file.getAbsolutePath(), content);
		} catch (Exception e) {
            Logger.getInstance().error(e);
		}

	}
}
