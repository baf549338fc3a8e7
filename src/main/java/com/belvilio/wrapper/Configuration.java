/*
 * Loads trial and billing settings once from the application's manifest meta-data and hands them
 * out through a lazily created singleton shared across the process. The constructor reads every
 * key through ManifestHelper, so the values are fixed at first access and callers such as the
 * trial timer and the unlock screen only read them afterwards. The trial length is the configured
 * millisecond value multiplied by the day count.
 */
package com.belvilio.wrapper;

import android.content.Context;

public class Configuration {
    private static final String META_TARIFF_GROUP_NAME = "net.game.trial.TARIFF_GROUP_NAME";
    private static final String META_TRIAL_TIME_MILLIS = "net.game.trial.TRIAL_TIME_MILLIS";
    private static final String META_TRIAL_DAYS = "net.game.trial.TRIAL_DAY_MULTI";
    private static final String META_ACTIVITY_CLASS_NAME = "net.game.trial.ACTIVITY_CLASS_NAME";
    private static final String META_GA_ID = "net.game.trial.GA_ID";
    private static final String META_APIKEY_TINNO = "net.billingpro.APIKEY_TINNO";
    private static final String META_SECRETKEY_TINNO = "net.billingpro.SECRETKEY_TINNO";
    /**
     * Marked volatile so the double-checked creation in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile Configuration instance;

    private String tariffGroupName;

    private long trialTimeMillis;
    private long trialDay;
    private String gaId;
    private String APIKEY_TINNO;
    private String SECRETKEY_TINNO;


    /**
     * The first call builds the instance from its context. Later calls ignore their context
     * argument and return the same object.
     */
    public static synchronized Configuration getInstance(Context context) {
        if (instance == null) {
            synchronized (Configuration.class) {
                if (instance == null) {
                    instance = new Configuration(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String toString() {
        return "Configuration{" +
                ", tariffGroupName='" + tariffGroupName + '\'' +
                ", trialTimeMillis=" + trialTimeMillis +
                ", gaId='" + gaId + '\'' +
                '}';
    }

    private Configuration(Context context) {
        final Context ctx = context.getApplicationContext();
        tariffGroupName = ManifestHelper.getStringMetaData(ctx, META_TARIFF_GROUP_NAME, "");
        // A missing key yields -1, and with the default day count of 1 the trial stays -1. Any
        // stored time of zero or more then counts as expired in UnlockService.isTimeExpected.
        trialTimeMillis = (int)ManifestHelper.getIntMetaData(ctx, META_TRIAL_TIME_MILLIS, -1);
        trialDay = (int)ManifestHelper.getIntMetaData(ctx, META_TRIAL_DAYS, 1);
        // Example: a meta value of 60000 with a day count of 3 gives a 180000 ms trial.
        trialTimeMillis = trialTimeMillis *trialDay;
        gaId =  ManifestHelper.getStringMetaData(ctx,META_GA_ID,"");
        APIKEY_TINNO =  ManifestHelper.getStringMetaData(ctx,META_APIKEY_TINNO,"");
        SECRETKEY_TINNO =  ManifestHelper.getStringMetaData(ctx,META_SECRETKEY_TINNO,"");
    }

    public String getTariffGroupName() {
        return tariffGroupName;
    }


    public long getTrialTimeMillis() {
        return trialTimeMillis;
    }

    public String getGaId() {
        return gaId;
    }

    public String getAPIKEY_TINNO() {
        return APIKEY_TINNO;
    }

    public String getSECRETKEY_TINNO() {
        return SECRETKEY_TINNO;
    }
}
