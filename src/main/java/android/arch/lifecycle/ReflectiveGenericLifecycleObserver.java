package android.arch.lifecycle;

import com.velrodex.plugin.notify.Lifecycle;
import com.velrodex.plugin.notify.LifecycleOwner;
import com.velrodex.plugin.notify.Route;
import com.velrodex.plugin.notify.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ReflectiveGenericLifecycleObserver implements GenericLifecycleObserver {
   private static final int CALL_WITH_OWNER_AND_EVENT = 2;
   private static final int CALL_WITH_OWNER = 1;
   private static final int CALL_NO_ARGS = 0;
   static final Map<Class, ClassInfo> CACHE = new HashMap();
   private final ReflectiveGenericLifecycleObserver.ClassInfo info;
   private final Object target;

   ReflectiveGenericLifecycleObserver(Object target) {
      this.target = target;
      this.info = getInfo(this.target.getClass());
   }

   @Override
   public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
      this.dispatchEvent(this.info, owner, event);
   }

   private void dispatchToMethods(List<MethodReference> handlers, LifecycleOwner owner, Lifecycle.Event event) {
      if(handlers != null) {
         for(int index = handlers.size() - 1; index >= 0; --index) {
            this.invokeHandler(handlers.get(index), owner, event);
         }
      }

   }

   private void dispatchEvent(ClassInfo classInfo, LifecycleOwner owner, Lifecycle.Event event) {
      this.dispatchToMethods(classInfo.handlersByEvent.get(event), owner, event);
      this.dispatchToMethods(classInfo.handlersByEvent.get(Lifecycle.Event.ON_ANY), owner, event);
   }

   private void invokeHandler(MethodReference reference, LifecycleOwner owner, Lifecycle.Event event) {
      try {
         // the call type is the number of arguments the handler takes
         switch(reference.callType) {
         case CALL_NO_ARGS:
            reference.method.invoke(this.target, new Object[0]);
            break;
         case CALL_WITH_OWNER:
            reference.method.invoke(this.target, new Object[]{owner});
            break;
         case CALL_WITH_OWNER_AND_EVENT:
            reference.method.invoke(this.target, new Object[]{owner, event});
         }
      } catch (InvocationTargetException e) {
         throw new RuntimeException(StringDecoder.decodeString(""), e.getCause());
      } catch (IllegalAccessException e) {
         throw new RuntimeException(e);
      }
   }

   private static ReflectiveGenericLifecycleObserver.ClassInfo getInfo(Class type) {
      ReflectiveGenericLifecycleObserver.ClassInfo cached = CACHE.get(type);
      return cached != null?cached:createInfo(type);
   }

   private static void verifyAndPut(Map<ReflectiveGenericLifecycleObserver.MethodReference, Lifecycle.Event> handlers, ReflectiveGenericLifecycleObserver.MethodReference reference, Lifecycle.Event event, Class type) {
      Lifecycle.Event existing = handlers.get(reference);
      if(existing != null && event != existing) {
         Method method = reference.method;
         throw new IllegalArgumentException(StringDecoder.decodeString("") + method.getName() + StringDecoder.decodeString("") + type.getName() + StringDecoder.decodeString("") + StringDecoder.decodeString("") + existing + StringDecoder.decodeString("") + event);
      } else {
         if(existing == null) {
            handlers.put(reference, event);
         }

      }
   }

   private static ReflectiveGenericLifecycleObserver.ClassInfo createInfo(Class type) {
      Class superclass = type.getSuperclass();
      HashMap handlers = new HashMap();
      if(superclass != null) {
         ReflectiveGenericLifecycleObserver.ClassInfo superInfo = getInfo(superclass);
         if(superInfo != null) {
            handlers.putAll(superInfo.handlerMap);
         }
      }

      Method[] declaredMethods = type.getDeclaredMethods();
      Class[] interfaces = type.getInterfaces();
      int interfaceCount = interfaces.length;

      for(int interfaceIndex = 0; interfaceIndex < interfaceCount; ++interfaceIndex) {
         Iterator iterator = getInfo(interfaces[interfaceIndex]).handlerMap.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            verifyAndPut(handlers, (ReflectiveGenericLifecycleObserver.MethodReference)entry.getKey(), (Lifecycle.Event)entry.getValue(), type);
         }
      }

      int methodCount = declaredMethods.length;

      for(int methodIndex = 0; methodIndex < methodCount; ++methodIndex) {
         Method method = declaredMethods[methodIndex];
         Route annotation = method.getAnnotation(Route.class);
         if(annotation != null) {
            Class[] parameterTypes = method.getParameterTypes();
            int callType = CALL_NO_ARGS;
            if(parameterTypes.length > 0) {
               if(!parameterTypes[0].isAssignableFrom(LifecycleOwner.class)) {
                  throw new IllegalArgumentException(StringDecoder.decodeString(""));
               }

               callType = CALL_WITH_OWNER;
            }

            Lifecycle.Event event = annotation.target();
            if(parameterTypes.length > 1) {
               if(!parameterTypes[1].isAssignableFrom(Lifecycle.Event.class)) {
                  throw new IllegalArgumentException(StringDecoder.decodeString(""));
               }

               if(event != Lifecycle.Event.ON_ANY) {
                  throw new IllegalArgumentException(StringDecoder.decodeString(""));
               }

               callType = CALL_WITH_OWNER_AND_EVENT;
            }

            if(parameterTypes.length > 2) {
               throw new IllegalArgumentException(StringDecoder.decodeString(""));
            }

            verifyAndPut(handlers, new ReflectiveGenericLifecycleObserver.MethodReference(callType, method), event, type);
         }
      }

      ReflectiveGenericLifecycleObserver.ClassInfo classInfo = new ReflectiveGenericLifecycleObserver.ClassInfo(handlers);
      CACHE.put(type, classInfo);
      return classInfo;
   }

   static class MethodReference {
      final int callType;
      final Method method;

      MethodReference(int callType, Method method) {
         this.callType = callType;
         this.method = method;
         this.method.setAccessible(true);
      }

      @Override
      public boolean equals(Object other) {
         boolean result = true;
         if(this == other) {
            result = true;
         } else if(other != null && this.getClass() == other.getClass()) {
            ReflectiveGenericLifecycleObserver.MethodReference that = (ReflectiveGenericLifecycleObserver.MethodReference)other;
            if(this.callType != that.callType || !this.method.getName().equals(that.method.getName())) {
               result = false;
            }
         } else {
            result = false;
         }

         return result;
      }

      @Override
      public int hashCode() {
         return 31 * this.callType + this.method.getName().hashCode();
      }
   }

   static class ClassInfo {
      final Map<ReflectiveGenericLifecycleObserver.MethodReference, Lifecycle.Event> handlerMap;
      final Map<Lifecycle.Event, List<ReflectiveGenericLifecycleObserver.MethodReference>> handlersByEvent;

      ClassInfo(Map<ReflectiveGenericLifecycleObserver.MethodReference, Lifecycle.Event> handlerMap) {
         this.handlerMap = handlerMap;
         this.handlersByEvent = new HashMap();
         Iterator iterator = handlerMap.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            Lifecycle.Event event = (Lifecycle.Event)entry.getValue();
            List handlers = (List)this.handlersByEvent.get(event);
            if(handlers == null) {
               handlers = new ArrayList();
               this.handlersByEvent.put(event, handlers);
            }

            handlers.add(entry.getKey());
         }

      }
   }
}
