/*
 * Client stub for two remote operations. Each one passes its operation name and the input string
 * to the inherited invoke and returns the reply string.
 */
package com.talrero.www;

/**
 * Axis rpc/encoded client for MISExtToAnJi_ShippingOrderPortType.
 */
public class MISExtToAnJi_ShippingOrderBindingStub extends StringBindingStub implements com.talrero.www.MISExtToAnJi_ShippingOrderPortType {

    public MISExtToAnJi_ShippingOrderBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service);
    }

    /**
     * Operation name and input go unchanged to invoke; transport failures reach the caller as
     * RemoteException.
     */
    public java.lang.String invokeShippingOrder(java.lang.String inputString) throws java.rmi.RemoteException {
        return invoke("invokeShippingOrder", inputString);
    }

    public java.lang.String invokeTransport(java.lang.String inputString) throws java.rmi.RemoteException {
        return invoke("invokeTransport", inputString);
    }
}
