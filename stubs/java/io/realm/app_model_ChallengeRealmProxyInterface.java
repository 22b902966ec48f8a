// Stand-in for Realm (io.realm): the accessor interface Realm generates for app.model.Challenge.
package io.realm;

public interface app_model_ChallengeRealmProxyInterface {
    int realmGet$idx();
    void realmSet$idx(int value);
    String realmGet$type();
    void realmSet$type(String value);
    int realmGet$count();
    void realmSet$count(int value);
    String realmGet$title();
    void realmSet$title(String value);
    String realmGet$description();
    void realmSet$description(String value);
    String realmGet$success_message();
    void realmSet$success_message(String value);
    String realmGet$start_date();
    void realmSet$start_date(String value);
    String realmGet$end_date();
    void realmSet$end_date(String value);
    String realmGet$reward_type();
    void realmSet$reward_type(String value);
    int realmGet$reward_amount();
    void realmSet$reward_amount(int value);
    int realmGet$current_count();
    void realmSet$current_count(int value);
    boolean realmGet$reward();
    void realmSet$reward(boolean value);
    String realmGet$status();
    void realmSet$status(String value);
    int realmGet$sort_order();
    void realmSet$sort_order(int value);
}
