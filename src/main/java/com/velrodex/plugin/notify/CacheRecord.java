package com.velrodex.plugin.notify;

/**
 * The user facts stored beside a session: id, name and email.
 */
class CacheRecord {
    public static final CacheRecord EMPTY = new CacheRecord(null, null, null);

    public final String id;
    public final String name;
    public final String email;

    public CacheRecord(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }
}
