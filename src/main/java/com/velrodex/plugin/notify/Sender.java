package com.velrodex.plugin.notify;

interface Sender {
  boolean send(NotificationRequest request);
}
