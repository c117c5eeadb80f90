/*
 * Computes a standard CRC-32 incrementally over byte arrays, using a 256-entry table built once.
 */
package unnamed;

public final class Crc32Checksum {

   /**
    * Holds the finished CRC; update inverts it back into the running register, so successive calls
    * extend one checksum.
    */
   private int crc = 0;
   private static int[] table;


   static {
      // lookup table for the reflected polynomial 0xEDB88320
      int[] entries = new int[256];

      for(int index = 0; index < 256; ++index) {
         int value = index;
         int bit = 8;

         while(--bit >= 0) {
            if((value & 1) != 0) {
               // -306674912 is that polynomial as a signed int.
               value = -306674912 ^ value >>> 1;
            } else {
               value >>>= 1;
            }
         }

         entries[index] = value;
      }

      table = entries;
   }

   public final int getCrc() {
      return this.crc;
   }

   public final void reset() {
      this.crc = 0;
   }

   public final void update(byte[] data) {
      int offset = 0;
      int value = ~this.crc;
      int remaining = data.length;

      while(true) {
         --remaining;
         if(remaining < 0) {
            this.crc = ~value;
            return;
         }

         // Bytes are signed, but & 255 keeps the index within 0..255.
         value = table[(value ^ data[offset++]) & 255] ^ value >>> 8;
      }
   }
}
