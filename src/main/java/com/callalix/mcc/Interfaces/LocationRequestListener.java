/*
 * Single-method callback implemented by code reacting to granted location access.
 */
package com.callalix.mcc.Interfaces;

public interface LocationRequestListener
{
    void onLocationAccessGranted();

}
