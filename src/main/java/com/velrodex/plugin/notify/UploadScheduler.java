package com.velrodex.plugin.notify;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class UploadScheduler implements ReportCallback {
   static final int NO_INTERVAL = -1;
   boolean collectCustomEvents;
   boolean collectPredefinedEvents;
   ChannelReader channelReader;
   private final Context context;
   private final RequestFactory requestFactory;
   private final ScheduledExecutorService executor;
   boolean forwardEvents;
   boolean forwardRepeatedEvents;
   EventFilter eventFilter;
   private final EventForwarder eventForwarder;
   private final ReportSession fileStore;
   final ReportInfo reportInfo;
   private final Kit kit;
   private final AtomicReference<ScheduledFuture<?>> scheduledUpload;
   FileSender uploader;
   volatile int uploadIntervalSeconds;

   public UploadScheduler(Kit kit, Context context, ScheduledExecutorService executor, ReportSession fileStore, RequestFactory requestFactory, ReportInfo reportInfo, EventForwarder eventForwarder) {
      this.scheduledUpload = new AtomicReference();
      this.channelReader = new ChannelReader();
      this.eventFilter = new RejectAllFilter();
      this.collectCustomEvents = true;
      this.collectPredefinedEvents = true;
      this.uploadIntervalSeconds = NO_INTERVAL;
      this.forwardEvents = false;
      this.forwardRepeatedEvents = false;
      this.kit = kit;
      this.context = context;
      this.executor = executor;
      this.fileStore = fileStore;
      this.requestFactory = requestFactory;
      this.reportInfo = reportInfo;
      this.eventForwarder = eventForwarder;
   }

   @Override
   public void onSettingsLoaded(RequestOptions options, String urlOverride) {
      this.uploader = ThrottledFileSender.create(new ReportFileUploader(this.kit, urlOverride, options.uploadUrl, this.requestFactory, this.channelReader.resolveChannel(this.context)));
      this.fileStore.setSettings(options);
      this.forwardEvents = options.forwardEvents;
      this.forwardRepeatedEvents = options.forwardRepeatedEvents;
      PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString("") + StringDecoder.decodeString(this.forwardEvents?"":""));
      PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString("") + StringDecoder.decodeString(this.forwardRepeatedEvents?"":""));
      this.collectCustomEvents = options.collectCustomEvents;
      PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString("") + StringDecoder.decodeString(this.collectCustomEvents?"":""));
      this.collectPredefinedEvents = options.collectPredefinedEvents;
      PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString("") + StringDecoder.decodeString(this.collectPredefinedEvents?"":""));
      if(options.samplingModulus > 1) {
         PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString(""));
         this.eventFilter = new SamplingFilter(options.samplingModulus);
      }

      this.uploadIntervalSeconds = options.uploadIntervalSeconds;
      this.scheduleRecurring(0L, this.uploadIntervalSeconds);
   }

   @Override
   public void onResult(RawEvent.Outcome factory) {
      RawEvent event = factory.create(this.reportInfo);
      if(!this.collectCustomEvents && RawEvent.EventType.CUSTOM.equals(event.type)) {
         PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString("") + event);
      } else if(!this.collectPredefinedEvents && RawEvent.EventType.PREDEFINED.equals(event.type)) {
         PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString("") + event);
      } else if(this.eventFilter.isFiltered(event)) {
         PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString("") + event);
      } else {
         try {
            this.fileStore.writeEvent(event);
         } catch (IOException e) {
            PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString("") + event, e);
         }

         this.scheduleUpload();
         boolean forwardable;
         if(!RawEvent.EventType.CUSTOM.equals(event.type) && !RawEvent.EventType.PREDEFINED.equals(event.type)) {
            forwardable = false;
         } else {
            forwardable = true;
         }

         boolean repeated;
         if(StringDecoder.decodeString("").equals(event.predefinedType)) {
            repeated = true;
         } else {
            repeated = false;
         }

         if(this.forwardEvents && forwardable) {
            if(!repeated || this.forwardRepeatedEvents) {
               try {
                  this.eventForwarder.forwardEvent(event);
               } catch (Exception e) {
                  PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString("") + event, e);
               }
            }
         }
      }

   }

   @Override
   public void scheduleUpload() {
      boolean hasInterval;
      if(this.uploadIntervalSeconds != NO_INTERVAL) {
         hasInterval = true;
      } else {
         hasInterval = false;
      }

      if(hasInterval) {
         this.scheduleRecurring(this.uploadIntervalSeconds, this.uploadIntervalSeconds);
      }

   }

   @Override
   public void sendPendingFiles() {
      int sentCount = 0;
      if(this.uploader == null) {
         IoUtils.log(this.context, StringDecoder.decodeString(""));
      } else {
         IoUtils.log(this.context, StringDecoder.decodeString(""));
         List<File> files = this.fileStore.getPendingFiles();

         try {
            boolean sent;
            do {
               if(files.size() <= 0) {
                  break;
               }

               IoUtils.log(this.context, String.format(Locale.US, StringDecoder.decodeString(""), files.size()));
               sent = this.uploader.sendFiles(files);
               if(sent) {
                  sentCount += files.size();
                  this.fileStore.deleteFiles(files);
               }

               if(!sent) {
                  break;
               }

               files = this.fileStore.getPendingFiles();
            } while(true);
         } catch (Exception e) {
            IoUtils.logError(this.context, StringDecoder.decodeString("") + e.getMessage(), e);
         }

         if(sentCount == 0) {
            this.fileStore.deleteOldestPendingFiles();
         }
      }

   }

   @Override
   public void cancelScheduledUpload() {
      if(this.scheduledUpload.get() != null) {
         IoUtils.log(this.context, StringDecoder.decodeString(""));
         this.scheduledUpload.get().cancel(false);
         this.scheduledUpload.set(null);
      }

   }

   @Override
   public void onSessionEnd() {
      this.fileStore.closeActiveFile();
   }

   @Override
   public boolean rollFileOver() {
      try {
         return this.fileStore.rollFileOver();
      } catch (IOException e) {
         IoUtils.logError(this.context, StringDecoder.decodeString(""), e);
         return false;
      }
   }

   void scheduleRecurring(long initialDelay, long period) {
      if(this.scheduledUpload.get() == null) {
         UploadRunnable task = new UploadRunnable(this.context, this);
         IoUtils.log(this.context, StringDecoder.decodeString("") + period + StringDecoder.decodeString(""));

         try {
            this.scheduledUpload.set(this.executor.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.SECONDS));
         } catch (RejectedExecutionException e) {
            IoUtils.logError(this.context, StringDecoder.decodeString(""), e);
         }
      }

   }
}
