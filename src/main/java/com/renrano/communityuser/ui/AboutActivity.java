/*
 * Sets the title and type extras on its own intent before super.onCreate, because
 * AboutItemActivity reads both during onCreate and in its loading task.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;

/**
 * 关于我们 (from the settings screen): the "about" text of type "1", shown as AboutItemActivity
 * shows any other.
 */
public class AboutActivity extends AboutItemActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("name", "关于我们");
        getIntent().putExtra("type", "1");
        super.onCreate(savedInstanceState);
    }
}
