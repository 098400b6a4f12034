/*
 * Static helpers used across the app: null-tolerant comparisons and parsing, count formatting, and
 * login and first-start flags kept in AppSettings preferences. They also cover manifest meta-data
 * lookup, gzip detection for Volley responses, link spans, clipboard copy and share-topic lookup,
 * image type checks, share-platform settings and starting DownloadService. The class keeps no
 * state of its own. Methods that need a Context either take one or use the application instance
 * from XiaoYouApp.
 */
package com.obbera.oneschool.base.tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.DownloadInfo;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.net.RequestManager;
import com.obbera.oneschool.base.service.DownloadService;
import com.obbera.oneschool.base.utils.FileType;
import com.obbera.oneschool.base.utils.HasUrlClickspan;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.HasOnClickListenerClickSpan;
import com.obbera.oneschool.module.News.view.SelectorImageview;

import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class ToolUtil {

    /**
     * 分享话题链接中的话题 id，见 StringUtil.getTopicShareUrl
     */
    private static final Pattern SHARE_TOPIC_PATTERN = Pattern.compile("/topic/invite/(\\d+)");

    public static boolean isListEmpty(Collection<?> list) {
        // A null collection and an empty one are treated the same.
        return list == null || list.isEmpty();
    }

    public static boolean isStringEquals(String a, String b) {
        // Two nulls are equal; a null and any non-null string are not.
        return a == null ? b == null : a.equals(b);
    }

    public static int safeParseInt(String value) {
        try {
            // Null, empty, non-numeric and out-of-range input such as "3000000000" all throw here
            // and come back as 0, so 0 cannot be told apart from a real zero.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 计数显示，一万及以上显示为"x.x万"
     */
    public static String changeDouble(int count) {
        if (count < 10000) {
            // Negative counts are also below the threshold and are printed as they are.
            return String.valueOf(count);
        }
        // Example: 12345 / 10000.0 = 1.2345, shown as "1.2万". 99999 rounds to "10.0万". The default
        // locale decides the decimal separator.
        return String.format("%.1f万", count / 10000.0);
    }

    /**
     * 是否已登录：本地存有 access token
     */
    public static boolean isAlreadyLogin() {
        String token = AppSettings.loadStringPreferenceByKey("access_token", "null");
        // The default "null" is returned when no token is stored, so a missing key, an empty value
        // and the literal text "null" all mean logged out.
        return !TextUtils.isEmpty(token) && !"null".equals(token);
    }

    /**
     * 记录首次启动时间，只写一次
     */
    public static void setAppFirstStartTime() {
        // 0 marks the value as unset, so later calls keep the first recorded time.
        if (AppSettings.loadLongPreferenceByKey("firstStartTime", 0L) == 0L) {
            AppSettings.saveLongPreferenceByKey("firstStartTime", System.currentTimeMillis());
        }
    }

    /**
     * 读取 manifest 中的 meta-data
     */
    public static String getAppMetaData(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // Non-string meta-data such as an integer 5 comes back as "5". A missing key,
                // missing meta-data or an unknown package all give null.
                value = String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 返回数据是否为 gzip 压缩（按 gzip 魔数判断）
     */
    public static boolean isGzipByteArray(NetworkResponse response, Request<?> request) {
        byte[] data = response.data;
        // The array must be longer than 2 bytes, so an empty, null or exactly two-byte body is
        // reported as not gzip.
        return data != null && data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
    }

    public static void clearVolleyCache() {
        // Clears the cache of the queue held by RequestManager; queued requests are not cancelled
        // here.
        RequestManager.getRequestQueue().getCache().clear();
    }

    public static void reportError(Exception e) {
        Logger.getInstance().error(e);
    }

    /**
     * 话题相关的通知类型
     */
    public static boolean isTopicAffairs(String type) {
        // Comparing from the literal side makes a null type return false.
        return "topic_apply".equals(type) || "topic_apply_confirm".equals(type)
                || "topic_kickout".equals(type) || "topic_apply_reject".equals(type);
    }

    /**
     * 把文本中的链接设为可点击（或交给 listener 处理）
     */
    public static void checkAndSetUrl(String text, SpannableStringBuilder builder, Context context,
                                      boolean isClickAble, View.OnClickListener onClickListener) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The color comes from the application resources, not from the context argument.
        int urlColor = XiaoYouApp.getInstance().getResources().getColor(R.color.ciyuan_blue);
        // Match offsets are positions in text, so builder must hold text starting at index 0 for
        // the spans to land on the links.
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            builder.setSpan(new ForegroundColorSpan(urlColor), m.start(), m.end(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (isClickAble) {
                // In clickable mode every link shares the one listener and the URL itself is not
                // passed on.
                builder.setSpan(new HasOnClickListenerClickSpan(onClickListener), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Otherwise each link gets a span that carries its own matched URL.
                builder.setSpan(new HasUrlClickspan(m.group(), context), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 长按复制文本
     */
    public static void setTextViewLongClickCopyText(final TextView textView) {
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the text as shown at the time of the long press, and consumes the long
                // press by returning true.
                copyToClipboard(textView.getText().toString());
                UIHelper.ToastGoodMessage(R.string.toast_copy_success);
                return true;
            }
        });
    }

    /**
     * 文本是否超出 maxLines 行（被省略）
     */
    public static boolean isEllipsized(TextView textView, int maxLines) {
        Layout layout = textView.getLayout();
        // Before the first layout pass there is no Layout, so this reports false until the view
        // has been measured.
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        // Example: 3 laid-out lines with maxLines 2 is true at once. With 2 lines it is true only
        // if line index 1 was cut with an ellipsis.
        return lines > maxLines || (lines > 0 && layout.getEllipsisCount(Math.min(lines, maxLines) - 1) > 0);
    }

    /**
     * 等比缩放 width*height 使其正好放进 maxWidth*maxHeight
     */
    public static int[] scaleInSize(int width, int height, int maxWidth, int maxHeight) {
        // The smaller ratio wins, so both sides fit. Example: 400×200 into 100×100 gives scale
        // min(0.25, 0.5) = 0.25, so the result is 100×50.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // Truncation to int can leave the result one pixel smaller than the bound.
        return new int[]{(int) (width * scale), (int) (height * scale)};
    }

    public static void showGifDrawableIfGif(boolean isGif, ImageView imageView) {
        UIHelper.showDrawableForSelectorImageview(isGif, imageView, SelectorImageview.GIF_SHAPE_TEXT_DRAWABLE, 1004);
    }

    public static void showGifDrawableIfGif(String path, ImageView imageView) {
        // Gif detection here goes by the path through StringUtil.isGif.
        showGifDrawableIfGif(StringUtil.isGif(path), imageView);
    }

    public static boolean isWebp(String path) {
        // Detection goes through FileType on the path, not through the file name extension.
        return "webp".equals(FileType.getFileType(path));
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) XiaoYouApp.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The application context is used, so this works without an Activity; the clip has no
        // label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 剪贴板中若有分享的话题链接，返回其话题 id，否则返回空串
     */
    public static String isClipboardHasShareTopicTextRetureTopicId(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first clip item is read, and a missing clip, no items or non-text content all
        // return "".
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        Matcher m = SHARE_TOPIC_PATTERN.matcher(clip.getItemAt(0).getText());
        // The pattern may match anywhere in the text. Example: text containing "/topic/invite/42"
        // returns "42"; without a match the result is "".
        return m.find() ? m.group(1) : "";
    }

    /**
     * 新浪微博分享平台的配置
     */
    public static HashMap<String, Object> getSinaShareParams() {
        // A new map is built on every call, and all values are strings, including the flags.
        HashMap<String, Object> params = new HashMap<>();
        params.put("Id", "1");
        params.put("SortId", "1");
        params.put("AppKey", "YOUR_WEIBO_APP_KEY");
        params.put("AppSecret", "YOUR_WEIBO_APP_SECRET");
        params.put("RedirectUrl", "http://www.app.example");
        params.put("ShareByAppClient", "true");
        params.put("Enable", "true");
        return params;
    }

    public static boolean isApkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        // Only the URL path is checked, case-insensitively, so a query string is ignored. Example:
        // a path ending in "app.APK" matches, while ".apk" appearing only in the query does not.
        return path != null && path.toLowerCase().endsWith(".apk");
    }

    /**
     * 百度网盘的安装包链接
     */
    public static boolean isBaiduShareApkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // Both tests must pass: the host must end with "baidu.com" and the path must end in .apk.
        return host != null && host.endsWith("baidu.com") && isApkUrl(url);
    }

    /**
     * 交给 DownloadService 下载；name 为空时只传链接。
     * 调用方都传 false 的 flag 没有对应的行为。
     */
    public static void downloadFile(Context context, String url, String name, boolean flag) {
        Intent intent = new Intent(context, DownloadService.class);
        // Exactly one extra is sent: a bare URL under "downloadUrl", or a DownloadInfo with the
        // name under "downloadInfo".
        if (TextUtils.isEmpty(name)) {
            intent.putExtra("downloadUrl", url);
        } else {
            intent.putExtra("downloadInfo", new DownloadInfo(url, name));
        }
        context.startService(intent);
    }
}
