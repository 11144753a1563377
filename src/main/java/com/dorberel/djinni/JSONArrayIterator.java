/*
 * Walks a JSONArray by index as a typed Iterator, and copies a whole array into an ArrayList
 * through it; casts are unchecked, so a wrong element type fails only where the element is used.
 */
package com.dorberel.djinni;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public final class JSONArrayIterator<E> implements Iterator<E> {
  private JSONArray jsonArray;
  private int length;
  private int index;

  public static <Element> ArrayList<Element> toArrayList(JSONArray jsonArray) {
    JSONArrayIterator<Element> iterator = new JSONArrayIterator<Element>(jsonArray);
    ArrayList<Element> list = new ArrayList<Element>();
    while (iterator.hasNext()) {
      list.add(iterator.next());
    }
    return list;
  }

  public JSONArrayIterator(JSONArray jsonArray) {
    this.jsonArray = jsonArray;
    // Length is read once here, so items appended to the array later are not visited.
    this.length = jsonArray.length();
    index = 0;
  }

  @Override
  public boolean hasNext() {
    return index < length;
  }

  @Override
  public E next() {
    try {
      // Past the end, get throws JSONException and this returns null.
      return (E) jsonArray.get(index++);
    } catch (JSONException e) {
      return null;
    }
  }
}
