// A stand-in for the MSA OAID SDK's IdSupplier (com.bun.miitmdid), which has no Maven coordinates;
// not the MSA SDK.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
