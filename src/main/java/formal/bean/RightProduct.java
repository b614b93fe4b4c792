/*
 * Groups a title with a list of items; the list is stored and returned as the same reference, so
 * changes made through either side show in both.
 */
package formal.bean;

import java.util.List;

/** Titled group of product pictures. */
public class RightProduct {
    private String title;
    private List<RightProductItem> item;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<RightProductItem> getItem() {
        return item;
    }

    public void setItem(List<RightProductItem> item) {
        this.item = item;
    }
}
