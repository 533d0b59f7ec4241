/*
 * Stand-in for the MSA device identifier SDK (com.bun.miitmdid), which is not served: what a supplier gives (the
 * stand-in never makes one).
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}
