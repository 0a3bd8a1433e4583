// Plain stand-in for the Firebase app: keeps the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context c) {
        context = c;
    }

    public static FirebaseApp initializeApp(Context c) {
        instance = new FirebaseApp(c.getApplicationContext());
        return instance;
    }

    /**
     * Returns null before initializeApp here; Firebase throws IllegalStateException instead.
     */
    public static FirebaseApp getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
