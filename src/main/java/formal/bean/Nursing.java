/*
 * Holds a care item's id, consume rate and source type as strings with plain accessors.
 */
package formal.bean;

import java.io.Serializable;

/** Care item of a BillProduct; Serializable as part of it. */
public class Nursing implements Serializable {
    private String nursingId;
    private String consumeRate;
    private String sourceType;

    public String getNursingId() {
        return nursingId;
    }

    public void setNursingId(String nursingId) {
        this.nursingId = nursingId;
    }

    public String getConsumeRate() {
        return consumeRate;
    }

    public void setConsumeRate(String consumeRate) {
        this.consumeRate = consumeRate;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
