/*
 * Receives the WeChat SDK's result callbacks and passes them on to the app. A login authorization
 * result is sent as an app-only broadcast with action "wechat_login_code" and extras "code" and
 * "errCode". A successful share requests the "share" mission through TopicManager. The activity
 * finishes after every response.
 */
package com.obbera.oneschool.module.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.module.News.manager.TopicManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    // IWXAPI 是第三方app和微信通信的openApi接口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same id is used to create the API object and to register the app.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        Intent intent = getIntent();
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets later results through this method, so the intent must be handled
        // here as well as in onCreate.
        wxApi.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {

    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("aaa","arg0");
        if (baseResp instanceof SendAuth.Resp) {  //判断是否对授权操作的回应
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            String code = resp.code;    //获取code, 用于请求token 和 用户信息
            int errCode = resp.errCode; //获取操作结果 用户是否同意授权
            Intent in = new Intent();
            in.setAction("wechat_login_code");
            // Setting the package limits delivery of the broadcast to receivers in this app.
            in.setPackage(XiaoYouApp.getInstance().getPackageName());
            in.putExtra("code", code);
            // The error code is sent even when the user refused, so the receiver decides from
            // errCode whether the code is usable.
            in.putExtra("errCode", errCode);
            XiaoYouApp.getInstance().sendBroadcast(in);
        } else if (baseResp instanceof SendMessageToWX.Resp) {  //判断是否对分享操作的回应
            int errCode = baseResp.errCode; //获取操作结果 用户是否同意分享
            // Only ERR_OK counts as a completed share; cancelled or failed shares do nothing.
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                //进行分享成功后的操作 完成任务
                TopicManager.getInstance().requestMission("share");//分享任务完成
            }
        }
        // Finishing here closes the activity for every response type, including ones that match
        // neither branch.
        finish();
    }
}
