package com.velrodex.plugin.notify;

import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Factory class that creates event names and Bundles from raw events.
 */
public class EventBundleFactory {
    private static final String flagParamKey = Strings.decodeString("");
    private static final String itemNameKey = Strings.decodeString("");
    private static final String shareEventName = Strings.decodeString("");
    private static final String currencyKey = Strings.decodeString("");
    private static final Set<String> reservedNames = new HashSet<>(Arrays.asList(
            // Reserved event names.
            Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString(""), Strings.decodeString(""),
            Strings.decodeString("")
    ));

    /**
     * Builds the payload for logging the event, or null if the event
     * is neither a named custom event nor a named predefined event.
     */
    public EventPayload buildPayload(RawEvent event) {
        boolean isCustomEvent = RawEvent.EventType.CUSTOM.equals(
                event.type) && event.customType != null;
        boolean isPredefinedEvent = RawEvent.EventType.PREDEFINED.equals(
                event.type) && event.predefinedType != null;

        if (!isCustomEvent && !isPredefinedEvent) {
            return null;
        }

        Bundle bundle;
        if (isPredefinedEvent) {
            bundle = buildBundle(event);
        } else {
            bundle = new Bundle();
            //put user event keys
            if (event.customAttributes != null)
                putAllParams(bundle, event.customAttributes);
        }

        String name;
        if (isPredefinedEvent) {
            String flagValue = (String) event.predefinedAttributes.get(flagParamKey);
            boolean isFlagFalse =
                    flagValue != null && !Boolean.parseBoolean(flagValue);
            name = mapEventName(event.predefinedType, isFlagFalse);
        } else {
            name = sanitizeEventName(event.customType);
        }
        PluginKit.getLogger().log(Strings.decodeString(""), Strings.decodeString(""));
        return new EventPayload(name, bundle);
    }

    /**
     * Event names that are reserved get a prefix; other names are cleaned,
     * prefixed when they do not start with a letter, and cut to 40 characters.
     */
    private String sanitizeEventName(String name) {
        if (name == null || name.length() == 0) {
            return Strings.decodeString("");
        }

        if (reservedNames.contains(name)) {
            // Add a prefix to name.
            return Strings.decodeString("") + name;
        }

        name = name.replaceAll(Strings.decodeString(""), Strings.decodeString(""));
        if (name.startsWith(Strings.decodeString("")) ||
                name.startsWith(Strings.decodeString("")) ||
                name.startsWith(Strings.decodeString("")) ||
                !Character.isLetter(name.charAt(0))
        ) {
            name = Strings.decodeString("") + name;
        }

        if (name.length() > 40) {
            name = name.substring(0, 40);
        }

        return name;
    }

    /**
     * Parameter names are cleaned, prefixed when they do not start with
     * a letter, and cut to 40 characters.
     */
    private String sanitizeParamName(String name) {
        if (name == null || name.length() == 0) {
            return Strings.decodeString("");
        }

        name = name.replaceAll(Strings.decodeString(""), Strings.decodeString(""));
        if (name.startsWith(Strings.decodeString("")) ||
                name.startsWith(Strings.decodeString("")) ||
                name.startsWith(Strings.decodeString("")) ||
                !Character.isLetter(name.charAt(0))
        ) {
            name = Strings.decodeString("") + name;
        }

        if (name.length() > 40) {
            name = name.substring(0, 40);
        }

        return name;
    }

    private String mapEventName(String name, boolean isFlagFalse) {
        if (isFlagFalse) {
            if (name.equals(Strings.decodeString(""))) {
                return Strings.decodeString("");
            }
            if (name.equals(Strings.decodeString(""))) {
                return Strings.decodeString("");
            }
            if (name.equals(Strings.decodeString(""))) {
                return Strings.decodeString("");
            }
        }

        if (name.equals(Strings.decodeString(""))) {
            return Strings.decodeString("");
        }
        if (name.equals(Strings.decodeString(""))) {
            return Strings.decodeString("");
        }
        if (name.equals(Strings.decodeString(""))) {
            return Strings.decodeString("");
        }
        if (name.equals(Strings.decodeString(""))) {
            return Strings.decodeString("");
        }
        if (name.equals(Strings.decodeString(""))) {
            return Strings.decodeString("");
        }
        if (name.equals(Strings.decodeString(""))) {
            return Strings.decodeString("");
        }
        if (name.equals(shareEventName)) {
            return Strings.decodeString("");
        }
        if (name.equals(Strings.decodeString(""))) {
            return Strings.decodeString("");
        }
        if (name.equals(Strings.decodeString(""))) {
            return Strings.decodeString("");
        }
        if (name.equals(Strings.decodeString(""))) {
            return Strings.decodeString("");
        }
        if (name.equals(Strings.decodeString(""))) {
            return Strings.decodeString("");
        }
        if (name.equals(Strings.decodeString(""))) {
            return Strings.decodeString("");
        }
        return sanitizeEventName(name);
    }

