/*
 * Client stub for one operation that sends a string through the inherited invoke under the name
 * invokeROIE and returns the reply.
 */
package com.talrero.www;

/**
 * Axis rpc/encoded client for MSE_ROIEPortType.
 */
public class MSE_ROIEBindingStub extends StringBindingStub implements com.talrero.www.MSE_ROIEPortType {

    public MSE_ROIEBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service);
    }

    public java.lang.String invokeROIE(java.lang.String inputString) throws java.rmi.RemoteException {
        return invoke("invokeROIE", inputString);
    }
}
