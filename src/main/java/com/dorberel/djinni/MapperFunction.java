/*
 * Mapping from X to Y whose apply may throw checked exceptions.
 */
package com.dorberel.djinni;

@FunctionalInterface
public interface MapperFunction<X, Y> {
  public Y apply(X input) throws Exception;
}
