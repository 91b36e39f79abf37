package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void eachLaunchRunsSdkInitAndCountsOneLaunch() {
        TestSupport.launch();
        assertEquals("1", AdSdk.getKvValue("account_launch_times"));
        TestSupport.launch();
        assertEquals("2", AdSdk.getKvValue("account_launch_times"));
    }
}
