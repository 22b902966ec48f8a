// Stand-in for Realm (io.realm): the accessor interface Realm generates for app.model.Artwork.
package io.realm;

public interface app_model_ArtworkRealmProxyInterface {
    String realmGet$artist_idx();
    void realmSet$artist_idx(String value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$description();
    void realmSet$description(String value);
    String realmGet$cover_img();
    void realmSet$cover_img(String value);
    String realmGet$keywords();
    void realmSet$keywords(String value);
    boolean realmGet$favorite();
    void realmSet$favorite(boolean value);
}
