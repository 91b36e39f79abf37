/*
 * Stand-in for MoPub's logger: only the log levels the SDK configuration takes.
 */
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel {
        DEBUG,
        INFO
    }
}
