/*
 * Client stub for a single remote operation that sends one string to the inherited invoke under
 * the name invokeDispatchGR and returns the reply.
 */
package com.talrero.www;

/**
 * Axis rpc/encoded client for MISExt_DispatchGR_PubPortType.
 */
public class MISExt_DispatchGR_PubBindingStub extends StringBindingStub implements com.talrero.www.MISExt_DispatchGR_PubPortType {

    public MISExt_DispatchGR_PubBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service);
    }

    public java.lang.String invokeDispatchGR(java.lang.String inputString) throws java.rmi.RemoteException {
        return invoke("invokeDispatchGR", inputString);
    }
}
