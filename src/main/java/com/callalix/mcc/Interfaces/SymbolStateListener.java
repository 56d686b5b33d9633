/*
 * Three callbacks, each given the SymbolMarker that was added, selected or removed.
 */
package com.callalix.mcc.Interfaces;

import com.callalix.mcc.extended.SymbolMarker;

public interface SymbolStateListener
{
    void onSymbolAdded(SymbolMarker marker);
    void onSymbolSelected(SymbolMarker marker);
    void onRemoved(SymbolMarker marker);
}
