// A stand-in for the MSA OAID SDK's IdSupplierImpl, which has no Maven coordinates; not the MSA SDK.
// The empty supplier: it has no OAID.
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {

    @Override
    public String getOAID() {
        return "";
    }
}
