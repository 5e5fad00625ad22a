package com.velrodex.plugin.notify;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Helper for logging Purchase events.
 */
public class PurchaseEvent extends BaseEvent<PurchaseEvent> {

    static final String TYPE = Strings.decodeString("");
    static final String productIdKey = Strings.decodeString("");
    static final String productNameKey = Strings.decodeString("");
    static final String categoryKey = Strings.decodeString("");
    static final String amountKey = Strings.decodeString("");
    static final String currencyKey = Strings.decodeString("");
    static final String successKey = Strings.decodeString("");

    static final BigDecimal MICROS_PER_UNIT = BigDecimal.valueOf(1_000_000L);

    /**
     * Sets the product id attribute.
     */
    public PurchaseEvent setProductId(String productId) {
        predefinedAttributes.put(productIdKey, productId);
        return this;
    }

    /**
     * Sets the product name attribute.
     */
    public PurchaseEvent setProductName(String productName) {
        predefinedAttributes.put(productNameKey, productName);
        return this;
    }

    /**
     * Sets the category attribute.
     */
    public PurchaseEvent setCategory(String category) {
        predefinedAttributes.put(categoryKey, category);
        return this;
    }

    /**
     * The monetary amount of the item that was purchased.
     * <p>Value is stored in micro-units.
     */
    public PurchaseEvent setAmount(BigDecimal amount) {
        if (!validator.isNull(amount, amountKey)) {
            predefinedAttributes.putNumber(amountKey, toMicros(amount));
        }
        return this;
    }

    /**
     * The currency in which the monetary amount of the purchase is specified.
     */
    public PurchaseEvent setCurrency(Currency currency) {
        if (!validator.isNull(currency, currencyKey)) {
            predefinedAttributes.put(currencyKey, currency.getCurrencyCode());
        }
        return this;
    }

    /**
     * Sets the success attribute.
     */
    public PurchaseEvent setSuccess(boolean success) {
        predefinedAttributes.put(successKey, Boolean.toString(success));
        return this;
    }

    /**
     * The version of this library, sent with uploads.
     */
    static String getVersion() {
        return CoreBuildConfig.VERSION_NAME;
    }

    long toMicros(BigDecimal value) {
        return MICROS_PER_UNIT.multiply(value).longValue();
    }

    @Override
    String getType() {
        return TYPE;
    }
}
