/*
 * Pairs a product category id with its name, two strings with plain getters and setters and no
 * checks.
 */
package formal.bean;

/** Product category in the product list. */
public class Product {
    private String productId;
    private String productName;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
