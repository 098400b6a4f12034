/*
 * Builds a toast from the app's own layout, with a message view, an icon view and a top tips view,
 * shown centred vertically. makeText inflates the layout and fills in the message. The icon,
 * message and top tips setters then look up their child views by id in that layout.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.R;

public class XYToast extends Toast {

	public XYToast(Context context) {
		super(context);
	}

	public static XYToast makeText(Context context, CharSequence text,
			int duration) {

		XYToast xyToast = new XYToast(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.toast_view, null);
		
	    TextView title = (TextView) v.findViewById(R.id.tips_msg);
	    title.setText(text);
		
		xyToast.setView(v);
		xyToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		xyToast.setDuration(duration);

		return xyToast;
	}

	/**
	 * Reads the text for resId from the context's resources and passes it to the CharSequence
	 * overload.
	 */
	public static XYToast makeText(Context context, int resId,
			int duration)
			throws Resources.NotFoundException {
		return makeText(context, context.getResources().getText(resId),
				duration);
	}

	/**
	 * Throws a RuntimeException if the toast has no view or if its view has no tips_icon child.
	 */
	public void setIcon(int icon) {
		if (null == this.getView()) {
			throw new RuntimeException(
					"This Toast was not created with Toast.makeText()");
		}
		ImageView iv = (ImageView) this.getView().findViewById(
				R.id.tips_icon);
		if (null == iv) {
			throw new RuntimeException(
					"This Toast was not created with Toast.makeText()");
		}
		iv.setImageResource(icon);
	}

	/**
	 * Writes to the tips_msg view in the custom layout, and throws if the view or that child is
	 * missing.
	 */
	@Override
	public void setText(CharSequence s) {
		if (getView() == null) {
			throw new RuntimeException(
					"This Toast was not created with Toast.makeText()");
		}
		TextView tv = (TextView) getView().findViewById(
				R.id.tips_msg);
		if (tv == null) {
			throw new RuntimeException(
					"This Toast was not created with Toast.makeText()");
		}
		tv.setText(s);
	}

	/**
	 * 顶部的提示框
	 */
	public void setTopTipsText(String s){
		TextView tv_topTips = (TextView) getView().findViewById(R.id.top_tips_msg);
		tv_topTips.setText(s);
		tv_topTips.setVisibility(View.VISIBLE);
	}
}
