package unnamed;

/**
 * vCard TITLE property with one value, the job title.
 */
public final class TitleTextItem extends VCardProperty {
   public TitleTextItem() {
      this.propertyName = "TITLE";
      this.setValueCount(1);
   }

   public final String getText() {
      return this.getFirstValue();
   }

   public final void unescape(String value) {
      this.setFirstValue(value);
   }
}
