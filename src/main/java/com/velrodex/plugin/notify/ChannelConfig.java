package com.velrodex.plugin.notify;

public class ChannelConfig {
    public final String channelId;
    public final String channelName;
    public final String channelDescription;
    public final boolean showBadge;
    public final String sound;
    public final boolean lights;
    public final String group;


    public ChannelConfig(String channelId, String channelName, String channelDescription, boolean showBadge, String sound, boolean lights,String group) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
        this.showBadge = showBadge;
        this.sound = sound;
        this.lights = lights;
        this.group = group;
    }
}
