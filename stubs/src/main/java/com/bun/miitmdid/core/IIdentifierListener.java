// Stand-in for the MSA device-identifier (OAID) SDK (not served by any registry): the listener
// InitSdk answers.
package com.bun.miitmdid.core;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
