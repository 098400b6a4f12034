/*
 * Lets the user pick a birthday on a `DatePicker` and returns the age in whole years and the
 * chosen date as the activity result. The picker starts at the "birthday" extra ("year-month-day")
 * when it is present and its year is not "0"; otherwise it starts at today. Months are kept
 * zero-based, as in `Calendar` and the picker, and shifted to one-based only in the returned
 * string. The date is read once on create; there is no later reload.
 */
package com.obbera.oneschool.module.User.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.utils.UIHelper;

import java.util.Calendar;

/**
* 选择年龄
 *
*/
public class SelectBirthdayActivity extends BaseActivity{
	
	private DatePicker datePicker;
	private ImageView backButton;
	private TextView saveButton;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private  int selectedYear;
	private  int selectedMonth;
	private int selectedDay;
	/**
	 * The parts of the "birthday" extra split on "-". It stays null when the extra is missing or
	 * empty.
	 */
	String[] birthdayParts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_age_view);
		readBirthdayExtra();
	}

	/**
	 * Reads the extra before `initViews`, which depends on `birthdayParts`.
	 */
	private void readBirthdayExtra(){
    	 String serverBirthay = getIntent().getStringExtra("birthday");
         if(!TextUtils.isEmpty(serverBirthay)){
         	birthdayParts = serverBirthay.split("-");
         }
        initViews();
    }

	private void initViews(){
		backButton= (ImageView) findViewById(R.id.editting_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveButton=(TextView)findViewById(R.id.save_tv);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Year difference, minus one if this year's birthday has not come yet. Example:
				// years 30 apart with the birthday month still ahead gives 29. Same month with the
				// day still ahead also gives 29.
				int age = currentYear - selectedYear;
				int monthDiff = currentMonth - selectedMonth;// 注意月份需要+1
				int dayDiff = currentDay - selectedDay;
				if (monthDiff > 0) {
				} else if (monthDiff < 0) {
					age--;
				} else {// monthDiff=0
					if (dayDiff > 0 || dayDiff == 0) {

					} else {// dayDiff < 0
						age--;
					}
				}
				// A future date gives a negative age. The activity then shows a toast and stays
				// open.
				if(age<0){
					UIHelper.ToastBadMessage(R.string.toast_input_time_invalid);
					return;
				}
				Intent data=new Intent();
				data.putExtra("age", age);
				// The month is shifted back to one-based and nothing is zero-padded, e.g. month
				// index 2, day 5 gives "…-3-5".
				data.putExtra("birthday", selectedYear+"-"+String.valueOf(selectedMonth+1)+"-"+selectedDay);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		datePicker=(DatePicker)findViewById(R.id.dp_birthday);
		//获取系统当前时间
		Calendar calendar=Calendar.getInstance();
		if(this.birthdayParts!=null&&this.birthdayParts.length>0){
			if(birthdayParts[0].equals("0")){//服务器返回的是0时取当前时间
				selectedYear=currentYear=calendar.get(Calendar.YEAR);
				selectedMonth=currentMonth=calendar.get(Calendar.MONTH);//注意转化为日期选择器里正规使用时，需要加上1
				selectedDay=currentDay=calendar.get(Calendar.DAY_OF_MONTH);
			}else{
				// Needs at least three numeric parts. Fewer parts or non-numeric text throws here.
				selectedYear=Integer.parseInt(birthdayParts[0].trim());
				selectedMonth=Integer.parseInt(birthdayParts[1].trim())-1;
				selectedDay=Integer.parseInt(birthdayParts[2].trim());
				currentYear=calendar.get(Calendar.YEAR);
				currentMonth=calendar.get(Calendar.MONTH);
				currentDay=calendar.get(Calendar.DAY_OF_MONTH);
			}
		}else{
			selectedYear=currentYear=calendar.get(Calendar.YEAR);
			selectedMonth=currentMonth=calendar.get(Calendar.MONTH);//注意转化为日期选择器里正规使用时，需要加上1
			selectedDay=currentDay=calendar.get(Calendar.DAY_OF_MONTH);
		}
		//初始化DatePicker组件
		datePicker.init(selectedYear, selectedMonth, selectedDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				Logger.getInstance().info("onDateChanged", "year:"+String.valueOf(year)+"--monthOfYear:"+String.valueOf(monthOfYear)+"---dayOfMonth:"+String.valueOf(dayOfMonth));
				selectedYear=year;
				selectedMonth=monthOfYear;
				selectedDay=dayOfMonth;
			}
		});
	}
	@Override
	protected void reLoadAfterMemory() {
		
	}

	@Override
	protected void clearMemory() {
		
	}

}
