/*
 * Single hook for turning on strict mode checks.
 */
package com.soldaria.caloriecounter.util.base;

public interface IStrictMode {
    void enableStrictMode();
}
