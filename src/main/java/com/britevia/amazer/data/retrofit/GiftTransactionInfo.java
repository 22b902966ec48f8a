/*
 * Holds one gift transaction: a creation timestamp string, a coin amount and coin hash, a type
 * string, and the item, user and content it refers to. getCreatedLong turns the timestamp into
 * milliseconds shifted by the device's zone offset. The other members are plain accessors.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.data.BaseData;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class GiftTransactionInfo extends BaseData {
	private String created;
	private int coin;
	private String coin_hash;
	private GiftInfo referer_item;
	private RefererUserInfo referer_user;
	private RefererContentInfo referer_content;
	private String type;
	
	public int getCoin() {
		return coin;
	}
	public String getCoin_hash() {
		return coin_hash;
	}
	public String getCreated() {
		return created;
	}

	/**
	 * Parses created with a pattern whose trailing Z is a quoted literal, so the text is read in
	 * the formatter's default zone. It then adds that zone's offset at the parsed instant; for a
	 * zone at +9 hours, the result is the parsed value plus 32,400,000 ms. Any exception,
	 * including one from a null or differently formatted created, is swallowed and -1 is returned.
	 */
	public long getCreatedLong() {
		long time;
		long currTime = -1;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			time = dateFormat.parse(created).getTime(); // 단위 1/1000 초
			currTime = time + TimeZone.getDefault().getOffset(time);
		} catch (Exception e) { }
		return currTime;
	}

	public RefererContentInfo getReferer_content() {
		return referer_content;
	}
	public GiftInfo getReferer_item() {
		return referer_item;
	}
	public RefererUserInfo getReferer_user() {
		return referer_user;
	}
	public String getType() {
		return type;
	}
	
	public void setCoin(int coin) {
		this.coin = coin;
	}
	public void setCoin_hash(String coin_hash) {
		this.coin_hash = coin_hash;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public void setReferer_content(RefererContentInfo referer_content) {
		this.referer_content = referer_content;
	}
	public void setReferer_item(GiftInfo referer_item) {
		this.referer_item = referer_item;
	}
	public void setReferer_user(RefererUserInfo referer_user) {
		this.referer_user = referer_user;
	}
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Parcels only the BaseData part; none of the transaction fields or referenced objects are
	 * written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
	}
	
}
