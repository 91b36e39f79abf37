package app;

import android.app.Activity;
import android.os.Bundle;

import app.sdk.AdSdk;

/**
 * The app's start: Android launches it, and it hands itself to the SDK layer.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdSdk.init(this);
    }
}
