/*
 * Remote interface with one call that takes an input string and returns a reply string.
 */
package com.talrero.www;

public interface MISExt_DispatchGR_PubPortType extends java.rmi.Remote {
    public java.lang.String invokeDispatchGR(java.lang.String inputString) throws java.rmi.RemoteException;
}
