/*
 * JAX-RPC service view of the shipping-order service: it reports Port0's address and returns a
 * Port0 stub bound either to that address or to a given URL.
 */
package com.talrero.www;

import java.net.URL;

public interface MISExtToAnJi_ShippingOrderService extends javax.xml.rpc.Service {
    public String getMISExtToAnJi_ShippingOrderPort0Address();

    public com.talrero.www.MISExtToAnJi_ShippingOrderPortType getMISExtToAnJi_ShippingOrderPort0() throws javax.xml.rpc.ServiceException;

    public com.talrero.www.MISExtToAnJi_ShippingOrderPortType getMISExtToAnJi_ShippingOrderPort0(URL portAddress) throws javax.xml.rpc.ServiceException;
}
