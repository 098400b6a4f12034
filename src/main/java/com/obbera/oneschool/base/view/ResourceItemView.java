/*
 * A list row that shows a news item's linked resource: it inflates its own layout, puts the
 * annotation's resource title next to a link icon on a colored, left-rounded background, and opens
 * the resource link in a web view when tapped. setNews fills the row; if the news has no
 * annotation, nothing is changed, so an earlier title, link and click handler stay in place.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.utils.UIHelper;

public class ResourceItemView extends LinearLayout {
	
	private Context context;
	
	private LinearLayout groupChatOrVotingOrScheduleInfoLinearLayout;
	
	private ImageView resIconImageView;
	private TextView titleTextView;
	private TextView tipsTextView;
	private GradientDrawable backgroundShape;
	
	private XYNews news;
	
	private float tipsTextviewSpace;
	
	private ProgressDialog progressDialog;
	
	private String resourceLink = "";

	public ResourceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.resource_item_view, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init(){
		initViews();
	}
	
	private void initViews(){
		// Screen width in pixels minus 88 density units, e.g. width 1080 at density 2 gives 1080 -
		// 176.5 = 903.5.
		tipsTextviewSpace = UIHelper.getScreenWidthPix(context) - (88 * Define.DENSITY + 0.5f);
		groupChatOrVotingOrScheduleInfoLinearLayout = (LinearLayout) findViewById(R.id.ll_group_chat_info);
		resIconImageView = (ImageView)findViewById(R.id.iv_res_icon);
		titleTextView = (TextView)findViewById(R.id.tv_title);
		tipsTextView = (TextView)findViewById(R.id.tv_tips);
		backgroundShape = new GradientDrawable();
		backgroundShape.setShape(GradientDrawable.RECTANGLE);
		// Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
		// the left corners are rounded by 3 density units.
		backgroundShape.setCornerRadii(new float[]{3 * Define.DENSITY,3 * Define.DENSITY,0,0,0,0,3 * Define.DENSITY,3 * Define.DENSITY});
	}
	
	public void setNews(XYNews news){
		this.news = news;
		if(news.getAnnotation() != null){
			if(!TextUtils.isEmpty(news.getAnnotation().getResourceTitle())){
				titleTextView.setText(news.getAnnotation().getResourceTitle());
			}else{
				titleTextView.setText("");
			}
			tipsTextView.setText("");
			
			resIconImageView.setImageResource(R.drawable.link_resource_icon);
			// The one shape is reused across calls and only its color changes.
			backgroundShape.setColor(getBackgroundColor(news));
			resIconImageView.setBackgroundDrawable(backgroundShape);
			if(!TextUtils.isEmpty(news.getAnnotation().getResourceLink())){
				resourceLink = news.getAnnotation().getResourceLink();
			}else{
				resourceLink = "";
			}
			// The handler reads resourceLink when tapped, not when set, so a later setNews changes
			// the target; an empty link makes taps do nothing.
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(resourceLink)){
						ActivityLauncher.startToSimpleWebviewActivity(context, resourceLink, true, false);
					}
				}
			});
		}
	}
	
	/**
	 * 得到显示在资源图标上的背景颜色
	 */
	private int getBackgroundColor(XYNews news){
		// The color is the same for every news item.
		return getResources().getColor(R.color.ciyuan_blue);
	}
}
