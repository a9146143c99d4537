/*
 * Lets running work poll whether it has been asked to stop.
 */
package com.selsaza.core.interfaces;

@FunctionalInterface
public interface ICancel {
    boolean isCancel();
}
