/*
 * Holds a beautician's id and name as strings; BeaAdapter and BeaFirstAdapter show bName.
 */
package formal.bean;

/** Beautician from the employee list. */
public class Beautician {
    private String bId;
    private String bName;

    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getbName() {
        return bName;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }
}
