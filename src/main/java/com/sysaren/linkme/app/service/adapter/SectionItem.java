package com.sysaren.linkme.app.service.adapter;

import android.text.TextUtils;

import java.io.Serializable;

public class SectionItem implements Serializable
{
	public String id;
	public  String name;    //名称
	public String letter;
	public String code;
	public int type;

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Two items are equal when their ids match; name, letter, code and type are ignored. An item
	 * without an id equals only itself.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean equal = false;
		if (null != o && getClass() == o.getClass()) {
			SectionItem item = (SectionItem)o;
			equal = null != id ? id.equals(item.id) : this == o;
		}
		return equal;
	}

	@Override
	public int hashCode()
	{
		return !TextUtils.isEmpty(id) ? id.hashCode() : super.hashCode();
	}
}
