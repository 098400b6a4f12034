/*
 * Callback base for requests that deliver a raw Response.Listener result, such as
 * CustomJsonObjectRequest. Every error is shown as a toast and logged. The list constructor
 * registers the instance once, and cancel only acts after setRequest.
 */
package com.obbera.oneschool.base.interfaces;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.net.GsonRequest;
import com.obbera.oneschool.base.utils.UIHelper;

import java.util.List;

public abstract class BaseResponseJsonCallBack<T> implements Response.Listener<T>, GsonRequest.LZErrorListener {

	private Request request;

	public BaseResponseJsonCallBack() {
	}

	public BaseResponseJsonCallBack(List<BaseResponseJsonCallBack> list) {
		if (list != null && list.contains(this) == false) {
			list.add(this);
		}
	}

	public void onStart() {
	}

	/**
	 * 如果在网络请求的这段时间，有反应 抛异常了，则会进入这个方法，返回一个错误信息data
	 */
	@Override
	public void onErrorResponse(ErrorData data) {
		UIHelper.ToastBadMessage(data.getErrorMsg());
		Logger.getInstance().error(data);
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public void cancel() {
		if (this.request != null) {
			this.request.cancel();
			// The request field is kept after cancelling, so each later call cancels it again and
			// runs onCancel again.
			onCancel();
		}
	}

	// 当调用cancel的时候，往往是在生命周期里调用的，而基类中有空方法，留以业务层级的 重写
	public void onCancel() {
	}
}
