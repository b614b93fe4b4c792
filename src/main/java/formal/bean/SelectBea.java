/*
 * Holds a chosen beautician's id, name and wages as strings; the id accessors are spelled getbId
 * and setbId, and wages, being text, must be parsed before any sum.
 */
package formal.bean;

/** Beautician chosen for a consumption, with wages. */
public class SelectBea {
    private String bId;
    private String name;
    private String wages;

    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWages() {
        return wages;
    }

    public void setWages(String wages) {
        this.wages = wages;
    }
}
