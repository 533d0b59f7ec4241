/*
 * Stand-in for the MSA device identifier SDK (com.bun.miitmdid), which is not served: where the identifiers are
 * reported.
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
