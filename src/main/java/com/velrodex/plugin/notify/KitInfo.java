/*
 * Immutable description of a kit: its identifier, its version and a type string returned by
 * getSource. AppSettingsKit creates these for kits missing from the remote info.
 */
package com.velrodex.plugin.notify;

public class KitInfo
{
  private final String identifier;
  private final String version;
  private final String type;

  public KitInfo(String identifier, String version, String type) {
    this.identifier = identifier;
    this.version = version;
    this.type = type;
  }

  public String getIdentifier() {
    return this.identifier;
  }

  public String getVersion() {
    return this.version;
  }

  public String getSource() {
    return this.type;
  }
}
