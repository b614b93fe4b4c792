package formal.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

/** Row of the consumable list: an order header, or an item whose ConsumeContent is in t. */
public class ConsumeHeader extends SectionEntity<ConsumeContent> {
    private String orderId;
    private String debt;
    private String type;

    public ConsumeHeader(boolean isHeader, String header, String orderId, String debt, String type) {
        super(isHeader, header);
        this.orderId = orderId;
        this.debt = debt;
        this.type = type;
    }

    public ConsumeHeader(ConsumeContent t) {
        super(t);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDebt() {
        return debt;
    }

    public String getType() {
        return type;
    }
}
