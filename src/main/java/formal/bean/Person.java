package formal.bean;

import org.litepal.crud.DataSupport;

/** Amount typed in before the QR scan, kept in the database until the scan returns. */
public class Person extends DataSupport {
    private String brandId;
    private String storeId;
    private String money;

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
