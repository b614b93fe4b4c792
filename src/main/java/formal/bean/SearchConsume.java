/*
 * Holds one care item found for consumption: its own ids and number, the order line it belongs to,
 * its price, interval and wages, and a selection flag. Every field is a string with no default, so
 * each reads null until its setter runs, and nothing keeps related fields consistent with each
 * other.
 */
package formal.bean;

/** Care item found for consumption; select is the "0"/"1" choice flag. */
public class SearchConsume {
    private String mId;
    private String nursingId;
    private String no;
    private String name;
    private String type;
    /**
     * The four order fields tie the item to one order and its product and care lines; each is set
     * separately, so a caller must fill all of them for one order.
     */
    private String orderId;
    private String orderNo;
    private String orderNursingId;
    private String orderProductId;
    /**
     * Price, interval days and wages are text, so any sum or comparison must parse them and decide
     * what null or empty means.
     */
    private String originalPrice;
    private String productId;
    private String productNursingId;
    private String huLiIntervalDays;
    private String wages;
    /**
     * Reads null until set, so a test against "0" or "1" must also cover the unset case.
     */
    private String select;

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getNursingId() {
        return nursingId;
    }

    public void setNursingId(String nursingId) {
        this.nursingId = nursingId;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNursingId() {
        return orderNursingId;
    }

    public void setOrderNursingId(String orderNursingId) {
        this.orderNursingId = orderNursingId;
    }

    public String getOrderProductId() {
        return orderProductId;
    }

    public void setOrderProductId(String orderProductId) {
        this.orderProductId = orderProductId;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductNursingId() {
        return productNursingId;
    }

    public void setProductNursingId(String productNursingId) {
        this.productNursingId = productNursingId;
    }

    public String getHuLiIntervalDays() {
        return huLiIntervalDays;
    }

    public void setHuLiIntervalDays(String huLiIntervalDays) {
        this.huLiIntervalDays = huLiIntervalDays;
    }

    public String getWages() {
        return wages;
    }

    public void setWages(String wages) {
        this.wages = wages;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }
}
