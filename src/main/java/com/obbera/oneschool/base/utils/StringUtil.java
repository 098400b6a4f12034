/*
 * Static helpers for strings, paths, hex, URLs, styled text and in-app links, all stateless apart
 * from a constant hex table. Text and span builders return new strings or SpannableStringBuilder
 * objects, or add spans to a builder the caller owns. Link handling runs in two steps: URLRequest
 * turns an 'a=1&b=2' query into a map, and operationWebviewXiaoyouUrl reads its 'action' entry to
 * pick a screen through ActivityLauncher. operatePromtion and operationWebviewXiaoyouUrl call each
 * other for promotion links. Measuring helpers depend on a TextView's paint, so their results
 * change with font size and typeface.
 */
package com.obbera.oneschool.base.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obbera.oneschool.R;
import com.obbera.oneschool.ads.bean.AdPromotion;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.view.AtPeopleNameClickSpan;
import com.obbera.oneschool.base.view.HasOnClickListenerClickSpan;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.util.EncodingUtils;

public class StringUtil {
    /**
     * Uppercase hex digits indexed by a nibble value 0 to 15, used by toString(byte[], int, int).
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /*
     * 字符串是否存在于数组中
     */
    public static boolean isInArray(String array[], String string) {
        // Compares with equals on each element, so any null element throws; an empty array gives
        // false.
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(string))
                return true;
        }
        return false;
    }

    /*
     * 字符串开始是否存在于数组中
     */
    public static boolean isStartInArray(String array[], String string) {
        if (string == null || array == null) {
            return false;
        }
        // Prefix test. An empty-string element matches any non-null input.
        for (int i = 0; i < array.length; i++) {
            if (string.startsWith(array[i])) {
                return true;
            }
        }
        return false;
    }

    /*
     * 字符串分割
     */
    public static String[] splitString(String string, String delimStr) {
        StringTokenizer st;
        if (string != null) {
            // StringTokenizer treats each character of delimStr as a delimiter and skips empty
            // tokens, so "a,,b" with "," gives ["a", "b"].
            st = new StringTokenizer(string, delimStr);
            int n = st.countTokens();
            if (n > 0) {
                String[] array = new String[n];
                n = 0;
                while (st.hasMoreTokens()) {
                    array[n] = st.nextToken();
                    n++;
                }
                return array;
            }
        }
        // Null input, or input made only of delimiters, gives null rather than an empty array.
        return null;
    }


    /*
     * 字符串合并
     */
    public static String mergeString(String[] array, String separator) {
        StringBuilder builder = new StringBuilder();
        // Fills a new builder through the overload below; a null or empty array gives "".
        mergeString(array, separator, builder);
        return builder.toString();
    }

    public static void mergeString(String array[], String separator,
                                   StringBuilder builder) {
        if (array == null || array.length == 0)
            return;

        for (int i = 0; i < array.length; i++) {
            // The separator goes only between elements, so ["a", "b"] with "-" gives "a-b".
            if (i != 0)
                builder.append(separator);
            builder.append(array[i]);
        }
    }

    /**
     * 转换扩展字符为小写
     */
    public static String lowerCaseExtension(String string) {
        // "Photo.JPG" splits into "Photo" and "jpg", giving "Photo.jpg"; with no dot the extension
        // is "", giving "name.".
        String name = stringByDeletingPathExtension(string);
        String ext = pathExtension(string).toLowerCase(Locale.US);
        return name + "." + ext;
    }

    /**
     * 获取文件名
     */
    public static String stringByDeletingPathExtension(String string) {
        // Cuts at the last dot anywhere in the string, so "a.tar.gz" becomes "a.tar".
        int index = string.lastIndexOf(".");
        if (index != -1) {
            string = string.substring(0, index);
        }
        return string;
    }

    /**
     * 获取扩展名
     */
    public static String pathExtension(String string) {
        int index = string.lastIndexOf('.');
        int length = string.length();
        // A trailing dot counts as no extension, so "file." gives "".
        if (index == -1 || index == length - 1) {
            return "";
        } else {
            return string.substring(index + 1, length);
        }
    }

    /**
     * 获取路径最后一个部分 中/文件名
     */
    public static String getNamePart(String string) {
        int index = getPathLastIndex(string);
        int length = string.length();
        if (index == -1)
            return string;
        // A trailing separator is ignored and the segment before it is returned: "a/b/" searches
        // again from index 2, finds '/' at 1 and returns "b".
        if (index == length - 1) {
            index = getPathLastIndex(string, index - 1);

            // No earlier separator: "b/" returns "b", and a lone "/" (length 1) is returned
            // unchanged.
            if (index == -1) {
                if (length == 1)
                    return string;

                return string.substring(0, length - 1);
            }

            return string.substring(index + 1, length - 1);
        }

        return string.substring(index + 1);
    }

    /**
     * 获取路径最后一个分隔符的位置
     */
    public static int getPathLastIndex(String string) {
        // '/' wins; backslash is searched only when the string has no '/', so in mixed paths the
        // last '/' is used even if a backslash comes later.
        int index = string.lastIndexOf('/');
        if (index == -1)
            index = string.lastIndexOf('\\');
        return index;
    }

    /**
     * 获取路径最后一个分隔符的位置
     */
    public static int getPathLastIndex(String string, int end) {
        // Same rule as the one-argument form, but searches backward from end inclusive.
        int index = string.lastIndexOf('/', end);
        if (index == -1)
            index = string.lastIndexOf('\\', end);
        return index;
    }

    /**
     * 获取去除路径最后一个部分的名字 中/文件名
     */
    public static String getNameDelLastPath(String string) {
        int index = getPathLastIndex(string);
        if (index == -1)
            return string;

        // Keeps everything before the last separator, so "a/b/c" gives "a/b".
        return string.substring(0, index);
    }

    /**
     * byte 数组转为 string
     */
    public final static String toString(byte[] bb) {
        return toString(bb, 0, bb.length);
    }

    /**
     * byte 数组转为 string
     */
    public final static String toString(byte[] bb, int offset, int count) {
        // Two hex characters per byte, so the result is always 2 * count characters.
        char[] c = new char[count * 2];
        for (int i = 0, k = 0; i < count; i++) {
            byte b = bb[i + offset];
            // The byte is widened to a sign-extended int before the shift; masking with 0xf keeps
            // only the high nibble, so (byte) 0xA5 gives 'A' and then '5'.
            c[k++] = HEX_DIGITS[b >>> 4 & 0xf];
            c[k++] = HEX_DIGITS[b & 0xf];
        }
        return new String(c);
    }


    /**
     * 过滤特殊字符串
     */
    public static String removeInvalidChar(String str) {
        String regEx = "[`~!@#$%^&*()+=|{}':;\uff07,\\[\\].<>/?\uff5e\uff01\uff20\uff03\uffe5\uff05\u2026\u2026\uff06\uff0a\uff08\uff09\u2014\u2014\uff0b\uff5c\uff5b\uff5d\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Every character in the class is deleted, not replaced, and surrounding whitespace is
        // trimmed afterwards.
        return m.replaceAll("").trim();
    }

    /**
     * 生成随机数
     */
    public static String createRandomKey(int length) {
        char[] char_list = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};

        // Each position independently draws one of the ten digits, so the key is digits only and
        // leading zeros are allowed; length 0 gives "".
        Random rand = new SecureRandom();
        StringBuffer randomKey = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int pos = Math.abs(rand.nextInt()) % char_list.length;
            randomKey.append((char_list[pos]));
        }

        return randomKey.toString();
    }

    public static String replaceEmptyChar(@NonNull String replaceStr, String replaceTarget) {
        // "\\s*" also matches the empty string between characters, so this is used with an empty
        // target to drop all whitespace: " a b " gives "ab".
        return replaceInvalidChar(replaceStr, "\\s*", replaceTarget);
    }

    public static String replaceInvalidChar(@NonNull String replaceStr, @NonNull String regEx, String replaceTarget) {
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(replaceStr);
        // regEx is compiled on every call; the result is trimmed after replacement, so leading or
        // trailing replacement text that is whitespace is removed too.
        return m.replaceAll(replaceTarget).trim();
    }

    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        // Only direct children are listed; subdirectories are sized through FileUtil.getFileSize,
        // plain files by length().
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + FileUtil.getFileSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        // Integer division to kilobytes truncates, so 2047 bytes gives 1.
        return size / 1024;
    }


    /**
     * 去除换行字符串中的 去除第一排的第一列为空字符串 的空格
     */
    public static String removeEmptyCharString(String str) {
        // Trims first, then removes only the first remaining space: " a b c" gives "ab c".
        return str.trim().replaceFirst(" ", "");
    }


    /**
     * Spans are placed at offsets found in text, so builder must hold the same characters at the
     * same positions as text. Any exception is swallowed and leaves the spans set so far.
     */
    public static void createAtPeopleSpan(final String text, SpannableStringBuilder builder, Context context, boolean isClickAble, View.OnClickListener onClickListener) {
        try {
            int atColor = XiaoYouApp.getInstance().getResources()
                    .getColor(R.color.ciyuan_blue);

            // An '@' followed by a run of letters from several script ranges, ASCII letters,
            // digits and the listed punctuation; the mention ends at the first character outside
            // the class, such as a space.
            String regex = "@[\\u4e00-\\u9fa5\\u0800-\\u4e00\\uac00-\\ud7ffa-zA-Z0-9！!;<>\\(\\)_-]+";
            // 按指定模式在字符串查找
            Pattern pattern = Pattern.compile(regex);
            // 现在创建 matcher 对象
            Matcher m = pattern.matcher(text);
            while (m.find()) {
                final String identify = text.substring(
                        m.start(), m.end());
                builder.setSpan(new ForegroundColorSpan(atColor),
                        m.start(), m.end(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // A clickable mention runs the caller's listener; otherwise AtPeopleNameClickSpan
                // gets the matched text, including the '@'.
                if (isClickAble) {
                    builder.setSpan(new HasOnClickListenerClickSpan(onClickListener), m.start(),
                            m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.setSpan(new AtPeopleNameClickSpan(identify, context),
                            m.start(), m.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取TextView 中可以容纳的字符数量
     *
     * @param width 文本框的宽度
     */
    public static int getTextViewMaxTextCountByWidth(TextView textView, float width) {
        // Measures a two-character sample and halves it for a per-character width: width 300 with
        // a 40 px sample gives 300 / 20 = 15 characters.
        return (int) Math.floor(width / (getTextViewLength(textView, "测试") / 2));
    }

    //获取TextView的字符长度
    public static float getTextViewLength(TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        return paint.measureText(text);
    }

    /**
     * 通过 限定的 TextView 的字符串长度,和宽度,获取到 TextView 最多可以容纳多少个限定好的字符
     */
    public static int getTextViewMaxTextCountByWidth(TextView textView, String char_str, float width) {
        float length = char_str.length();
        // Average width per character of char_str; an empty char_str divides by zero and yields an
        // Infinity or NaN result before the int cast.
        return (int) Math.floor(width / (getTextViewLength(textView, char_str) / length));
    }


    /**
     * textview 的高度
     *
     * @param charSequence 字符串
     * @param padding      内部的 距离 左右和底部 不包括顶部
     * @param textSizeSp   字符串字体大小 单位sp
     */
    public static int getTextviewHeight(Context context, CharSequence charSequence, int textSizeSp, int viewWidth, int padding) {
        // A throwaway TextView gets the same text, size and padding so the measured height matches
        // the wrapped layout; the top padding is fixed at 0.
        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, padding, padding);
        textView.setText(charSequence, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // AT_MOST lets the text wrap within viewWidth, and UNSPECIFIED leaves the height free to
        // grow to fit every line.
        int width = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST);
        int height = View.MeasureSpec.makeMeasureSpec(0, View
                .MeasureSpec.UNSPECIFIED);
        textView.measure(width, height);
        return textView.getMeasuredHeight();
    }

    /**
     * 将url的？之后的参数截取出来
     */
    public static String TruncateUrlPage(String url) {
        // The whole URL is lowercased first, so returned parameter names and values are lowercase
        // too.
        String strPage = url.trim().toLowerCase();
        String str = null;
        // Returns only the text between the first '?' and any second '?': "A?X=1" gives "x=1", and
        // a URL without '?' gives null.
        String[] arrSplit = strPage.split("[?]");
        if (strPage.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    str = arrSplit[1];
                }
            }
        }
        return str;
    }

    /**
     * 获取URL中的所有参数
     */
    public static Map<String, String> URLRequest(String strURL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String[] arrSplit = null;
        if (strURL == null)
            return mapRequest;

        // Values are not URL-decoded here; callers decode the ones they need.
        arrSplit = strURL.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            // Only the first two pieces are kept: "k=v=w" maps k to "v", and "=c" maps the empty
            // key to "c".
            arrSplitEqual = strSplit.split("[=]"); // 解析出键值
            if (arrSplitEqual.length > 1) { // 正确解析
                // A repeated key keeps its last value.
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                // A bare key such as "b" maps to ""; empty pieces from "&&" are skipped.
                if (!arrSplitEqual[0].isEmpty())
                    mapRequest.put(arrSplitEqual[0], "");
            }
        }
        return mapRequest;
    }


    /**
     * 查找字符串中的url
     */
    public static ArrayList<String> findUrl(String sHtml) {
        ArrayList<String> list = new ArrayList<String>();
        // The last character must not be '.', ',', ';', ':' or '!', so a URL that ends a sentence
        // leaves out the trailing punctuation.
        String regular = "(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

        Pattern p = Pattern.compile(regular);

        Matcher m = p.matcher(sHtml);
        // Matches do not overlap and are listed in order of appearance; each one is also logged.
        while (m.find()) {
            String msg = m.group();
            list.add(msg);
            Log.i("findUrl", msg);
        }
        return list;
    }

    public static boolean hasIlleglalString(String s) {
        // True when any of '@', '#', space, '/', '*' or '-' appears anywhere in s.
        if (s.contains("@") || s.contains("#") || s.contains(" ") || s.contains("/") || s.contains("*") || s.contains("-")) {
            return true;
        }
        return false;
    }


    /**
     * 去除置顶标签
     */
    public static String removeStickMarkText(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // The check is on the prefix, but replace removes every occurrence of the marker once the
        // prefix matches.
        if (text.startsWith("^**置顶**^")) {
            return text.replace("^**置顶**^", "");
        } else {
            return text;
        }
    }



    /**
     * Returns false only when the link has no 'action'; every other path returns true. Branches
     * that need a parameter return early when it is missing.
     */
    public static boolean operationWebviewXiaoyouUrl(Context mContext, String url) {
        // erciyuan://?action=view_topic&tid=ffff2424242 or obbera://?action=...
        String actionString = url.substring(url.indexOf("?") + 1);
        // Without a '?', indexOf gives -1, so the whole url is parsed as the query.
        Map<String, String> params = URLRequest(actionString);
        String action = params.get("action");
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (action.equals("view_topic")) {
            if (!params.containsKey("tid")) {
                return true;
            }
        } else if (action.equals("compose_status")) {
            if (!params.containsKey("tid")) {
                return true;
            }
        } else if (action.equals("view_status")) {
            if (!params.containsKey("pid")) {
                return true;
            } else {
                // tid is optional and stays 0 if it is absent or not a number, while a non-numeric
                // pid means no screen is opened.
                long storyTid = 0;
                if (params.containsKey("tid")) {
                    String mStoryTid = params.get("tid");
                    try {
                        storyTid = Long.valueOf(mStoryTid);
                    } catch (Exception e) {
                    }
                }
                try {
                    TopicAndNewsPrivacyUtil.delayStartNewsActivity(mContext, Long.valueOf(params.get("pid")), storyTid);
                } catch (NumberFormatException e) {
                }
            }
        } else if (action.equals("view_profile")) {
            if (!params.containsKey("uid")) {
                return true;
            }
        } else if (action.equals("show_promotion")) {
            // The JSON is cut from the raw url, from the first '{' to the last '}', so '&' or '='
            // inside it are not split by URLRequest.
            int startIndex = url.indexOf("{");
            int lastIndex = url.lastIndexOf("}");
            if (startIndex == -1 || lastIndex == -1 || (startIndex == lastIndex)) {
                return true;
            }
            try {
                // The brace range is URL-decoded before Gson reads it as an AdPromotion, and the
                // result goes to operatePromtion; decode or parse errors are printed and ignored.
                String jsonStr = URLDecoder.decode(url.substring(startIndex, lastIndex + 1), "utf-8");
                AdPromotion adPromotion = new Gson().fromJson(jsonStr, AdPromotion.class);
                operatePromtion(mContext, adPromotion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals("view_hot_topic_list") || action.equals("view_hot_user_list")
                || action.equals("view_hot_photo_comment_list") || action.equals("view_rank_user_list")) {
        } else if (action.equals("edit_user_profile")) {
            // Loads the logged-in user asynchronously, so the edit screen opens later from the
            // callback; a null user opens nothing and a failed load shows a toast.
            UserManager.getInstance().getLoginUserAsync(new UserManager.UserCallback() {
                @Override
                public void onResponse(XYUser user) {
                    if (user == null) {
                        return;
                    }
                    ActivityLauncher.startToUserEditActivity(mContext, user, false);
                }

                @Override
                public void onErrorResponse(ErrorData data) {
                    UIHelper.ToastBadMessage(R.string.toast_fetch_user_failed);
                }
            });
        } else if (action.equals("invite_friend") ||
                action.equals("view_special_subject_list")) {
        } else if (action.equals("view_special_subject")) {
            if (!params.containsKey("sid")) {
                return true;
            }
        } else if (action.equals("view_rec_topic_list")) {
        } else if (action.equals("open_tab")) {
            if (!params.containsKey("url")) {
                return true;
            }
            try {
                // The target address travels encoded inside the query and is decoded before it is
                // opened in the simple web view.
                ActivityLauncher.startToSimpleWebviewActivity(mContext, URLDecoder.decode(params.get("url"), "utf-8"), true, false);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (action.equals("view_category_topic")) {
            if (!params.containsKey("category_name")) {
                return true;
            }
        } else if (action.equals("view_topic_category")) {
        } else if (action.equals("view_column")) {
            // Both column_id and name are required; name is decoded before display.
            if (params.containsKey("column_id")
                    && params.containsKey("name")) {
                try {
                    ActivityLauncher.startToColumnActivity(mContext,
                            URLDecoder.decode(params.get("name"), "utf-8"),
                            params.get("column_id"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                return true;
            }
        } else if (action.equals("view_group_chat_detail")) {
            if (!params.containsKey("group_id")) {
                return true;
            }
        } else if (action.equals("view_topic_column")) {
            if (!params.containsKey("column_id")) {
                return true;
            }

            if (!params.containsKey("name")) {
                return true;
            }
        } else if (action.equals("view_pizus_live_video")) {
            return true;
        } else if (action.equals("2")) {
            if (!params.containsKey("pid")) {
                return true;
            } else {

                try {
                    // pid is trimmed before parsing, so surrounding spaces are accepted; a parse
                    // failure opens nothing.
                    ActivityLauncher.startToNewsDetailActivity(mContext, Long.parseLong(params.get("pid").trim()), false);
                } catch (NumberFormatException e) {
                }
            }
        }else if (action.equals("view_live")) {
            if (!params.containsKey("uid")){
                return true;
            }
        }
        return true;
    }

    public static void operatePromtion(Context mContext, @Nullable AdPromotion adPromotion) {
        if (adPromotion == null) {
            return;
        }
        try {
            String url = adPromotion.getUrl();
            // Only links with this exact prefix are handled in the app; any other url opens in the
            // simple web view.
            if (url.startsWith("erciyuan://?")) {
                String actionString = url.substring(12, url.length());
                Map<String, String> params = URLRequest(actionString);
                // Action "2" opens the news detail directly; other actions pass the full url back
                // to operationWebviewXiaoyouUrl. A missing action or pid, or a non-numeric pid,
                // ends in the catch below.
                if (params.get("action").equals("2")) {
                    ActivityLauncher.startToNewsDetailActivity(mContext, Long.parseLong(params
                            .get("pid").trim()), false);

                } else {
                    operationWebviewXiaoyouUrl(mContext, url);
                }
            } else {
                ActivityLauncher.startToSimpleWebviewActivity(mContext, adPromotion.getUrl()
                        , true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断字符串是否是一个英文字母
     */
    public static boolean isLetter(String str) {
        // matches() needs the whole input to be a single ASCII letter, so "ab" and "" both give
        // false.
        String regex = "[a-zA-Z]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断字符串是否是一个数字
     */
    public static boolean isNumber(String str) {
        // Same single-character rule: "7" is true, "12" is false.
        String regex = "[0-9]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }


    public static String getTopicShareUrl(XYTopic topic) {
        return "http://www.app.example/topic/invite/" + topic.getId();
    }

    /**
     * 关键字高亮变色显示
     *
     * @param target  需要高亮的关键字
     * @param color   高亮颜色
     * @param content 需要处理的文本
     */
    public static SpannableStringBuilder highLightKeyWord(String target, int color, String content) {
        SpannableStringBuilder style;
        // Empty content gives an empty builder; a missing or absent target returns the content
        // with no spans.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(target) || !content.contains(target)) {
            if (TextUtils.isEmpty(content)) {
                style = new SpannableStringBuilder("");
            } else {
                style = new SpannableStringBuilder(content);
            }
        } else {
            style = new SpannableStringBuilder(content);
            int start = content.indexOf(target);
            if (start >= 0) {
                int len = content.length();
                // Searching resumes after the end of each hit, so hits never overlap: "aaa" with
                // target "aa" highlights only indexes 0 to 2.
                while (start < len && start >= 0) {
                    style.setSpan(new ForegroundColorSpan(color), start, start + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new StyleSpan(Typeface.NORMAL), start, start + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = content.indexOf(target, start + target.length());
                }
            }
        }
        return style;
    }

    /**
     * 关键字高亮变色显示
     *
     * @param target  需要高亮的关键字
     * @param normal  普通的颜色
     * @param color   高亮颜色
     * @param content 需要处理的文本
     */
    public static SpannableStringBuilder highLightKeyWord(String target, int normal, int color, String content) {
        SpannableStringBuilder style;
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(target) || !content.contains(target)) {
            if (TextUtils.isEmpty(content)) {
                style = new SpannableStringBuilder("");
            } else {
                style = new SpannableStringBuilder(content);
                // With no keyword hit, the whole text still gets the normal color.
                style.setSpan(new ForegroundColorSpan(normal), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else {
            style = new SpannableStringBuilder(content);
            // The base color is set before the highlight spans, so the highlight spans are added
            // after it over the same characters.
            style.setSpan(new ForegroundColorSpan(normal), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start = content.indexOf(target);
            if (start >= 0) {
                int len = content.length();
                while (start < len && start >= 0) {
                    style.setSpan(new ForegroundColorSpan(color), start, start + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new StyleSpan(Typeface.NORMAL), start, start + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = content.indexOf(target, start + target.length());
                }
            }
        }

        return style;
    }

    public static SpannableStringBuilder getSearchResultSpannableStringBuilder(Context context, String text, int index) {
        SpannableStringBuilder timeStyle = new SpannableStringBuilder(text);
        try {
            // Colors from index to the end of text; an index outside the text throws, which is
            // swallowed, leaving the text uncolored.
            timeStyle.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ciyuan_blue)), index,
                    text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {

        }

        return timeStyle;
    }

    public static String getResourceString(int id) {
        // Ids of 0 or below give "" without a resource lookup.
        return id > 0 ? XiaoYouApp.getAppContext().getResources().getString(id) : "";
    }

    public static String getResourceStringAndFormat(Context context, int id, Object... args) {
        if (context == null) {
            return "";
        }
        try {
            // Uses the device locale for numbers; only a conversion mismatch is caught and logged,
            // so other format errors still propagate.
            return id > 0 ? String.format(Locale.getDefault(), context.getResources().getString(id), args) : "";
        } catch (IllegalFormatConversionException e) {
            Logger.getInstance().error(e);
            return "";
        }
    }

    /**
     * 将全角字符替换成半角字符串
     */
    public static String toDBC(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space U+3000 maps to an ASCII space.
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uff00' && c[i] < '\uff5f') {
                // Full-width forms U+FF01 to U+FF5E shift down by 65248 (0xFEE0) to ASCII 0x21 to
                // 0x7E: U+FF21 minus 0xFEE0 is 0x41, 'A'.
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public static String getBaiDuMapUriApiAddress(String addressX, String addressY, @NonNull String name) {
        //http://api.map.baidu.com/marker?location=116.404,39.915&title=我的位置&content=百度奎科大厦&output=html&src=webapp.baidu.openAPIdemo
        String format = "http://api.map.baidu.com/marker?location=%s,%s&title=%s&content=%s&output=html&src=ExampleApp";
        // The marker title is cut to 10 characters plus "..." for longer names, while the content
        // slot always gets the full name.
        String markName = name.length() > 10 ? name.substring(0, 10) + "..." : name;
        return format(format, addressX, addressY, markName, name);
    }

    public static String format(String s, Object... args) {
        // An empty pattern short-circuits to "", and String.format is never reached.
        if (TextUtils.isEmpty(s)) {
            return "";
        } else {
            return String.format(Locale.getDefault(), s, args);
        }
    }

    public static boolean isGif(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            //先判断后缀
            if (!filePath.endsWith(".gif")) {
                return false;
            }
            //判断文件类型
            if (!"gif".equals(FileType.getFileType(filePath.startsWith("file://") ? filePath.replaceFirst("file://", "") : filePath))) {
                return false;
            }
            return true;
        }
    }


    public static boolean noEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Instance method; it reads available() bytes with one read call, decodes them as UTF-8, and
     * returns "" when any step throws.
     */
    public String Read(String file) {
        String res = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    public static String uncompressGzipToString(byte[] gzipBytes) {
        if (gzipBytes == null || gzipBytes.length == 0) {
            return null;
        }

        // The data is copied in 256-byte chunks until read returns -1.
        byte[] buffer = new byte[256];
        int n;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(gzipBytes);

        try {
            GZIPInputStream gzipIn = new GZIPInputStream(in);

            // If an IOException occurs, the bytes copied so far are still returned.
            while ((n = gzipIn.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decodes with the platform default charset.
        return out.toString();
    }

    public static String getTopicAndTimeString(@Nullable XYTopic topic, long mills) {
        String timeString = DateUtil.timestampToStr(mills, "MM月dd日");
        // A null topic or title leaves the left side empty, so the result starts with " | " before
        // the month-day text.
        return String.format("%1$s | %2$s", topic != null && topic.getTitle() != null ? topic.getTitle() : "", timeString);
    }
}
