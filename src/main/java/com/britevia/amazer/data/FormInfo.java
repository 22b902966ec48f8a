/*
 * Describes one form field: its field name, title, hint, must flag, order, two view ints, type,
 * sub data, and an answer that can be any object. The parcel methods write and read the four ints
 * first and then the five strings, after the base data. The answer is never parcelled, so a copy
 * rebuilt from a Parcel has a null answer.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class FormInfo extends BaseData {

	private String fieldName;
	private String title;
	private String hint;
	
	/**
	 * must is an int flag, not a boolean, and it defaults to 0.
	 */
	private int must;
	/**
	 * Declared as Object so any kind of answer can be stored. Callers must cast what getAnswer
	 * returns, and it is null until setAnswer runs.
	 */
	private Object answer;
	private int order;
	
	private int view_aos;
	private int view_ios;
	
	private String type;
	private String subData;
	
	
	public Object getAnswer() {
		return answer;
	}
	
	
	public String getFieldName() {
		return fieldName;
	}
	
	
	public String getHint() {
		return hint;
	}
	
	
	public int getMust() {
		return must;
	}
	public int getOrder() {
		return order;
	}
	
	public String getSubData() {
		return subData;
	}
	
	
	public String getTitle() {
		return title;
	}
	
	public String getType() {
		return type;
	}
	
	public int getView_aos() {
		return view_aos;
	}
	
	
	public int getView_ios() {
		return view_ios;
	}
	
	/**
	 * Reads four ints and then five strings, matching writeToParcel. The strings follow the order
	 * fieldName, hint, subData, title, type rather than the declaration order.
	 */
	@Override
    public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		
		must = in.readInt();	
		order = in.readInt();	
		
		view_aos = in.readInt();
		view_ios = in.readInt();
		
		fieldName = in.readString();
		hint = in.readString();
		subData = in.readString();
		
		title = in.readString();
		type = in.readString();
		
    }


	public void setAnswer(Object answer) {
		this.answer = answer;
	}

	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setMust(int must) {
		this.must = must;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public void setSubData(String subData) {
		this.subData = subData;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setView_aos(int view_aos) {
		this.view_aos = view_aos;
	}
	
	public void setView_ios(int view_ios) {
		this.view_ios = view_ios;
	}


	/**
	 * Write order must stay identical to readFromParcel; the answer is deliberately absent from
	 * both.
	 */
	@Override
    public void writeToParcel(Parcel dest, int flags) {		
		super.writeToParcel(dest, flags);

		dest.writeInt(must);
		dest.writeInt(order);
		
		dest.writeInt(view_aos);
		dest.writeInt(view_ios);
		
		dest.writeString(fieldName);
		dest.writeString(hint);
		dest.writeString(subData);
		
		dest.writeString(title);
		dest.writeString(type);
	}
}
