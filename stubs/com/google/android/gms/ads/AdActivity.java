/*
 * Stand-in for Google Mobile Ads' AdActivity, the activity full-screen ads are shown in. The
 * project only tests activities against this class; the stand-in's shows do not launch it.
 */
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
