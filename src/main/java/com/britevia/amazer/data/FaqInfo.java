/*
 * Holds one FAQ entry, made of an answer, question, type, order and two view ints, and parcels
 * these after the base class data. The public isOpen flag is not parcelled, so it is false again
 * on a copy rebuilt from a Parcel.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class FaqInfo extends BaseData {
	
	private String answer;
	private String question;
	private String type;
	
	private int order;
	private int view_ios;
	private int view_aos;
	
	/**
	 * Public flag with no accessors; callers set it directly, and it starts false.
	 */
	public boolean isOpen;
	
	
	public String getAnswer() {
		return answer;
	}
	
	
	public int getOrder() {
		return order;
	}
	
	
	public String getQuestion() {
		return question;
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
	 * Reads three strings and then three ints, matching writeToParcel. view_ios comes before
	 * view_aos in both methods, even though the fields are declared the other way round.
	 */
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		
		answer = in.readString();	
		question = in.readString();	
		type = in.readString();	
		
		order = in.readInt();	
		view_ios = in.readInt();	
		view_aos = in.readInt();	
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public void setQuestion(String question) {
		this.question = question;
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
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		super.writeToParcel(dest, flags);
		
		dest.writeString(answer);
		
		dest.writeString(question);
		dest.writeString(type);
		
		dest.writeInt(order);
		dest.writeInt(view_ios);
		dest.writeInt(view_aos);
	}

}
