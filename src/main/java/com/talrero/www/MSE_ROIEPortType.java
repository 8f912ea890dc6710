/*
 * Remote port whose one operation sends a string and returns the reply string.
 */
package com.talrero.www;

public interface MSE_ROIEPortType extends java.rmi.Remote {
    public java.lang.String invokeROIE(java.lang.String inputString) throws java.rmi.RemoteException;
}
