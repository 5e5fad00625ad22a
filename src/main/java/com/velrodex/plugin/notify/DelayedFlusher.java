package com.velrodex.plugin.notify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class DelayedFlusher {
   private static final int DEFAULT_DELAY_MS = 5000;
   private final ScheduledExecutorService executor;
   private final List<DelayedFlusher.FlushListener> listeners = new ArrayList<>();
   final AtomicReference<ScheduledFuture<?>> scheduledTask = new AtomicReference();
   boolean scheduled = true;
   private volatile boolean enabled = true;

   public DelayedFlusher(ScheduledExecutorService executor) {
      this.executor = executor;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   private void flushAll() {
      Iterator<DelayedFlusher.FlushListener> iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         iterator.next().flush();
      }

   }

   public void addListener(DelayedFlusher.FlushListener listener) {
      this.listeners.add(listener);
   }

   public void cancel() {
      this.scheduled = false;
      ScheduledFuture task = this.scheduledTask.getAndSet(null);
      if(task != null) {
         task.cancel(false);
      }

   }

   public void schedule() {
      if(this.enabled && !this.scheduled) {
         this.scheduled = true;

         try {
            this.scheduledTask.compareAndSet(null, this.executor.schedule(new Runnable() {
               @Override
               public void run() {
                  DelayedFlusher.this.scheduledTask.set(null);
                  DelayedFlusher.this.flushAll();
               }
            }, DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS));
         } catch (RejectedExecutionException e) {
            PluginKit.getLogger().warn(StringDecoder.decodeString(""), StringDecoder.decodeString(""), e);
         }
      }

   }

   public interface FlushListener {
      void flush();
   }
}
