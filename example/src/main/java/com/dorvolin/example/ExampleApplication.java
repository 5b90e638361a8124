/*
 * Forwards the Application's two start hooks to the SDK singleton: the base Context right after
 * the superclass attaches it, then the Application itself once the superclass onCreate has run.
 */
package com.dorvolin.example;

import android.app.Application;
import android.content.Context;

import com.dorvolin.template.SSWLSdkApi;

/**
 * The example game's Application: hands both start calls to the SDK.
 */
public class ExampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SSWLSdkApi.getInstance().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SSWLSdkApi.getInstance().initApplication(this);
    }
}
