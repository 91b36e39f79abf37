// Stand-in for ironSource's IntegrationHelper: there are no adapters to check, so validation does
// nothing.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
    }
}
