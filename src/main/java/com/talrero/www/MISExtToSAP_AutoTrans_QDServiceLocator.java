/*
 * Axis client service for a single port, Port0, of the auto-transport service, which creates
 * binding stubs named from the WSDD service name field. The Port0 address starts with a fixed
 * endpoint, so getMISExtToSAP_AutoTrans_QDPort0() and getPort work without setup. Three setters
 * and setEndpointAddress replace that address for stubs built later. The getPort methods reach the
 * same stub construction by interface type or by port name.
 */
package com.talrero.www;

import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;

public class MISExtToSAP_AutoTrans_QDServiceLocator extends org.apache.axis.client.Service implements com.talrero.www.MISExtToSAP_AutoTrans_QDService {

    public MISExtToSAP_AutoTrans_QDServiceLocator() {
    }


    public MISExtToSAP_AutoTrans_QDServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public MISExtToSAP_AutoTrans_QDServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for MISExtToSAP_AutoTrans_QDPort0
    private String MISExtToSAP_AutoTrans_QDPort0_address = "http://172.16.1.72:5555/soap/rpc";

	/**
	 * This getter and getMISExtToSAP_AutoTrans_QDPort0Address both read the one address field.
	 */
	public String getMISExtToSAP_AutoTrans_QDPort0_address() {
		return MISExtToSAP_AutoTrans_QDPort0_address;
	}

	/**
	 * Writes the same field as setMISExtToSAP_AutoTrans_QDPort0EndpointAddress; a null or
	 * malformed value makes later lookups by stored address throw ServiceException.
	 */
	public void setMISExtToSAP_AutoTrans_QDPort0_address(
			String extToSAP_AutoTrans_QDPort0_address) {
		MISExtToSAP_AutoTrans_QDPort0_address = extToSAP_AutoTrans_QDPort0_address;
	}

	public String getMISExtToSAP_AutoTrans_QDPort0Address() {
		return MISExtToSAP_AutoTrans_QDPort0_address;
	}

	// The WSDD service name defaults to the port name.
    private String MISExtToSAP_AutoTrans_QDPort0WSDDServiceName = "MISExtToSAP_AutoTrans_QDPort0";

    /**
     * Stubs take this value as their port name; changing it affects only stubs created afterwards.
     */
    public String getMISExtToSAP_AutoTrans_QDPort0WSDDServiceName() {
        return MISExtToSAP_AutoTrans_QDPort0WSDDServiceName;
    }

    public void setMISExtToSAP_AutoTrans_QDPort0WSDDServiceName(String name) {
        MISExtToSAP_AutoTrans_QDPort0WSDDServiceName = name;
    }

    /**
     * Parses the stored address; a null or malformed value becomes a ServiceException wrapping the
     * MalformedURLException.
     */
    public com.talrero.www.MISExtToSAP_AutoTrans_QDPortType getMISExtToSAP_AutoTrans_QDPort0() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(MISExtToSAP_AutoTrans_QDPort0_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getMISExtToSAP_AutoTrans_QDPort0(endpoint);
    }

    /**
     * Creates a new stub on each call; if stub construction raises AxisFault, this returns null
     * instead of throwing.
     */
    public com.talrero.www.MISExtToSAP_AutoTrans_QDPortType getMISExtToSAP_AutoTrans_QDPort0(URL portAddress) throws ServiceException {
        try {
            com.talrero.www.MISExtToSAP_AutoTrans_QDBindingStub _stub = new com.talrero.www.MISExtToSAP_AutoTrans_QDBindingStub(portAddress, this);
            _stub.setPortName(getMISExtToSAP_AutoTrans_QDPort0WSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setMISExtToSAP_AutoTrans_QDPort0EndpointAddress(String address) {
        MISExtToSAP_AutoTrans_QDPort0_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Accepts the port interface itself or any subinterface of it and builds the stub from
            // the stored address. Any failure, a bad address included, is rethrown below as
            // ServiceException.
            if (com.talrero.www.MISExtToSAP_AutoTrans_QDPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                com.talrero.www.MISExtToSAP_AutoTrans_QDBindingStub _stub = new com.talrero.www.MISExtToSAP_AutoTrans_QDBindingStub(new URL(MISExtToSAP_AutoTrans_QDPort0_address), this);
                _stub.setPortName(getMISExtToSAP_AutoTrans_QDPort0WSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        // Reached only when the given class is not the port interface or a subinterface.
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // Without a port name, lookup falls back to the interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace of portName is ignored here.
        if ("MISExtToSAP_AutoTrans_QDPort0".equals(inputPortName)) {
            return getMISExtToSAP_AutoTrans_QDPort0();
        }
        else  {
            // Any other name still gets a stub chosen by interface, which is then relabelled with
            // the requested port name.
            Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://www.talrero.com/", "MISExtToSAP_AutoTrans_QDService");
    }

    private HashSet ports = null;

    /**
     * The set is built on the first call and holds a single QName, for Port0.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://www.talrero.com/", "MISExtToSAP_AutoTrans_QDPort0"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {
        
// Only the exact Port0 name is accepted; any other name, null included, throws ServiceException.
if ("MISExtToSAP_AutoTrans_QDPort0".equals(portName)) {
            setMISExtToSAP_AutoTrans_QDPort0EndpointAddress(address);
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
        // Matches on the local part only, so the namespace does not affect which port is set.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
