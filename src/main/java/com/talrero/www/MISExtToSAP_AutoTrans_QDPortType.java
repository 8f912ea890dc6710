/*
 * Remote interface with one call: send an input string, get a reply string.
 */
package com.talrero.www;

public interface MISExtToSAP_AutoTrans_QDPortType extends java.rmi.Remote {
    public java.lang.String invokeAutoTrans(java.lang.String inputString) throws java.rmi.RemoteException;
}
