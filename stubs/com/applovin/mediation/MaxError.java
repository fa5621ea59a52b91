// Stand-in for the AppLovin MAX SDK's error: only the code is read.
package com.applovin.mediation;

public interface MaxError {
    int getCode();
}
