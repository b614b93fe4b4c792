/*
 * Holds a beautician's id, name and image reference as strings; the id accessors are spelled
 * getbId and setbId, so calls must match that casing.
 */
package formal.bean;

/** Beautician found by search; also kept in the local database. */
public class SearchBea {
    private String bId;
    private String name;
    private String image;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
