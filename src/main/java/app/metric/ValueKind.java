/*
 * Two kinds a metric value can take: NUMERIC or TIME.
 */
package app.metric;

public enum ValueKind {
    NUMERIC,
    TIME
}
