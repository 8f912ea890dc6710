/*
 * Remote interface with two calls, each sending one input string and returning a reply string or
 * throwing RemoteException.
 */
package com.talrero.www;

public interface MISExtToAnJi_ShippingOrderPortType extends java.rmi.Remote {
    public java.lang.String invokeShippingOrder(java.lang.String inputString) throws java.rmi.RemoteException;
    public java.lang.String invokeTransport(java.lang.String inputString) throws java.rmi.RemoteException;
}
