/*
 * Holds one pay mode's id, label, selection state and amount as strings with plain accessors.
 */
package formal.bean;

/** Pay mode; paySelect is the row state, payMoney the amount typed in. */
public class PayMode {
    private String payId;
    private String payText;
    /**
     * Starts as an empty string, not null, so the amount can be read before anything is typed; the
     * other three fields start null.
     */
    private String payMoney = "";
    private String paySelect;

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getPayText() {
        return payText;
    }

    public void setPayText(String payText) {
        this.payText = payText;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getPaySelect() {
        return paySelect;
    }

    public void setPaySelect(String paySelect) {
        this.paySelect = paySelect;
    }
}
