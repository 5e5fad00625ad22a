package com.velrodex.plugin.notify;

import java.io.File;
import java.util.List;

class ThrottledFileSender implements FileSender {
   private static final double BACKOFF_RANDOMIZATION = 0.1D;
   private static final int BASE_DELAY_MS = 1000;
   private static final int MAX_BACKOFF_EXPONENT = 8;
   private static final int MAX_RETRIES = 5;
   private final ReportFileUploader sender;
   private final TimeGate sendGate;

   public static ThrottledFileSender create(ReportFileUploader uploader) {
      return new ThrottledFileSender(uploader, new TimeGate(new IntervalState(new JitteredBackoff(new ExponentialDelay(BASE_DELAY_MS, MAX_BACKOFF_EXPONENT), BACKOFF_RANDOMIZATION), new RetryLimit(MAX_RETRIES))));
   }

   ThrottledFileSender(ReportFileUploader sender, TimeGate sendGate) {
      this.sender = sender;
      this.sendGate = sendGate;
   }

   @Override
   public boolean sendFiles(List<File> files) {
      long now = System.nanoTime();
      if(this.sendGate.isIntervalElapsed(now)) {
         if(this.sender.sendFiles(files)) {
            this.sendGate.reset();
            return true;
         } else {
            this.sendGate.markTick(now);
            return false;
         }
      } else {
         return false;
      }
   }
}
