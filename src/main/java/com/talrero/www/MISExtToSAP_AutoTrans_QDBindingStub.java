/*
 * Client stub for a single remote operation that sends one string to the inherited invoke under
 * the name invokeAutoTrans and returns the reply string.
 */
package com.talrero.www;

/**
 * Axis rpc/encoded client for MISExtToSAP_AutoTrans_QDPortType.
 */
public class MISExtToSAP_AutoTrans_QDBindingStub extends StringBindingStub implements com.talrero.www.MISExtToSAP_AutoTrans_QDPortType {

    public MISExtToSAP_AutoTrans_QDBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service);
    }

    public java.lang.String invokeAutoTrans(java.lang.String inputString) throws java.rmi.RemoteException {
        return invoke("invokeAutoTrans", inputString);
    }
}
