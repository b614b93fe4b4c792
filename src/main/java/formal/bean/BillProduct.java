/*
 * A mutable bean of string fields plus a list of Nursing entries. ProductAdapter shows no, name,
 * originalPrice and price, and flips productSelect between "0" and "1". The product dialog's
 * confirm then keeps the products whose value is "1".
 */
package formal.bean;

import java.io.Serializable;
import java.util.List;

/** Product or card on a bill; numbers are kept as text. Serializable: sent to BillDetailActivity in a Bundle. */
public class BillProduct implements Serializable {
    private String bId;
    private String no;
    private String name;
    private String type;
    /**
     * price is the selling price that ProductAdapter puts in its value column; originalPrice is
     * the list price shown in its price column.
     */
    private String price;
    private String originalPrice;
    private String activityPrice;
    /**
     * count and the paid and gift times are also strings, so callers must parse them before doing
     * arithmetic.
     */
    private String count;
    private String timesOfPaied;
    private String timesOfGift;
    private String consumeRate;
    /**
     * This is "1" when ticked. It must be set before the product is bound, because ProductAdapter
     * calls equals on it.
     */
    private String productSelect;
    /**
     * The list is serialized together with the bean, so each Nursing in it must itself be
     * Serializable, or writing the bean throws NotSerializableException.
     */
    private List<Nursing> item;

    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setActivityPrice(String activityPrice) {
        this.activityPrice = activityPrice;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTimesOfPaied() {
        return timesOfPaied;
    }

    public void setTimesOfPaied(String timesOfPaied) {
        this.timesOfPaied = timesOfPaied;
    }

    public String getTimesOfGift() {
        return timesOfGift;
    }

    public void setTimesOfGift(String timesOfGift) {
        this.timesOfGift = timesOfGift;
    }

    public String getConsumeRate() {
        return consumeRate;
    }

    public void setConsumeRate(String consumeRate) {
        this.consumeRate = consumeRate;
    }

    public String getProductSelect() {
        return productSelect;
    }

    public void setProductSelect(String productSelect) {
        this.productSelect = productSelect;
    }

    public List<Nursing> getItem() {
        return item;
    }

    public void setItem(List<Nursing> item) {
        this.item = item;
    }
}
