package com.velrodex.plugin.notify;

interface BooleanCheck {
    boolean check();
}
