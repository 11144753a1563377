/*
 * Applies a mapper to every element an iterator yields and collects the results in order.
 */
package com.dorberel.djinni;

import java.util.ArrayList;
import java.util.Iterator;

public final class MapperIterator {
  public static <TO, TI> ArrayList<TO> mapToArrayList(Iterator<TI> iterator, MapperFunction<? super TI, ? extends TO> mapper) throws Exception {
    ArrayList<TO> list = new ArrayList<TO>();
    while(iterator.hasNext()) {
      TI inputValue = iterator.next();
      // An exception from the mapper stops the loop and propagates, and the partial list is
      // dropped.
      TO object = mapper.apply(inputValue);
      list.add(object);
    }
    return list;
  }
}
