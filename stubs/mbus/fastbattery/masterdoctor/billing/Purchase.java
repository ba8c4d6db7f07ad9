// Stand-in for a purchase the store reports.
package mbus.fastbattery.masterdoctor.billing;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
