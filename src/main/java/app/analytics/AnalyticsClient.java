/*
 * Wraps an x2_2 instance and exposes its methods under descriptive names. Each instance method
 * passes its arguments straight to one call on the delegate and returns that call's result, if
 * there is one, adding no state or checks of its own. Instances come either from the constructor,
 * given a ready delegate, or from create.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.x2_2;

import java.util.List;
import java.util.Map;

import app.measurement.EventListener;

public class AnalyticsClient {
    private final x2_2 delegate;

    public AnalyticsClient(x2_2 delegate) {
        this.delegate = delegate;
    }

    public static AnalyticsClient create(Context context, String gmpAppId, String appId, String appInstanceId, Bundle bundle) {
        // Gets the delegate from x2_2's static factory t with all five arguments and returns the
        // client that q produces on it, instead of calling the constructor.
        return x2_2.t(context, gmpAppId, appId, appInstanceId, bundle).q();
    }

    public void beginAdUnitExposure(String adUnitId) {
        delegate.F(adUnitId);
    }

    public void logEvent(String origin, String name, Bundle bundle) {
        delegate.G(origin, name, bundle);
    }

    public void endAdUnitExposure(String adUnitId) {
        delegate.H(adUnitId);
    }

    public long getTimestampMillis() {
        return delegate.o();
    }

    public String getAppInstanceId() {
        return delegate.v();
    }

    public String getCurrentScreenName() {
        return delegate.w();
    }

    public List getConditionalUserProperties(String userPropertyName, String clearEventName) {
        return delegate.A(userPropertyName, clearEventName);
    }

    public String getGmpAppId() {
        return delegate.x();
    }

    public String getCurrentScreenClass() {
        return delegate.y();
    }

    public String getAppId() {
        return delegate.z();
    }

    public int getMaxUserProperties(String origin) {
        return delegate.n(origin);
    }

    public Map getUserProperties(String origin, String propertyNamePrefix, boolean includeInternal) {
        return delegate.B(origin, propertyNamePrefix, includeInternal);
    }

    public void logEventInternal(String origin, String name, Bundle bundle) {
        delegate.I(origin, name, bundle);
    }

    public void setDefaultEventParameters(Bundle bundle) {
        // Both this setter and getDefaultEventParameters call p with the same bundle; only the
        // boolean differs, false here, and this method discards the result.
        delegate.p(bundle, false);
    }

    public Bundle getDefaultEventParameters(Bundle bundle) {
        return delegate.p(bundle, true);
    }

    public void registerEventListener(MeasurementEventListener listener) {
        delegate.b(listener);
    }

    public void setConditionalUserProperty(Bundle bundle) {
        delegate.c(bundle);
    }

    public void clearConditionalUserProperty(Bundle bundle) {
        delegate.d(bundle);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        delegate.e(activity, screenName, screenClass);
    }

    public void setUserProperty(String origin, String name, Object value) {
        // The fourth argument is fixed to true, so callers cannot choose it.
        delegate.f(origin, name, value, true);
    }

    /**
     * Declares no members of its own; registerEventListener accepts only this subtype of
     * EventListener.
     */
    public interface MeasurementEventListener extends EventListener {

    }
}
