/*
 * Realm model for one artwork, keyed by artist_idx, with an indexed name, text fields, a cover
 * image string and a favorite flag. The public getters and setters go through the realmGet$ and
 * realmSet$ methods. These read and write the plain fields on an unmanaged object, and Realm's
 * generated proxy overrides them on a managed one so the stored row is used instead. A copy
 * constructor makes an unmanaged copy, and isCheck is a per-instance flag that is not persisted.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.app_model_ArtworkRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Artwork extends RealmObject implements app_model_ArtworkRealmProxyInterface{


    /**
     * Realm treats this string as the unique key of each stored row, so two artworks with the same
     * artist_idx refer to the same row.
     */
    @PrimaryKey
    private String artist_idx;
    /**
     * Indexed so that equality queries on name can use the index.
     */
    @Index
    private String name;
    private String description;
    private String cover_img;
    private String keywords;
    private boolean favorite;

    /**
     * Every public accessor delegates to the matching realmGet$ or realmSet$ method rather than
     * touching the field, so it works on both unmanaged and managed objects.
     */
    public String getArtist_idx() {
        return realmGet$artist_idx();
    }

    public String getCover_img() {
        return realmGet$cover_img();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getKeywords() {
        return realmGet$keywords();
    }

    public String getName() {
        return realmGet$name();
    }

    public boolean isFavorite() {
        return realmGet$favorite();
    }

    public void setArtist_idx(String artist_idx) {
        realmSet$artist_idx(artist_idx);
    }

    public void setCover_img(String cover_img) {
        realmSet$cover_img(cover_img);
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setFavorite(boolean favorite) {
        realmSet$favorite(favorite);
    }

    public void setKeywords(String keywords) {
        realmSet$keywords(keywords);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    /**
     * Not stored by Realm. It lives only on this Java instance and reads false again on any newly
     * obtained object.
     */
    @Ignore
    public boolean isCheck;

    public Artwork(){
        // Realm proxy subclasses need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads the source through its getters, so a managed source is read from its row, while the
     * values are written into this object's own fields unless it is a proxy.
     */
    public Artwork(Artwork artwork) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$artist_idx(artwork.getArtist_idx());
        this.realmSet$name(artwork.getName());
        this.realmSet$description(artwork.getDescription());
        this.realmSet$cover_img(artwork.getCover_img());
        this.realmSet$keywords(artwork.getKeywords());
        this.realmSet$favorite(artwork.isFavorite());
        // isCheck is copied by hand because it is not a persisted field.
        this.isCheck = artwork.isCheck;
    }

    /**
     * On a managed object the proxy override of this method is what runs, so this field read
     * applies only to unmanaged objects.
     */
    @Override
    public String realmGet$artist_idx() {
        return artist_idx;
    }

    @Override
    public String realmGet$cover_img() {
        return cover_img;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public boolean realmGet$favorite() {
        return favorite;
    }

    @Override
    public String realmGet$keywords() {
        return keywords;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$artist_idx(String artist_idx) {
        this.artist_idx = artist_idx;
    }

    @Override
    public void realmSet$cover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$favorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public void realmSet$keywords(String keywords) {
        this.keywords = keywords;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
