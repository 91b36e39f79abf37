/*
 * Stand-in for AdColony's full-screen ad activity: a plain Activity (the project only tests for
 * it with instanceof).
 */
package com.adcolony.sdk;

import android.app.Activity;

public class AdColonyInterstitialActivity extends Activity {
}
