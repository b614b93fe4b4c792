/*
 * Store record persisted through LitePal: as a DataSupport subclass its fields map to table
 * columns, and saving writes their current values as a row. All four are strings and start null
 * until set.
 */
package formal.bean;

import org.litepal.crud.DataSupport;

/** Logged-in store, saved at login and read back by the screens. */
public class StoreInfo extends DataSupport {
    private String brandId;
    private String brandName;
    private String storeId;
    private String storeName;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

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
