// A stand-in for the MSA OAID SDK's IIdentifierListener, which has no Maven coordinates; not the MSA SDK.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
