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
   public void onResult(RawEvent.Outcome result) {
   }

   @Override
   public void onSessionEnd() {
   }

   @Override
   public void sendPendingFiles() {
   }

   @Override
   public void onSettingsLoaded(RequestOptions settings, String urlOverride) {
   }

   @Override
   public void scheduleUpload() {
   }
}
