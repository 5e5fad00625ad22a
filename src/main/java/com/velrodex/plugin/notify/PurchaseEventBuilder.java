/*
 * Event builder for purchases: price is stored as a whole count of millionths, currency as its
 * code and item count as an Integer. Price and currency are first checked by the inherited
 * validator and left unset when it flags them.
 */
package com.velrodex.plugin.notify;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Subclass of {@link BaseEvent} carrying a purchase's price, currency and item count.
 */
public class PurchaseEventBuilder extends BaseEvent<PurchaseEventBuilder> {

    static final String TYPE = StringDecoder.decodeString("");
    static final String KEY_PRICE = StringDecoder.decodeString("");
    static final String KEY_CURRENCY = StringDecoder.decodeString("");
    static final String KEY_ITEM_COUNT = StringDecoder.decodeString("");

    static final BigDecimal MICROS_PER_UNIT = BigDecimal.valueOf(1000000L);

    public PurchaseEventBuilder setItemCount(int itemCount) {
        predefinedAttributes.putValue(KEY_ITEM_COUNT, Integer.valueOf(itemCount));
        return this;
    }

    public PurchaseEventBuilder setPrice(BigDecimal price) {
        // Only a price the validator doesn't flag is converted; otherwise the attribute is left
        // unset.
        if (!validator.isNull(price, KEY_PRICE)) {
            predefinedAttributes.putValue(KEY_PRICE, Long.valueOf(toMicros(price)));
        }
        return this;
    }

    public PurchaseEventBuilder setCurrency(Currency currency) {
        if (!validator.isNull(currency, KEY_CURRENCY)) {
            predefinedAttributes.put(KEY_CURRENCY, currency.getCurrencyCode());
        }
        return this;
    }

    /**
     * Multiplies by one million and drops the fraction with longValue, e.g. 9.99 gives 9990000 and
     * 0.0000005 gives 0; a product beyond the long range keeps only its low 64 bits.
     */
    long toMicros(BigDecimal price) {
        return MICROS_PER_UNIT.multiply(price).longValue();
    }

    @Override
    String getType() {
        return TYPE;
    }
}
