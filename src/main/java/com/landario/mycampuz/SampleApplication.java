/*
 * Extends AppController's startup by registering the bootstrap library's default icon sets after
 * its setup.
 */
package com.landario.mycampuz;

import android.app.Application;

import com.beardedhen.androidbootstrap.TypefaceProvider;

public class SampleApplication extends AppController {
    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceProvider.registerDefaultIconSets();
    }
}
