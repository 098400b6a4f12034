/*
 * Writes app log records to files under the SD-card log path. Crash text and statistics go as one
 * JSON line per record into files named by prefix and time, and server error responses go
 * encrypted into a separate file. Every record starts from getLogJsonObject, which stamps time,
 * version, device id, model, screen and OS level. Throwable overloads turn the stack trace into
 * text and prefix it with the caller's file, line and method, found by walking the current stack.
 * JSON and I/O failures are caught, and the record is dropped without notice.
 */
package com.obbera.oneschool.base.exceptionHandler;

import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.XYError;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.utils.DESUtil;
import com.obbera.oneschool.base.utils.DateUtil;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.utils.VersionUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logger {

    /**
     * File name prefix for crash records; write appends the formatted current time to it, so one
     * file collects every record written within the same minute.
     */
    private static final String CRASH_NAME = "crash.log_";

    /**
     * the name of the statistics
     */
    private static final String STATISTICS_NAME = "log.log_";

    /**
     * the singleton instance
     */
    private static Logger instance;
    /**
     * the time format pattern
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd hh:mm";

    /**
     * max size of the log file
     */
    private static final int LOG_FILE_SIZE_LIMIT = 5; // 5MB

    /**
     * the getInstance function
     *
     * @return instance
     */
    public static Logger getInstance() {
        // The null check is repeated inside the lock so that threads racing on the first call
        // construct only one Logger, while later calls skip the lock.
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }

        return instance;
    }

    /**
     * the get function of the current call function in the log file
     *
     * @return call function
     */
    private String getFunctionName() {
        // Reports the first stack frame that is not native, not in Thread and not in Logger,
        // formatted like [main(1): MainActivity.java:42], or null if there is none.
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }

            return "[" + Thread.currentThread().getName() + "("
                    + Thread.currentThread().getId() + "): "
                    + st.getFileName() + ":" + st.getLineNumber() + "]";
        }

        return null;
    }

    /**
     * the create message function with thread and source location tags
     *
     * @param msg the base message
     * @return return message with tags
     */
    private String createMessage(String msg) {
        String functionName = getFunctionName();
        return (functionName != null ? functionName + " - " + msg + "" : msg);
    }

    /**
     * the main info log function
     *
     *
     * @param msg the msg of the info
     */
    public void info(String msg) {
        info("applog", msg);
    }

    /**
     * the main infoLong log function, splitting the message into chunks of 2048 characters
     *
     * @param tag the tag of the info
     * @param msg the msg of the info
     */
    public void infoLongMessage(String tag, String msg) {
        // A null msg throws inside the try and is only printed, so nothing is logged.
        try {
            long lenght = msg.length();
            if (lenght < 2048 || lenght == 2048) {
                Log.i(tag, msg);
            } else {
                // Sends the text in 2048-character slices; for 5000 characters this logs 2048,
                // then 2048, and the remaining 904 go in the final call.
                while (msg.length() > 2048) {
                    String logContent = msg.substring(0, 2048);
                    msg = msg.substring(2048);
                    Log.i(tag, logContent);
                }
                Log.i(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * the main info log function
     *
     * @param tag the tag of the info
     * @param msg the msg of the info
     */
    public void info(String tag, String msg) {
    }

    /**
     * the main verbose log function
     *
     * @param msg the msg of the verbose
     */
    public void verbose(String msg) {
        verbose("applog", msg);
    }

    /**
     * the main verbose log function
     *
     * @param tag the tag of the verbose
     * @param msg the msg of the verbose
     */
    public void verbose(String tag, String msg) {
    }

    public void debug(String msg) {
        debug("applog", msg);
    }

    public void debug(String tag, String msg) {
    }

    /**
     * the main error log function
     *
     * @param errorData the error of the error
     */
    public void error(ErrorData errorData) {

        // A null holder or error list logs nothing; otherwise each XYError message goes through
        // error(String) and so becomes its own crash record.
        if (errorData == null || errorData.getErrors() == null) {
            return;
        } else {
            for (XYError error : errorData.getErrors()) {
                error(error.getMesssage());

            }
        }
    }

    /**
     * the main crash log function
     *
     * @param msg the msg of the crash
     */
    public void error(String msg) {
        error("applog", msg);
    }

    /**
     * the main crash log function
     *
     * @param tag the tag of the crash
     * @param msg the msg of the crash
     */
    public void error(String tag, String msg) {
        // The tag is not used; the text goes to the crash file as is, without the caller location
        // that the Throwable overloads add.
        crash(msg);
    }

    /**
     * the main error log function
     *
     * @param e the exception of the error
     */
    public void error(Exception e) {
        error("applog", e);

    }

    /**
     * the main error log function
     *
     * @param tag the tag of the error
     * @param e   the exception of the error
     */
    public void error(String tag, Exception e) {
        // Converts the exception to stack-trace text and adds the caller location before storing
        // it as a crash record.
        String crash = ExceptionUtil.getCrashInfo(e);
        crash(this.wrapLogWithMethodLocation(crash));
    }

    /**
     * the main error log function
     *
     * @param t the throwable of the error
     */
    public void error(Throwable t) {
        error("applog", t);
    }

    /**
     * the main error log function
     *
     * @param tag the tag of the error
     * @param t   the throwable of the error
     */
    public void error(String tag, Throwable t) {
        String crash = ExceptionUtil.getCrashInfo(t);
        crash(this.wrapLogWithMethodLocation(crash));
    }

    /**
     * the main crash log function
     *
     * @param msg the msg of the crash
     */
    public void crash(String msg) {
        // A crash record has an empty action and holds the text under exception; a JSONException
        // drops the record without notice.
        try {
            JSONObject json = getLogJsonObject();
            json.put("action", "");
            json.put("exception", ExceptionUtil.escape(msg));
            this.write(json.toString() + "\n", this.CRASH_NAME);
        } catch (JSONException e) {
            //
        }
    }

    public void log(String action) {

    }

    /**
     * the stats log
     *
     * @param action   the action
     * @param duration the duration
     */
    public void log(String action, int duration) {
        try {
            JSONObject json = getLogJsonObject();
            json.put("action", action);
            // A duration of -1 is stored as an empty string and anything else as a number, e.g.
            // log("open", 350) gives "duration":350 in the statistics file.
            json.put("duration", (duration == -1 ? "" : Integer.valueOf(duration)));
            this.write(json.toString() + "\n", this.STATISTICS_NAME);
        } catch (JSONException e) {
            //
        }
    }

    /**
     * 记录服务器异常返回
     */
    public void writeServiceErrorResponseToFile(@Nullable Object content, String url) {
        // Gson's output is parsed back into a JSONObject so it nests as an object under content;
        // content that does not serialise to a JSON object makes that constructor throw, and the
        // record is dropped.
        if (content == null) {
            return;
        }
        try {
            Gson gson = new Gson();
            String s = gson.toJson(content);
            HashMap<String, Object> ret = new HashMap<>();
            ret.put("content", new JSONObject(s));
            if (!TextUtils.isEmpty(url)) {
                ret.put("url", url);
            }
            writeServiceErrorResponseToFile(ret);
        } catch (Exception ignored) {
            //
        }
    }

    public void writeServiceErrorResponseToFile(HashMap<String, Object> params) {
        if (params == null) {
            return;
        }
        checkLogDir();
        File file = new File(Define.getServiceErrorResponseFilePath());
        // Base fields go in first, so a key in params with the same name, such as time, replaces
        // the stamped value.
        JSONObject json = Logger.getLogJsonObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each record is encrypted and framed by newlines before being written, so records stay on
        // separate lines in the file.
        writeToFile(file, wrapMessageWithSpaceAndEncryption(json.toString()));
    }

    /**
     * the write function
     *
     * @param msg  the msg
     * @param name the name
     */
    private void write(String msg, String name) {
        checkLogDir();
        // The current time is passed as seconds and formatted with TIME_FORMAT, so the name
        // changes at most once a minute and records from the same minute share a file.
        File file = new File(SdcardUtils.getInstance().getLogPath() + name
                + DateUtil.timestampToStr(System.currentTimeMillis() / 1000, TIME_FORMAT));
        writeToFile(file, msg);
    }

    /**
     * All puts share one try: if one fails, the fields set before it are kept, the rest are
     * skipped, and a non-null object is still returned.
     */
    private static JSONObject getLogJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("time",
                    DateUtil.timestampToStr(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss"));
            json.put("version", VersionUtil.getAppVersionName());
            json.put("device", Settings.Secure.getString(XiaoYouApp.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            json.put("model", android.os.Build.MODEL);
            json.put("screen",
                    UIHelper.getScreenWidthPix(null) + "_" + UIHelper.getScreenHeightPix(null));
            json.put("system", Build.VERSION.SDK_INT);
            json.put("system_detail", Build.VERSION.RELEASE);

        } catch (Exception e) {
            //
        }
        return json;
    }

    /**
     * 字符串加密+换行符
     *
     * @param str 加密字符串
     */
    private String wrapMessageWithSpaceAndEncryption(String str) {
        return "\n" + DESUtil.encrypto(str) + "\n";
    }

    private void checkLogDir() {
        File dirFile = new File(SdcardUtils.getInstance().getLogPath());

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    private void writeToFile(File targetFile, String content) {
        FileWriter writer = null;
        try {
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            // The size is compared in whole megabytes after integer division, so a file is emptied
            // only once it reaches 6 MB: 5.9 MB gives 5 and is appended to, while 6 MB gives 6 and
            // is rewritten holding only this record.
            if ((targetFile.length() / 1024 / 1024) > LOG_FILE_SIZE_LIMIT) {
                writer = new FileWriter(targetFile, false); // 超过文件大小，清空重写
            } else {
                writer = new FileWriter(targetFile, true);
            }
            // An IOException loses the record silently; the finally block still closes the writer
            // if it was opened.
            writer.write(content);
        } catch (IOException e) {
            //
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    //
                }
            }
        }
    }

    private String wrapLogWithMethodLocation(String content) {
        String bracket = "(";
        int index = 0;
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTraces) {
            if (element.getClassName().equals(Logger.class.getName())) {
                break;
            }
            index++;
        }
        // The first Logger frame is this method, and stepping three frames outward skips it and
        // two error overloads: for error(e) the stack reads this method, error(tag, e), error(e),
        // then the caller, so index lands on the caller. At least three frames must follow this
        // method, or the array access throws.
        index += 3;
        // 获取当前调用日志的文件名
        String className = stackTraces[index].getFileName();
        // 获取当前调用日志的方法名称
        String methodName = stackTraces[index].getMethodName();
        // 获取当前调用日志在源码中的行号
        int lineNumber = stackTraces[index].getLineNumber();
        content = "   " + bracket + className + ":" + lineNumber + ")# " + methodName
                + "   :\n" + wrapJson(content);
        return content;
    }

    /**
     * Pretty-prints text that parses as a JSON object or array with a four-space indent between
     * banner lines; empty input gives a fixed notice, and other text or unparsable JSON comes back
     * unchanged.
     */
    public String wrapJson(String jsonStr) {
        String message;
        if (TextUtils.isEmpty(jsonStr)) return "jsonStr is empty";
        try {
            // Stack traces from the error overloads start with the exception class name, so they
            // take the final branch and are kept as is.
            if (jsonStr.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                message = jsonObject.toString(4);
                message = ">>>>>>>>>>>>>>JSONObject>>>>>>>>>>>>>>\n   " + message + "\n<<<<<<<<<<<<<JSONObject<<<<<<<<<<<<<\n";
            } else if (jsonStr.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                message = jsonArray.toString(4);
                message = ">>>>>>>>>>>>>>JSONArray>>>>>>>>>>>>>>\n   " + message + "\n<<<<<<<<<<<<<JSONArray<<<<<<<<<<<<<\n";
            } else {
                message = jsonStr;
            }
        } catch (JSONException e) {
            return jsonStr;
        }
        return message;
    }
}
