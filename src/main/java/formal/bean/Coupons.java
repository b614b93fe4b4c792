/*
 * A mutable bean of four string fields. CouponsAdapter shows couponsName, and placeholder entries
 * use the same class.
 */
package formal.bean;

/** Coupon that can be used to pay a bill. */
public class Coupons {
    private String couponsId;
    private String couponsName;
    /**
     * The amount is kept as text, so any sum that uses it has to parse it first.
     */
    private String couponsMoney;
    private String couponsType;

    public String getCouponsId() {
        return couponsId;
    }

    public void setCouponsId(String couponsId) {
        this.couponsId = couponsId;
    }

    public String getCouponsName() {
        return couponsName;
    }

    public void setCouponsName(String couponsName) {
        this.couponsName = couponsName;
    }

    public String getCouponsMoney() {
        return couponsMoney;
    }

    public void setCouponsMoney(String couponsMoney) {
        this.couponsMoney = couponsMoney;
    }

    public String getCouponsType() {
        return couponsType;
    }

    public void setCouponsType(String couponsType) {
        this.couponsType = couponsType;
    }
}
