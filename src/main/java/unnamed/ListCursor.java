/*
 * Wraps a vector with a cursor; setItems resets the index and caches last index, count and
 * emptiness.
 */
package unnamed;

import java.util.Vector;

public final class ListCursor
{

   public Vector items;
   public int index;
   public int lastIndex;
   public int count;
   public int pageStart;
   public int pageSize;
   private boolean empty;
   boolean reachedEnd;

   public final void setItems(Vector vector)
   {
      reachedEnd = false;
      items = vector;
      empty = items.size() <= 0;
      index = 0;
      // An empty vector gives lastIndex 0, not -1.
      lastIndex = items.size() - 1 >= 0?items.size() - 1:0;
      count = items.size();
   }

   public final int getCount()
   {
      // Emptiness is the flag cached by setItems.
      return this.empty || this.items == null?0:this.items.size();
   }
}
