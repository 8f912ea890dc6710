package com.talrero.www;

import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;

/**
 * Builds stubs for the single port MISExt_DispatchGR_PubPort0. The address must be set before
 * any port is requested.
 */
public class MISExt_DispatchGR_PubServiceLocator extends org.apache.axis.client.Service implements com.talrero.www.MISExt_DispatchGR_PubService {

    public MISExt_DispatchGR_PubServiceLocator() {
    }


    public MISExt_DispatchGR_PubServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public MISExt_DispatchGR_PubServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for MISExt_DispatchGR_PubPort0
    private String MISExt_DispatchGR_PubPort0_address;

	/**
	 * The address is null until a setter runs. Until then getMISExt_DispatchGR_PubPort0()
	 * throws ServiceException, because new URL rejects null as malformed.
	 */
	public String getMISExt_DispatchGR_PubPort0Address() {
        return MISExt_DispatchGR_PubPort0_address;
    }

    // The WSDD service name defaults to the port name.
    private String MISExt_DispatchGR_PubPort0WSDDServiceName = "MISExt_DispatchGR_PubPort0";

    public String getMISExt_DispatchGR_PubPort0WSDDServiceName() {
        return MISExt_DispatchGR_PubPort0WSDDServiceName;
    }

    public void setMISExt_DispatchGR_PubPort0WSDDServiceName(String name) {
        MISExt_DispatchGR_PubPort0WSDDServiceName = name;
    }

    /**
     * A null or malformed address is rethrown as ServiceException.
     */
    public com.talrero.www.MISExt_DispatchGR_PubPortType getMISExt_DispatchGR_PubPort0() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(MISExt_DispatchGR_PubPort0_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getMISExt_DispatchGR_PubPort0(endpoint);
    }

    /**
     * Returns null instead of throwing when the stub constructor raises AxisFault, so callers must
     * check the result.
     */
    public com.talrero.www.MISExt_DispatchGR_PubPortType getMISExt_DispatchGR_PubPort0(URL portAddress) throws ServiceException {
        try {
            com.talrero.www.MISExt_DispatchGR_PubBindingStub _stub = new com.talrero.www.MISExt_DispatchGR_PubBindingStub(portAddress, this);
            // The port name is read at creation, so changing the WSDD service name affects only
            // stubs built afterwards.
            _stub.setPortName(getMISExt_DispatchGR_PubPort0WSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    /**
     * Writes the same field as setMISExt_DispatchGR_PubPort0_address.
     */
    public void setMISExt_DispatchGR_PubPort0EndpointAddress(String address) {
        MISExt_DispatchGR_PubPort0_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Matches only the port type itself or a subtype of it. Any other interface falls
            // through to the exception below.
            if (com.talrero.www.MISExt_DispatchGR_PubPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                com.talrero.www.MISExt_DispatchGR_PubBindingStub _stub = new com.talrero.www.MISExt_DispatchGR_PubBindingStub(new URL(MISExt_DispatchGR_PubPort0_address), this);
                _stub.setPortName(getMISExt_DispatchGR_PubPort0WSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Any failure here, including a null address, a bad URL or a null interface, is
            // wrapped as ServiceException.
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // A null port name falls back to lookup by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace of portName is ignored.
        if ("MISExt_DispatchGR_PubPort0".equals(inputPortName)) {
            return getMISExt_DispatchGR_PubPort0();
        }
        else  {
            // Other names get the interface stub renamed to the given QName. This still needs a
            // matching interface.
            Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://www.talrero.com/", "MISExt_DispatchGR_PubService");
    }

    private HashSet ports = null;

    /**
     * The set is built lazily on first call and holds only the Port0 name.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://www.talrero.com/", "MISExt_DispatchGR_PubPort0"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {
        
// Only the exact Port0 name is accepted; any other name throws.
if ("MISExt_DispatchGR_PubPort0".equals(portName)) {
            setMISExt_DispatchGR_PubPort0EndpointAddress(address);
        }
        else
         { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // The namespace is dropped. A null portName throws NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

	public String getMISExt_DispatchGR_PubPort0_address() {
		return MISExt_DispatchGR_PubPort0_address;
	}

	/**
	 * Writes the same field as setMISExt_DispatchGR_PubPort0EndpointAddress.
	 */
	public void setMISExt_DispatchGR_PubPort0_address(String port0_address) {
		MISExt_DispatchGR_PubPort0_address = port0_address;
	}
}
