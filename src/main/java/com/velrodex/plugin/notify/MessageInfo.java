package com.velrodex.plugin.notify;

public class MessageInfo {
    public  final String messageId;
    public  final  String title;
    public  final  String url;
    public  final  String body;
    public  final  String link;
    public  final  boolean sticky;
    public  final ImageInfo image;

    public static final String keyOne = StringDecoder.decodeString("");
    public static final String keyTwo = StringDecoder.decodeString("");
    public static final String keyThree = StringDecoder.decodeString("");

    public MessageInfo(String messageId, String title, String url, String body, String link, boolean sticky, ImageInfo image) {
        this.messageId = messageId;
        this.title = title;
        this.url = url;
        this.body = body;
        this.link = link;
        this.sticky = sticky;
        this.image = image;
    }
}
