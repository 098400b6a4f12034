package com.obbera.oneschool.module.IM.callback;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.StringUtil;

public class ResourceItemClickListener implements View.OnClickListener {

    private Context context;
    private String url;
    public ResourceItemClickListener(Context context, String url){
        this.context = context;
        this.url = url;
    }

    private Context getContext() {
        return context;
    }

    @Override
    public void onClick(View v) {
        // A null or empty url, or a null context, ends the click with no action.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (context == null) {
            return;
        }

        if (url.startsWith("erciyuan://?")) {
            StringUtil.operationWebviewXiaoyouUrl(getContext(), url); // 小优方向地址处理
        } else {
            if (url.endsWith(".apk")) {
                // apk文件下载
                ToolUtil.downloadFile(getContext(), url, "", false);
            } else if (url.equals("erciyuan://load_finish")) {
                // 加载完成标记，不做处理
            } else {
                // 普通普通直接跳转加载
                ActivityLauncher.startToSimpleWebviewActivity(getContext(), url, false, false);
            }
        }

    }
}
