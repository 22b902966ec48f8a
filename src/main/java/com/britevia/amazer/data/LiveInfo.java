/*
 * Holds a live broadcast's idx, video URL, status and two date strings. It turns each date string
 * into a long time on first request and caches the result. The parcel methods carry idx and the
 * four strings after the base data. The cached longs are not parcelled, so a rebuilt copy parses
 * the strings again when first asked.
 */
package com.britevia.amazer.data;

import android.os.Parcel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LiveInfo extends BaseData {
	
	private String videoUrl;
	private String status;
	private String start_date;
	private String server_date;	
	private int idx;
	
	public int getIdx() {
		return idx;
	}
	
	
	public String getServer_date() {
		return server_date;
	}
	
	/**
	 * -1 means the value has not been computed yet. It is also what remains when parsing fails, so
	 * a failed parse is retried on every call. setServer_date does not reset this cache, but
	 * setServer_date_long(-1) forces the next call to parse again.
	 */
	private long server_date_long = -1;
	
	public long getServer_date_long() {
		
		if(server_date_long == -1) {
			try {
				// The pattern treats T and Z as literal characters. With no time zone set on the
				// formatter, the text is read as local time in the default zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				
				// A null server_date or text that does not fit the pattern throws, and the empty
				// catch below leaves the result at -1.
				Date d = sdf.parse(server_date);
				server_date_long = d.getTime();
				
				// shift by the default time zone offset
				TimeZone tz = TimeZone.getDefault();
				// getOffset takes the parsed instant, so daylight saving at that moment is
				// included. For example, in a zone at UTC+9 the result grows by 32,400,000 ms.
				server_date_long += tz.getOffset(server_date_long);
			}
			catch (Exception e) {
				
			}
		}	
		
		return server_date_long;
	}
	
	
	public String getStart_date() {
		return start_date;
	}
	
	/**
	 * Same -1 caching scheme as server_date_long, and there is no setter for this cache.
	 */
	private long start_date_long = -1;
	
	public long getStart_date_long() {
		if(start_date_long == -1) {
			try {
				// The same literal T and Z pattern, parsed in the default zone and then shifted by
				// that zone's offset.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				
				Date d = sdf.parse(start_date);
				start_date_long = d.getTime();
				
				// shift by the default time zone offset
				TimeZone tz = TimeZone.getDefault();
				start_date_long += tz.getOffset(start_date_long);
			}
			catch (Exception e) {
			}
		}			
		
		return start_date_long;
	}
	
	
	public String getStatus() {
		return status;
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		
		// Reads idx and then four strings, in the same order writeToParcel writes them.
		idx = in.readInt();
		videoUrl = in.readString();
		status = in.readString();
		start_date = in.readString();
		server_date = in.readString();
		
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}
	
	public void setServer_date(String server_date) {
		this.server_date = server_date;
	}
	
	
	public void setServer_date_long(long server_date_long) {
		this.server_date_long = server_date_long;
	}
	
	
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		super.writeToParcel(dest, flags);
		
		dest.writeInt(idx);
		dest.writeString(videoUrl);
		dest.writeString(status);
		dest.writeString(start_date);
		dest.writeString(server_date);
	}


}
