/*
 * Immutable description of one memory mapping built by MemoryMapParser: start address, byte
 * length, permission text and path name.
 */
package com.velrodex.plugin.notify;

class MemoryMapEntry {
    public final long startAddress;
    public final long size;
    public final String permissions;
    public final String pathName;

    public MemoryMapEntry(long startAddress, long size, String permissions, String pathName) {
        this.startAddress = startAddress;
        this.size = size;
        this.permissions = permissions;
        this.pathName = pathName;
    }
}
