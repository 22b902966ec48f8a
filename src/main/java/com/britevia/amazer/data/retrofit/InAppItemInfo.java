package com.britevia.amazer.data.retrofit;

import com.britevia.amazer.data.BaseData;

/**
 * A store product as the server lists it. priceForInApp is not sent: it is filled in from the
 * store's own localized price when billing reports one.
 */
public class InAppItemInfo extends BaseData {

    private String product_id;
    private int coin;
    private String price;
    private String price_type;
    private String title;
    private String description;
    private String type;
    private String store;
    private String priceForInApp;

    public String getProduct_id() {
        return product_id;
    }

    public int getCoin() {
        return coin;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_type() {
        return price_type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getStore() {
        return store;
    }

    public String getPriceForInApp() {
        return priceForInApp;
    }

    public void setPriceForInApp(String priceForInApp) {
        this.priceForInApp = priceForInApp;
    }
}
