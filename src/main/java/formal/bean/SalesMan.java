/*
 * Holds one sales person's id, label, share and selection state as strings with plain accessors.
 */
package formal.bean;

/** Sales person of a sale; salesSelect is the row state, salesRate the share in percent. */
public class SalesMan {
    private String salesId;
    private String salesText;
    /**
     * Kept as text; totalling shares needs each rate parsed first, since adding strings with +
     * joins them, e.g. "30" + "70" gives "3070", not 100.
     */
    private String salesRate;
    private String salesSelect;

    public String getSalesId() {
        return salesId;
    }

    public void setSalesId(String salesId) {
        this.salesId = salesId;
    }

    public String getSalesText() {
        return salesText;
    }

    public void setSalesText(String salesText) {
        this.salesText = salesText;
    }

    public String getSalesRate() {
        return salesRate;
    }

    public void setSalesRate(String salesRate) {
        this.salesRate = salesRate;
    }

    public String getSalesSelect() {
        return salesSelect;
    }

    public void setSalesSelect(String salesSelect) {
        this.salesSelect = salesSelect;
    }
}
