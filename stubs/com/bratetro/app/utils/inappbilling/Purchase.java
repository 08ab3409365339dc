// A plain stand-in for the Google Play in-app billing helper's Purchase, in stubs/, not the real
// one.
package com.bratetro.app.utils.inappbilling;

public class Purchase {

    private final String sku;
    private final String originalJson;
    private final String signature;

    Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
