/*
 * Callbacks for a background task: a start signal and an untyped finishing result.
 */
package com.belromex.muve;

public interface AsyncInterface
{
    public void onStart();
    public void onFinish(Object result);
}