    private Bundle buildBundle(RawEvent event) {
        Bundle bundle = new Bundle();
        if (Strings.decodeString("").equals(event.predefinedType)) {
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putDoubleParam(bundle, Strings.decodeString(""), microsToDouble(
                    event.predefinedAttributes.get(Strings.decodeString(""))));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
        } else if (Strings.decodeString("").equals(event.predefinedType)) {
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putDoubleParam(bundle, Strings.decodeString(""), microsToDouble(
                    event.predefinedAttributes.get(Strings.decodeString(""))));
            putDoubleParam(bundle, Strings.decodeString(""), microsToDouble(
                    event.predefinedAttributes.get(Strings.decodeString(""))));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            bundle.putLong(Strings.decodeString(""), 1);
        } else if (Strings.decodeString("").equals(event.predefinedType)) {
            putLongParam(bundle, Strings.decodeString(""),
                    Long.valueOf((Integer) event.predefinedAttributes.get(Strings.decodeString("")))
            );
            putDoubleParam(bundle, Strings.decodeString(""),
                    microsToDouble(event.predefinedAttributes.get(Strings.decodeString(""))));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
        } else if (Strings.decodeString("").equals(event.predefinedType)) {
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
        } else if (Strings.decodeString("").equals(event.predefinedType)) {
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
        } else if (Strings.decodeString("").equals(event.predefinedType)) {
            putStringParam(bundle, currencyKey,
                    (String) event.predefinedAttributes.get(currencyKey));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
        } else if (shareEventName.equals(event.predefinedType)) {
            putStringParam(bundle, shareEventName,
                    String.valueOf(event.predefinedAttributes.get(shareEventName)));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putStringParam(bundle, Strings.decodeString(""),
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
        } else if (Strings.decodeString("").equals(event.predefinedType)) {
            putStringParam(bundle, currencyKey,
                    (String) event.predefinedAttributes.get(currencyKey));
        } else if (Strings.decodeString("").equals(event.predefinedType)) {
            putStringParam(bundle, currencyKey,
                    (String) event.predefinedAttributes.get(currencyKey));
        } else if (Strings.decodeString("").equals(event.predefinedType)) {
            putStringParam(bundle, currencyKey,
                    (String) event.predefinedAttributes.get(currencyKey));
        } else if (Strings.decodeString("").equals(event.predefinedType)) {
            putStringParam(bundle, itemNameKey,
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
        } else if (Strings.decodeString("").equals(event.predefinedType)) {
            putDoubleParam(bundle, Strings.decodeString(""),
                    toDouble(event.predefinedAttributes.get(Strings.decodeString(""))));
            putStringParam(bundle, itemNameKey,
                    (String) event.predefinedAttributes.get(Strings.decodeString("")));
            putIntParam(bundle, flagParamKey,
                    toFlagInt((String) event.predefinedAttributes.get(flagParamKey)));
        }
        putAllParams(bundle, event.customAttributes);
        return bundle;
    }

    private void putLongParam(Bundle bundle, String key, Long value) {
        if (value == null) {
            return;
        }
        bundle.putLong(key, value);
    }

    private void putIntParam(Bundle bundle, String key, Integer value) {
        if (value == null) {
            return;
        }
        bundle.putInt(key, value);
    }

    private void putStringParam(Bundle bundle, String key, String value) {
        if (value == null) {
            return;
        }
        bundle.putString(key, value);
    }

    private void putDoubleParam(Bundle bundle, String key, Double value) {
        Double doubleValue = toDouble(value);
        if (doubleValue == null) {
            return;
        }
        bundle.putDouble(key, doubleValue);
    }

    private Double toDouble(Object value) {
        String strValue = String.valueOf(value);
        if (value == null) {
            return null;
        }
        return Double.valueOf(strValue);
    }

    private Integer toFlagInt(String value) {
        if (value == null) {
            return null;
        }

        if (value.equals(Strings.decodeString(""))) {
            return 1;
        }

        return 0;
    }

    private Double microsToDouble(Object micros) {
        Long microsLong = (Long) micros;
        if (microsLong == null) {
            return null;
        }

        return new BigDecimal(microsLong).divide(Purchase.MICROS_PER_UNIT).doubleValue();
    }

    private void putAllParams(Bundle bundle, Map<String, Object> params) {
        Object value;
        String key;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            value = entry.getValue();
            key = sanitizeParamName(entry.getKey());
            if (value instanceof String) {
                bundle.putString(key, entry.getValue().toString());
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) entry.getValue());
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) entry.getValue());
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) entry.getValue());
            }
        }
    }
}
