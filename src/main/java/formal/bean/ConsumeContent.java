/*
 * An immutable holder for one consumable item: every value enters through the single constructor
 * and is read back through getters, and there are no setters. ConsumeHeader wraps one as its t for
 * the item rows of the sectioned consumable list. The order, order product, order nursing, product
 * and nursing ids are kept side by side as strings, and three booleans carry flags for the row.
 */
package formal.bean;

import org.json.JSONArray;

/** Consumable item of a member (product, gift or care item); packageArray lists a package's choices. */
public class ConsumeContent {
    private String id;
    private String productNo;
    private String productName;
    private String productSuperType;
    private String productType;
    private String timesConsume;
    private String times;
    /**
     * These three flags are read through getGrayBtn, getHaveChildren and getOrUnlimited, not
     * through is-prefixed getters.
     */
    private boolean grayBtn;
    private boolean haveChildren;
    private boolean orUnlimited;
    private String orderId;
    private String orderProductId;
    private String orderNursingId;
    private String productId;
    private String productNursingId;
    private String orderNo;
    private String wages;
    private String huLiIntervalDays;
    private String nursingId;
    /**
     * This is a raw org.json array rather than beans, so readers use JSONArray accessors, which
     * throw JSONException on missing or mistyped entries.
     */
    private JSONArray packageArray;

    /**
     * The arguments are positional and mostly Strings, so swapping two ids still compiles. Keep
     * each call site in the same order as this parameter list. packageArray is stored as given,
     * not copied, so later changes to that array show here.
     */
    public ConsumeContent(String id, String productNo, String productName, String productSuperType,
            String productType, String timesConsume, String times, boolean grayBtn, boolean haveChildren,
            boolean orUnlimited, String orderId, String orderProductId, String orderNursingId,
            String productId, String productNursingId, String orderNo, String wages, String huLiIntervalDays,
            String nursingId, JSONArray packageArray) {
        this.id = id;
        this.productNo = productNo;
        this.productName = productName;
        this.productSuperType = productSuperType;
        this.productType = productType;
        this.timesConsume = timesConsume;
        this.times = times;
        this.grayBtn = grayBtn;
        this.haveChildren = haveChildren;
        this.orUnlimited = orUnlimited;
        this.orderId = orderId;
        this.orderProductId = orderProductId;
        this.orderNursingId = orderNursingId;
        this.productId = productId;
        this.productNursingId = productNursingId;
        this.orderNo = orderNo;
        this.wages = wages;
        this.huLiIntervalDays = huLiIntervalDays;
        this.nursingId = nursingId;
        this.packageArray = packageArray;
    }

    public String getProductNo() {
        return productNo;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductSuperType() {
        return productSuperType;
    }

    public String getProductType() {
        return productType;
    }

    public String getTimesConsume() {
        return timesConsume;
    }

    public String getTimes() {
        return times;
    }

    public boolean getGrayBtn() {
        return grayBtn;
    }

    public boolean getHaveChildren() {
        return haveChildren;
    }

    public boolean getOrUnlimited() {
        return orUnlimited;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderProductId() {
        return orderProductId;
    }

    public String getOrderNursingId() {
        return orderNursingId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductNursingId() {
        return productNursingId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getWages() {
        return wages;
    }

    public String getHuLiIntervalDays() {
        return huLiIntervalDays;
    }

    public String getNursingId() {
        return nursingId;
    }

    /**
     * Returns the same JSONArray instance that the constructor received, so changes made by a
     * caller are shared.
     */
    public JSONArray getPackageArray() {
        return packageArray;
    }
}
