package com.velrodex.plugin.notify;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class KeyIndexedMap<K, V> extends LinkedEntryMap<K, V> {
   private HashMap<K, LinkedEntryMap.Node<K, V>> index = new HashMap();

   @Override
   protected LinkedEntryMap.Node<K, V> findEntry(K key) {
      return this.index.get(key);
   }

   @Override
   public V putIfAbsent(@NonNull K key, @NonNull V value) {
      LinkedEntryMap.Node<K, V> node = this.findEntry(key);
      if(node != null) {
         return node.value;
      } else {
         this.index.put(key, this.createNode(key, value));
         return null;
      }
   }

   @Override
   public V remove(@NonNull K key) {
      V removed = super.remove(key);
      this.index.remove(key);
      return removed;
   }

   public boolean contains(Object key) {
      return this.index.containsKey(key);
   }

   public Map.Entry<K, V> getEntry(K key) {
      return this.contains(key)?this.index.get(key).entry:null;
   }
}
