package com.velrodex.plugin.notify;

/**
 * Token 容器类
 */
public abstract class TokenHolder {
    private final String value;
    private final String secret;
    private static final String defaultSecret = Strings.decodeString("fyRWKiwtJSZ8");

    public TokenHolder(String value) {
        this(value, Strings.decodeString("fyRWKiwtJSZ8"));
    }

    // 构造方法
    public TokenHolder(String value, String secret) {
        this.value = value;
        this.secret = secret;
    }

    // 返回 Token
    public String getValue() {
        return value;
    }

    // 返回 token secret
    public String getSecret() {
        return secret;
    }

    public static class SecondToken extends TokenHolder {
        public SecondToken(String value) {
            super(value);
        }

        public SecondToken(String value, String secret) {
            super(value, secret);
        }
    }

    public static class FirstToken extends TokenHolder {
        public FirstToken(String value) {
            super(value);
        }

        public FirstToken(String value, String secret) {
            super(value, secret);
        }
    }
}
