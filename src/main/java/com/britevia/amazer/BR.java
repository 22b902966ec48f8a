package com.britevia.amazer;

/** Stands in for the generated BR: the variable ids the app's bindings accept in setVariable. */
public class BR {
    public static final int _all = 0;
    public static final int productInfo = 1;
    public static final int ticketInfo = 1;
    public static final int handler = 2;
    public static final int listener = 2;
    public static final int purchaseListener = 2;
    public static final int ticket = 2;
    public static final int ticketViewModel = 2;
    public static final int position = 3;
    public static final int welraRaInfo = 5;
    public static final int userInfo = 6;
    public static final int wallet = 7;
}
