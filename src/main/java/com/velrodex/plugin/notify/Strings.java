package com.velrodex.plugin.notify;

/** The hidden-string decoder under another name; passes its argument through unchanged. */
public class Strings extends StringDecoder {
}
