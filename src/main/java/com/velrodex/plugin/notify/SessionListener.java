package com.velrodex.plugin.notify;

/**
 * Told when the events written so far have been moved into a pending file.
 */
interface SessionListener {
    void onRolledOver(String pendingFileName);
}
