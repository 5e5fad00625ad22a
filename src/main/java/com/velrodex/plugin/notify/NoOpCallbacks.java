package com.velrodex.plugin.notify;

class NoOpCallbacks implements ReportCallback {
   @Override
   public void cancelScheduledUpload() {
   }

   @Override
   public boolean rollFileOver() {
      return false;
   }

   @Override
   public void onResult(RawEvent.Outcome factory) {
   }

   @Override
   public void onSessionEnd() {
   }

   @Override
   public void onSessionStart() {
   }

   @Override
   public void onSettingsLoaded(RequestOptions options, String value) {
   }

   @Override
   public void scheduleUpload() {
   }
}
