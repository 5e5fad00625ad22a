package com.velrodex.plugin.notify;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;

public class ReflectiveEventSink implements EventSink {
   private static final String SEND_METHOD_NAME = StringDecoder.decodeString("");
   private static final String SERVICE_CLASS_NAME = StringDecoder.decodeString("");
   private static final String FACTORY_METHOD_NAME = StringDecoder.decodeString("");
   private final Method sendMethod;
   private final Object target;

   public static EventSink create(Context context) {
      Class serviceClass = loadServiceClass(context);
      EventSink sink;
      if(serviceClass == null) {
         sink = null;
      } else {
         Object service = instantiateService(context, serviceClass);
         if(service == null) {
            sink = null;
         } else {
            Method method = findSendMethod(context, serviceClass);
            if(method == null) {
               sink = null;
            } else {
               sink = new ReflectiveEventSink(service, method);
            }
         }
      }

      return sink;
   }

   private static Class loadServiceClass(Context context) {
      Object fallback = null;

      Class serviceClass;
      try {
         serviceClass = context.getClassLoader().loadClass(SERVICE_CLASS_NAME);
      } catch (Exception e) {
         serviceClass = (Class)fallback;
      }

      return serviceClass;
   }

   private static Object instantiateService(Context context, Class serviceClass) {
      Object fallback = null;

      Object service;
      try {
         service = serviceClass.getDeclaredMethod(FACTORY_METHOD_NAME, new Class[]{Context.class}).invoke(serviceClass, new Object[]{context});
      } catch (Exception e) {
         service = fallback;
      }

      return service;
   }

   private static Method findSendMethod(Context context, Class serviceClass) {
      Object fallback = null;

      Method method;
      try {
         method = serviceClass.getDeclaredMethod(SEND_METHOD_NAME, new Class[]{String.class, String.class, Bundle.class});
      } catch (Exception e) {
         method = (Method)fallback;
      }

      return method;
   }

   public ReflectiveEventSink(Object target, Method sendMethod) {
      this.target = target;
      this.sendMethod = sendMethod;
   }

   @Override
   public void logEvent(String name, Bundle params) {
      this.logEventWithOrigin(StringDecoder.decodeString(""), name, params);
   }

   @Override
   public void logEventWithOrigin(String origin, String name, Bundle params) {
      try {
         this.sendMethod.invoke(this.target, new Object[]{origin, name, params});
      } catch (Exception e) {
         ;
      }

   }
}
