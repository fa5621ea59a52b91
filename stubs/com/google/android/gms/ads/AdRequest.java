// Stand-in for the AdMob SDK's ad request: no network, so the network extras are only taken.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            // The extras are dropped, unlike AdMob's builder.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
