// Plain stand-in for the Google Play services API marker: only names an API.
package com.google.android.gms.common.api;

public class Api {
    public Api(String name) {
    }
}
