/*
 * Holds one line of a signed consumption: sequence number, item name, unit, worth and beautician
 * name, all strings with plain accessors.
 */
package formal.bean;

/** Line of a signed consumption. */
public class SignatureDetail {
    private String sNo;
    private String name;
    private String unit;
    private String worth;
    private String beauticianName;

    /**
     * Accessors for sNo are spelled getsNo and setsNo, with a lower-case s, so calls must match
     * that casing.
     */
    public String getsNo() {
        return sNo;
    }

    public void setsNo(String sNo) {
        this.sNo = sNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getWorth() {
        return worth;
    }

    public void setWorth(String worth) {
        this.worth = worth;
    }

    public String getBeauticianName() {
        return beauticianName;
    }

    public void setBeauticianName(String beauticianName) {
        this.beauticianName = beauticianName;
    }
}
