/*
 * Stand-in for AdColony's ad-view activity: a plain Activity (the project only tests for it with
 * instanceof).
 */
package com.adcolony.sdk;

import android.app.Activity;

public class AdColonyAdViewActivity extends Activity {
}
