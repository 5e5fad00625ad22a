package com.velrodex.plugin.notify;

public final class Placeholder {
}
