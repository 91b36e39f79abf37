/*
 * Holds fixed configuration values: a placeholders array, a set built anew on each getDefaultSet
 * call, and a key string that getPublicKey returns unchanged.
 */
package app.sdk;

import java.util.HashSet;
import java.util.Set;

public class SdkConfig {
    public static final String[] placeholders = new String[]{
            "",
    };

    public static Set<String> getDefaultSet() {
        Set<String> set = new HashSet<String>();
        set.add("");
        set.add("");
        return set;
    }

    public static String getPublicKey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAggd/StXmtbQeYHGpMnkLUcoSoK1dkzZCBi0ZVSlzi30CCdH4QDsV8Bd9JMuMvO3M/gWB9HsbgeIn6ZSNSDRAim7ccOXGnrKLN+wCbrqdEKOl4Y0IqYTfNQOGpRf99lqMb4MEZZnw1EIqFWLpM2KjNi9ch8HCE6xfK5wWPJbLMWFqXkVqp4vXqxeI5A6hO5620iUPWTGe4uzk4pEkahyUa2omqCze8BIl1LDDooh0IIz1vjESi3EGJI9dAamKd6+4fOc+oV3+ryXrb0lq78c+VfGiGn5v0j7Nv7cva6UDGICK5haW9QHw70foJL+cZ20H8REstVOjZZs9mDfn6LQGewIDAQAB";
    }
}
