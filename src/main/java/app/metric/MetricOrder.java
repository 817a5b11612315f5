package app.metric;

/**
 * Tells whether lower or higher metric values are preferable.
 */
public enum MetricOrder {
    LowerIsBetter("LOWER_IS_BETTER"),

    HigherIsBetter("HIGHER_IS_BETTER");

    private final String label;

    MetricOrder(String label) {
        this.label = label;
    }

    /**
     * Returns the upper snake case label, e.g. "LOWER_IS_BETTER", not the constant name.
     */
    @Override
    public String toString() {
        return label;
    }
}
