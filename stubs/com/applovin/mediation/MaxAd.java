// Stand-in for the AppLovin MAX SDK's ad: only the network name is read.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();
}
