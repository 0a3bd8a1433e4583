// Plain stand-in for the Google Play Games sign-in client: connect() signs in a local player at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient {
    private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connected, connecting;

    public interface ConnectionCallbacks {
        void onConnected(Bundle b);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult r);
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context c) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks cb) {
            client.callbacks.add(cb);
            return this;
        }

        /**
         * The listener is dropped, and connect() never fails, unlike Play services.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            return this;
        }

        public Builder addApi(Api a) {
            return this;
        }

        public Builder addScope(Scope s) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    /**
     * Always succeeds on the next main-looper turn, calling each callback with a null bundle.
     */
    public void connect() {
        if (connected || connecting)
            return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting)
                return;
            connecting = false;
            connected = true;
            for (ConnectionCallbacks cb : callbacks)
                cb.onConnected(null);
        });
    }

    public void disconnect() {
        connected = connecting = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
