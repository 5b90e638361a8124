// Stand-in for the MSA device-identifier (OAID) SDK (not served by any registry): what the SDK
// hands its listener, holding the OAID.
package com.bun.miitmdid.core;

public interface IdSupplier {
    String getOAID();
}
