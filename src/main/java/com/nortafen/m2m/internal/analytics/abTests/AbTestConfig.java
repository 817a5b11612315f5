package com.nortafen.m2m.internal.analytics.abTests;

/**
 * An A/B test's name and the share of users (0..1) put in its test group.
 */
public class AbTestConfig {
    public final String name;
    public final float ratio;

    public AbTestConfig(String name, float ratio) {
        this.name = name;
        this.ratio = ratio;
    }
}
