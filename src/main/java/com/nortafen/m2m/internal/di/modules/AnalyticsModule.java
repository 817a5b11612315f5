/*
 * Package-private factory methods for the analytics objects. An AnalyticsProvider and a
 * YandexMetricaAnalyticsProvider are each built from the same Context, LocalData,
 * ConnectivityUtils and DebugUtils. Analytics combines an AnalyticsProvider with an
 * AbTestsManager, and AnalyticsManager combines Analytics with LocalData. Every method creates a
 * new object, so one LocalData or AbTestsManager reaches several objects only if callers pass the
 * same instance.
 */
package com.nortafen.m2m.internal.di.modules;

import android.content.Context;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.analytics.AnalyticsProvider;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;
import com.nortafen.m2m.internal.analytics.yandex.YandexMetricaAnalyticsProvider;
import com.nortafen.m2m.internal.data.LocalData;
import com.nortafen.m2m.internal.util.ConnectivityUtils;
import com.nortafen.m2m.internal.util.DebugUtils;

public class AnalyticsModule {

    AnalyticsProvider createAnalyticsProvider( Context context, LocalData data, ConnectivityUtils connectivityUtils, DebugUtils debugUtils){
        return new AnalyticsProvider(context, data, connectivityUtils, debugUtils);
    }

    Analytics createAnalytics(AnalyticsProvider provider, AbTestsManager manager){
        return new Analytics(provider, manager);
    }

    AnalyticsManager createAnalyticsManager(Analytics analytics, LocalData data){
        return new AnalyticsManager( analytics, data );
    }


    YandexMetricaAnalyticsProvider yandexMetricaAnalyticsProvider(Context context, LocalData data, ConnectivityUtils connectivityUtils, DebugUtils debugUtils) {
        return new YandexMetricaAnalyticsProvider(context, data, connectivityUtils, debugUtils);
    }
}
