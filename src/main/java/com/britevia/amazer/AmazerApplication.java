/*
 * Sets up process-wide libraries in onCreate: Realm, the default Firebase app plus a second one
 * named "amazerunity" built from string resources, Branch, and Universal Image Loader with default
 * settings. It also builds ExoPlayer data source factories that share one user agent string.
 */
package com.britevia.amazer;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.branch.referral.Branch;
import io.realm.Realm;

public class AmazerApplication extends Application {

    private String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Computed here, so buildDataSourceFactory must only be called after onCreate, or the user
        // agent is null.
        userAgent = Util.getUserAgent(this, "amazer");

        Realm.init(this);

        FirebaseApp.initializeApp(this);
        // A named Firebase app may be initialised only once per process; this runs once, in
        // onCreate.
        FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.amazerunity_application_id))
                .setDatabaseUrl(getString(R.string.amazerunity_database_url))
                .build(), "amazerunity");

        Branch.getAutoInstance(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The same bandwidth meter is passed to the factory and set as the HTTP transfer listener,
        // so HTTP traffic feeds its estimates.
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(bandwidthMeter));
    }
}
