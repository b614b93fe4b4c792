/*
 * Pairs a source type code with its display name, two strings set and read through plain accessors
 * with no checks.
 */
package formal.bean;

/** First-level customer source type. */
public class OneLevelSourceType {
    private String sourceType;
    private String sourceName;

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
