// Stands in for com.yancy.gallerypick.activity.BaseActivity (GalleryPick).
package com.yancy.gallerypick.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
