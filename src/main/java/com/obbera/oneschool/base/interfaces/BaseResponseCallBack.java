/*
 * Base callback for GsonRequest calls. It receives success and error results, shows and logs
 * errors, and keeps the request it serves so that request can be cancelled. Subclasses supply
 * onResponse, and cancel only acts after setRequest has stored a request.
 */
package com.obbera.oneschool.base.interfaces;

import com.android.volley.Request;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.net.GsonRequest;
import com.obbera.oneschool.base.utils.UIHelper;

import java.util.List;

public abstract class BaseResponseCallBack<T> implements GsonRequest.LZErrorListener, GsonRequest.LZSuccessListener<T> {

	private Request request;

	public BaseResponseCallBack() {
	}

	/**
	 * Registers this callback in the given list once, so a caller can cancel every callback in the
	 * list later; a null list is ignored.
	 */
	public BaseResponseCallBack(List<BaseResponseCallBack> list) {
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
		// When getErrorCode(0) returns 20201, the toast is skipped, but the error is still logged
		// below.
		if (data.getErrorCode(0) != 20201) {
			UIHelper.ToastBadMessage(data.getErrorMsg());
		}
		Logger.getInstance().error(data);
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public void cancel() {
		if (this.request != null) {
			this.request.cancel();
			if (this.request instanceof GsonRequest) {
				GsonRequest gsonRequest = (GsonRequest) this.request;
				gsonRequest.setListener(null);
				gsonRequest.setErrorListener(null);
			}
			// Clearing the field turns repeat calls into no-ops, so onCancel runs once for each
			// stored request.
			this.request = null;
			onCancel();
		}
	}

	// 当调用cancel的时候，往往是在生命周期里调用的，而基类中有空方法，留以业务层级的 重写
	public void onCancel() {
	}
}
