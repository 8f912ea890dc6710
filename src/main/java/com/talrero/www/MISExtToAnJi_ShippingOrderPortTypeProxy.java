/*
 * Implements the shipping-order port interface by forwarding each call to a locator-built stub.
 * The stub is created in the constructor and rebuilt on demand while it is still null.
 */
package com.talrero.www;

/**
 * Wraps the locator's Port0 stub, built for the endpoint given to the constructor or to
 * setEndpoint; with no endpoint yet there is no stub.
 */
public class MISExtToAnJi_ShippingOrderPortTypeProxy implements com.talrero.www.MISExtToAnJi_ShippingOrderPortType {
  private String _endpoint = null;
  private com.talrero.www.MISExtToAnJi_ShippingOrderPortType mISExtToAnJi_ShippingOrderPortType = null;
  
  public MISExtToAnJi_ShippingOrderPortTypeProxy() {
    _initMISExtToAnJi_ShippingOrderPortTypeProxy();
  }
  
  public MISExtToAnJi_ShippingOrderPortTypeProxy(String endpoint) {
    _endpoint = endpoint;
    _initMISExtToAnJi_ShippingOrderPortTypeProxy();
  }
  
  /**
   * Any ServiceException from the locator, such as one for a null or malformed address, is caught
   * and ignored. That leaves the stub field null, so the next call tries again.
   */
  private void _initMISExtToAnJi_ShippingOrderPortTypeProxy() {
    try {
      com.talrero.www.MISExtToAnJi_ShippingOrderServiceLocator locator = new com.talrero.www.MISExtToAnJi_ShippingOrderServiceLocator();
      locator.setMISExtToAnJi_ShippingOrderPort0EndpointAddress(_endpoint);
      mISExtToAnJi_ShippingOrderPortType = locator.getMISExtToAnJi_ShippingOrderPort0();
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * An existing stub is retargeted in place through the standard JAX-RPC endpoint address
   * property; without one, the new address is used when the stub is next built.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (mISExtToAnJi_ShippingOrderPortType != null)
      ((javax.xml.rpc.Stub)mISExtToAnJi_ShippingOrderPortType)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public com.talrero.www.MISExtToAnJi_ShippingOrderPortType getMISExtToAnJi_ShippingOrderPortType() {
    // Uses the same lazy build as the invoke methods, so this can still return null if the build
    // fails again.
    if (mISExtToAnJi_ShippingOrderPortType == null)
      _initMISExtToAnJi_ShippingOrderPortTypeProxy();
    return mISExtToAnJi_ShippingOrderPortType;
  }
  
  public java.lang.String invokeShippingOrder(java.lang.String inputString) throws java.rmi.RemoteException{
    // A null stub triggers another build attempt before the call is forwarded.
    if (mISExtToAnJi_ShippingOrderPortType == null)
      _initMISExtToAnJi_ShippingOrderPortTypeProxy();
    return mISExtToAnJi_ShippingOrderPortType.invokeShippingOrder(inputString);
  }
  
  public java.lang.String invokeTransport(java.lang.String inputString) throws java.rmi.RemoteException{
    if (mISExtToAnJi_ShippingOrderPortType == null)
      _initMISExtToAnJi_ShippingOrderPortTypeProxy();
    return mISExtToAnJi_ShippingOrderPortType.invokeTransport(inputString);
  }
  
  
}
