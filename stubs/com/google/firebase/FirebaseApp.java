/*
 * Stand-in for Firebase's FirebaseApp (no Firebase project here).
 * The default app always counts as initialised: getInstance() returns the one instance.
 */
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return instance;
    }
}
