package com.velrodex.plugin.notify;

public class ChannelConfig {
    public final String channelId;
    public final String channelName;
    public final String channelDescription;
    public final boolean showBadge;
    public final String sound;
    public final boolean lights;
    public final String group;
    public final String title;
    public final String message;
    public final String summary;
    public final String ticker;
    public final String subText;


    public ChannelConfig(String channelId, String channelName, String channelDescription, boolean showBadge, String sound, boolean lights,String group) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
        this.showBadge = showBadge;
        this.sound = sound;
        this.lights = lights;
        this.group = group;
        this.title = channelId;
        this.message = channelName;
        this.summary = channelDescription;
        this.ticker = sound;
        this.subText = group;
    }
}
