/*
 * Pairs a store id with its name, two strings behind plain getters and setters with no checks.
 */
package formal.bean;

/** Store of the brand. */
public class StoreList {
    private String storeId;
    private String storeName;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
