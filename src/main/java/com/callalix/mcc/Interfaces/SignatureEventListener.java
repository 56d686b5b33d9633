/*
 * Two callbacks: one for a signature starting, one for clearing.
 */
package com.callalix.mcc.Interfaces;

public interface SignatureEventListener
{
    void onSignatureStart();
    void onSignatureClear();
}
