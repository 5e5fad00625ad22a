package com.velrodex.plugin.notify;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Event describing a purchase, with id, name, category, price and currency.
 */
public class Purchase extends BaseEvent<Purchase> {

	static final String TYPE = StringDecoder.decodeString(""); //$NON-NLS-1$

	static final String ID_KEY = StringDecoder.decodeString("");  //$NON-NLS-1$

	static final String NAME_KEY = StringDecoder.decodeString(""); //$NON-NLS-1$

	static final String CATEGORY_KEY = StringDecoder.decodeString(""); //$NON-NLS-1$

	static final String PRICE_KEY = StringDecoder.decodeString(""); //$NON-NLS-1$

	static final String CURRENCY_KEY = StringDecoder.decodeString(""); //$NON-NLS-1$

	static final BigDecimal MICROS_PER_UNIT = BigDecimal.valueOf(1000000L);

	/**
	 * Returns the {@link Purchase} object for further modification.
	 */
	public Purchase setId(String itemId) {
		predefinedAttributes.put(ID_KEY, itemId);
		return this;
	}

	/**
	 * Returns the {@link Purchase} object for further modification.
	 */
	public Purchase setName(String name) {
		predefinedAttributes.put(NAME_KEY, name);
		return this;
	}

	/**
	 * Returns the {@link Purchase} object for further modification.
	 */
	public Purchase setCategory(String category) {
		predefinedAttributes.put(CATEGORY_KEY, category);
		return this;
	}

	/**
	 * Returns the {@link Purchase} object for further modification.
	 * 
	 * Note: The value is stored converted into micros.
	 */
	public Purchase setPrice(BigDecimal price) {
		if (!validator.isNull(price, PRICE_KEY)) {
			long numericValue = toMicros(price);
			predefinedAttributes.putNumber(PRICE_KEY, numericValue);
		}
		return this;
	}

	/**
	 * Returns the {@link Purchase} object for further modification.
	 */
	public Purchase setCurrency(Currency currency) {
		if (!validator.isNull(currency, CURRENCY_KEY)) {
			String currencyCode = currency.getCurrencyCode();
			predefinedAttributes.put(CURRENCY_KEY, currencyCode);
		}
		return this;
	}

	long toMicros(BigDecimal price) {
		return MICROS_PER_UNIT.multiply(price).longValue();
	}

	@Override
	String getType() {
		return TYPE;
	}

}
