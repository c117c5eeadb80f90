/*
 * A vCard NOTE property with one value; getTitle returns it, and unescape stores its input
 * unchanged.
 */
package unnamed;

public final class NoteItem extends VCardProperty {
   public NoteItem() {
      this.propertyName = "NOTE";
      this.setValueCount(1);
   }

   public final String getTitle() {
      return this.getFirstValue();
   }

   public final void unescape(String value) {
      this.setFirstValue(value);
   }
}
