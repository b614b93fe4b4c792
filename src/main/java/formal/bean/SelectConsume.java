/*
 * Holds one chosen consumption row: the ids linking it to its nursing item, order and product,
 * display fields, count, amount and wages as strings, an enable flag and the list of beauticians
 * on the row. Accessors only store and return values; no field is derived from another.
 */
package formal.bean;

import java.util.List;

/** Chosen consumption row with its beauticians. */
public class SelectConsume {
    private String consumeNursingId;
    private String nursingId;
    private String no;
    private String name;
    private String type;
    /**
     * Count, amount and wages are text; multiplying or adding them needs parsing first, and each
     * is null until set.
     */
    private String count;
    private String amount;
    private String wages;
    private String worthTypeName;
    /**
     * Order, order line and product ids are independent strings; nothing checks that they belong
     * to the same order.
     */
    private String orderId;
    private String orderNursingId;
    private String orderProductId;
    private String productId;
    private String productNursingId;
    private String huLiIntervalDays;
    /**
     * Reads false until set, so a new row starts disabled.
     */
    private boolean enable;
    /**
     * Null until setSelectBea runs; code that loops over the beauticians must check for that.
     */
    private List<SelectBea> selectBea;

    public String getConsumeNursingId() {
        return consumeNursingId;
    }

    public void setConsumeNursingId(String consumeNursingId) {
        this.consumeNursingId = consumeNursingId;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getWages() {
        return wages;
    }

    public void setWages(String wages) {
        this.wages = wages;
    }

    public String getWorthTypeName() {
        return worthTypeName;
    }

    public void setWorthTypeName(String worthTypeName) {
        this.worthTypeName = worthTypeName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<SelectBea> getSelectBea() {
        return selectBea;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list, or to the
     * one getSelectBea returns, change this row.
     */
    public void setSelectBea(List<SelectBea> selectBea) {
        this.selectBea = selectBea;
    }
}
