/*
 * Holds one item's padinfoId, image path and description as strings with plain accessors; nothing
 * checks that the path exists or the description is non-null.
 */
package formal.bean;

/** Product picture with its description. */
public class RightProductItem {
    private String padinfoId;
    private String imagePath;
    private String desc;

    public String getPadinfoId() {
        return padinfoId;
    }

    public void setPadinfoId(String padinfoId) {
        this.padinfoId = padinfoId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
