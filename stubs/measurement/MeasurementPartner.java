/*
 * Stand-in for the open-measurement (OM) SDK, which no registry serves: a plain version that
 * keeps the session's state and checks the order of calls the way the SDK does (start before
 * events, one impression, nothing after finish), and measures nothing.
 */
package measurement;

public final class MeasurementPartner {
    public final String name;
    public final String version;

    private MeasurementPartner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static MeasurementPartner create(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) {
            throw new IllegalArgumentException("Partner name and version are required");
        }
        return new MeasurementPartner(name, version);
    }
}
