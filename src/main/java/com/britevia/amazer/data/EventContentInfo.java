/*
 * Describes one piece of event content: a base text with seven suffixed text variants, text
 * styling, background and content images or URLs, padding, margins, content size, an action type
 * and value, and a sort key. Every value is stored and returned through plain setters and getters,
 * with no conversion or checking. Both parcel methods pass only the base class data, so none of
 * these fields survive a Parcel round trip. A copy rebuilt from a Parcel has null strings and zero
 * numbers.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

public class EventContentInfo extends BaseData {

	/**
	 * Nothing in this class chooses between text and its suffixed variants; each getter returns
	 * only its own field, as last set.
	 */
	private String text;
	private String text_ko;
	private String text_es;
	private String text_zh;
	private String text_th;
	private String text_vn;
	private String text_ja;	
	private String text_id;
	
	private String textColor;
	/**
	 * textSize is a bare int with no unit applied here, and it defaults to 0 when unset.
	 */
	private int textSize;
	private String textGravity;
	private String textStyle;
	
	
	private String background;
	private String contentBackground;
	private String contentThumb;
	private String contentUrl;
	
	/**
	 * Padding is held as int, while the margins below are double; neither group is converted or
	 * rounded on the way in or out.
	 */
	private int paddingTop;
	private int paddingLeft;
	private int paddingRight;
	private int paddingBottom;
	
	private double marginLeft;
	private double marginTop;
	private double marginRight;
	private double marginBottom;
	
	/**
	 * Width and height stay 0 until set, because they are never read from a Parcel.
	 */
	private int contentWidth;
	private int contentHeight;
	
	private String type;
	private String actionType;
	private String actionValue;
	/**
	 * sort is only stored; nothing in this class orders content by it.
	 */
	private int sort;	
	
		
	
	public String getActionType() {
		return actionType;
	}
	public String getActionValue() {
		return actionValue;
	}
	public String getBackground() {
		return background;
	}
	public String getContentBackground() {
		return contentBackground;
	}
	public int getContentHeight() {
		return contentHeight;
	}
	public String getContentThumb() {
		return contentThumb;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public int getContentWidth() {
		return contentWidth;
	}
	public double getMarginBottom() {
		return marginBottom;
	}
	public double getMarginLeft() {
		return marginLeft;
	}
	public double getMarginRight() {
		return marginRight;
	}
	public double getMarginTop() {
		return marginTop;
	}
	public int getPaddingBottom() {
		return paddingBottom;
	}
	public int getPaddingLeft() {
		return paddingLeft;
	}
	public int getPaddingRight() {
		return paddingRight;
	}
	public int getPaddingTop() {
		return paddingTop;
	}
	
	public int getSort() {
		return sort;
	}
	public String getText() {
		return text;
	}
	public String getTextColor() {
		return textColor;
	}
	public String getTextGravity() {
		return textGravity;
	}
	public int getTextSize() {
		return textSize;
	}
	public String getTextStyle() {
		return textStyle;
	}
	
	public String getText_es() {
		return text_es;
	}
	public String getText_id() {
		return text_id;
	}
	public String getText_ja() {
		return text_ja;
	}
	public String getText_ko() {
		return text_ko;
	}
	public String getText_th() {
		return text_th;
	}
	public String getText_vn() {
		return text_vn;
	}
	public String getText_zh() {
		return text_zh;
	}
	
	public String getType() {
		return type;
	}	
	
	/**
	 * Only the base class data is read, matching writeToParcel. Any field added to one method must
	 * be added to the other at the same position.
	 */
	@Override
    public void readFromParcel(Parcel in) {
		super.readFromParcel(in);

		
    }



	
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public void setActionValue(String actionValue) {
		this.actionValue = actionValue;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public void setContentBackground(String contentBackground) {
		this.contentBackground = contentBackground;
	}
	public void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}
	public void setContentThumb(String contentThumb) {
		this.contentThumb = contentThumb;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	public void setContentWidth(int contentWidth) {
		this.contentWidth = contentWidth;
	}
	public void setMarginBottom(double marginBottom) {
		this.marginBottom = marginBottom;
	}
	public void setMarginLeft(double marginLeft) {
		this.marginLeft = marginLeft;
	}
	public void setMarginRight(double marginRight) {
		this.marginRight = marginRight;
	}
	public void setMarginTop(double marginTop) {
		this.marginTop = marginTop;
	}
	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}
	
	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}
	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}
	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public void setText_es(String text_es) {
		this.text_es = text_es;
	}
	public void setText_id(String text_id) {
		this.text_id = text_id;
	}
	public void setText_ja(String text_ja) {
		this.text_ja = text_ja;
	}
	public void setText_ko(String text_ko) {
		this.text_ko = text_ko;
	}
	public void setText_th(String text_th) {
		this.text_th = text_th;
	}
	public void setText_vn(String text_vn) {
		this.text_vn = text_vn;
	}
	public void setText_zh(String text_zh) {
		this.text_zh = text_zh;
	}
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
	
	public void setTextGravity(String textGravity) {
		this.textGravity = textGravity;
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	public void setTextStyle(String textStyle) {
		this.textStyle = textStyle;
	}
	public void setType(String type) {
		this.type = type;
	}
	



	/**
	 * Writes nothing past the base class data, so readFromParcel must not try to read more.
	 */
	@Override
    public void writeToParcel(Parcel dest, int flags) {		
		super.writeToParcel(dest, flags);				
	}
	
}
