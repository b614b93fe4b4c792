/*
 * Holds an adviser's id and display name as strings; AdvFirstAdapter shows aName.
 */
package formal.bean;

/** First-visit adviser offered on arrival (employee list). */
public class Adviser {
    private String aId;
    private String aName;

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public String getaName() {
        return aName;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }
}
