/*
 * Holds a channel's identity, image paths, comma-separated keyword string, post, favorite and item
 * counts, and favorite flag. It parcels all of these but not keywordsList or isCheck. Keyword
 * search takes two steps: setKeywordsList must run after keywords is set, to split it into
 * keywordsList, and containKeyword then tests each entry through HangulMatcher.matchesInitials. On
 * an object that was only filled by readFromParcel or setKeywords, keywordsList is still null and
 * containKeyword returns false.
 */
package com.britevia.amazer.data.retrofit;

import android.os.Parcel;

import com.britevia.amazer.common.HangulMatcher;
import com.britevia.amazer.data.BaseData;

import java.util.ArrayList;
import java.util.Iterator;

public class IdolChannelInfo extends BaseData {
	
	private String artist_idx, name, description, cover_img, keywords;
    private long yesterday_posts, posts, favorites, items;
    private String search_cover_img, wall_cover_img;

	private boolean favorite;

	/**
	 * Derived from keywords by setKeywordsList and not parceled; a later setKeywords call leaves
	 * it unchanged until setKeywordsList runs again.
	 */
	private ArrayList<String> keywordsList;
	
	public boolean isCheck;

	/**
	 * Lower-cases each stored keyword but not the argument, passes both to
	 * HangulMatcher.matchesInitials, and returns true at the first match. A null or empty list
	 * gives false without any call. Entries keep any spaces left by the split, so a stored " b" is
	 * compared with its leading space.
	 */
	public boolean containKeyword(String keyword){
		if(keywordsList == null || keywordsList.size() == 0)
			return false;

		Iterator<String> iterator = keywordsList.iterator();
		while(iterator.hasNext()){
			if(HangulMatcher.matchesInitials(iterator.next().toLowerCase(), keyword))
				return true;
		}
		return false;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The seven strings go first in this order, then the four longs, then favorite as 1 or 0.
        // readFromParcel reads in exactly this order, and any mismatch would shift every later
        // value into the wrong field.
        super.writeToParcel(dest, flags);
        dest.writeString(artist_idx);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(cover_img);
        dest.writeString(search_cover_img);
        dest.writeString(wall_cover_img);
        dest.writeString(keywords);

        dest.writeLong(yesterday_posts);
        dest.writeLong(posts);
        dest.writeLong(favorites);
        dest.writeLong(items);
        dest.writeInt(favorite ? 1 : 0);
    }
    
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        artist_idx = in.readString();
        name = in.readString();
        description = in.readString();
        cover_img = in.readString();
        search_cover_img = in.readString();
        wall_cover_img = in.readString();
        keywords = in.readString();

        yesterday_posts = in.readLong();
        posts = in.readLong();
        favorites = in.readLong();
        items = in.readLong();
        // Only the written value 1 restores true; any other int gives false.
        favorite = in.readInt() == 1;
    }

	public String getName() {
		return name;
	}
	public String getArtist_idx() {
		return artist_idx;
	}
	public long getFavorites() {
		return favorites;
	}
	public long getItems() {
		return items;
	}
	public long getPosts() {
		return posts;
	}
	public long getYesterday_posts() {
		return yesterday_posts;
	}
	public String getCover_img() {
		return cover_img;
	}
	public String getDescription() {
		return description;
	}
	public String getSearch_cover_img() {
		return search_cover_img;
	}
	public String getWall_cover_img() {
		return wall_cover_img;
	}
	public String getKeywords() {
		return keywords;
	}
	public boolean isFavorite() {
		return favorite;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setArtist_idx(String artist_idx) {
		this.artist_idx = artist_idx;
	}
	public void setFavorites(long favorites) {
		this.favorites = favorites;
	}
	public void setItems(long items) {
		this.items = items;
	}
	public void setPosts(long posts) {
		this.posts = posts;
	}
	public void setYesterday_posts(long yesterday_posts) {
		this.yesterday_posts = yesterday_posts;
	}
	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setSearch_cover_img(String search_cover_img) {
		this.search_cover_img = search_cover_img;
	}
	public void setWall_cover_img(String wall_cover_img) {
		this.wall_cover_img = wall_cover_img;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	// Splits the comma-separated keywords into keywordsList
	public void setKeywordsList(){
		// Returns with keywordsList unchanged (null on a new object) when keywords is null or the
		// text "null"; otherwise it builds a fresh list. For "a,b" the list is ["a", "b"]. An
		// empty keywords string yields one empty entry, and split drops trailing empty parts, so
		// "a,b," also gives ["a", "b"].
		if(keywords == null || keywords.equals("null"))
			return;

		keywordsList = new ArrayList<>();
		String[] list = keywords.split(",");
		if(list != null){
			for(String s : list)
				keywordsList.add(s);
		}
	}
}
