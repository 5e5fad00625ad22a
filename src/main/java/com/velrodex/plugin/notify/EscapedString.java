package com.velrodex.plugin.notify;

public class EscapedString extends ParamBuilder<EscapedString> {
   private final String escapedValue;

   public EscapedString(String value) {
      if(value == null) {
         throw new NullPointerException(StringDecoder.decodeString(""));
      } else {
         this.escapedValue = EventPayload.escape(value);
      }
   }

   String getEscapedValue() {
      return this.escapedValue;
   }

   @Override
   public String toString() {
      return StringDecoder.decodeString("") + this.escapedValue + "\"" + StringDecoder.decodeString("") + this.params + StringDecoder.decodeString("");
   }
}
