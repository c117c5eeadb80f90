/*
 * Callback that receives entered text, the index to update and the object that produced it.
 */
package unnamed;

public abstract interface InputListener {
  abstract void onInput(String content, int updateIndex, Object source);
}
