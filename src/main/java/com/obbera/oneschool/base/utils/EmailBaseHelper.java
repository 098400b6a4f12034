/*
 * Abstract base for email senders: it keeps the Context passed in for subclasses and requires each
 * one to implement execute().
 */
package com.obbera.oneschool.base.utils;

import android.content.Context;

public abstract class EmailBaseHelper
{
	public enum SendType
	{
		text(0),multiple(1),mailCompontent(2);
		public int type ;
		// 构造函数，枚举类型只能为私有
		private SendType(int _type) {
			type = _type;
		}
	}
	protected Context context;
	public EmailBaseHelper(Context context)
	{
		this.context = context;
	}
	
	public abstract void execute();
	
}
