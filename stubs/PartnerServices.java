/*
 * Stand-in for the partner SOAP services this server calls: EAI ROIE (invokeROIE), the carrier's
 * shipping order / transport service (invokeShippingOrder, invokeTransport), SAP auto trans
 * (invokeAutoTrans) and DispatchGR (invokeDispatchGR). It is not the real partners; it only
 * answers the rpc calls of the com.talrero.www stubs, on 127.0.0.1, from the request it gets.
 *
 * Run: java stubs/PartnerServices.java [port]   (JDK 11+, no dependencies; port defaults to 8089)
 * Any path is accepted, so all four partner addresses may point at this one port.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Answers SOAP rpc calls on every path with canned replies decided only by the request. handle
 * parses the envelope, takes the first element under Body as the operation and the text of that
 * element's first child as an XML input string, and reply picks the answer. invokeROIE and
 * invokeDispatchGR get the status-0 document when the input holds a srcROIE element, otherwise
 * status 1. invokeTransport and invokeShippingOrder return "1" when some tgtOMAI has a non-blank
 * DeliveryNumber child, otherwise "0". invokeAutoTrans returns status 0 on a non-blank TYPE,
 * otherwise status 1. Unknown operations, operations without a namespace and unparsable requests
 * get a 500 Client fault; other replies come back escaped inside a Response element in the
 * request's namespace.
 */
public class PartnerServices {

    static final String OK = "<root><Staus>0</Staus></root>";
    static final String FAIL = "<root><Staus>1</Staus></root>";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PartnerServices::handle);
        server.start();
        System.out.println("partner stand-in listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws java.io.IOException {
        int status = 200;
        String body;
        try (InputStream in = ex.getRequestBody()) {
            Element op = firstElement(firstElement(
                    parse(in.readAllBytes()).getDocumentElement(), "Body"), null);
            Element param = op == null ? null : firstElement(op, null);
            String name = op == null ? null : op.getLocalName();
            String input = param == null ? null : param.getTextContent();
            System.out.println(name + " inputString=" + input);
            String reply = reply(name, input);
            if (reply == null || op.getNamespaceURI() == null) {
                status = 500;
                body = fault("unknown operation " + name);
            } else {
                System.out.println(name + " reply=" + reply);
                body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                        + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
                        + "<ns1:" + name + "Response"
                        + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
                        + " xmlns:ns1=\"" + op.getNamespaceURI() + "\">"
                        + "<return xsi:type=\"xsd:string\">" + escape(reply) + "</return>"
                        + "</ns1:" + name + "Response></soapenv:Body></soapenv:Envelope>";
            }
        } catch (Exception e) {
            System.out.println("bad request: " + e);
            status = 500;
            body = fault("bad request: " + e.getMessage());
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply for one operation, or null for an operation no partner has. */
    static String reply(String op, String input) {
        if ("invokeROIE".equals(op) || "invokeDispatchGR".equals(op)) {
            Document doc = parseOrNull(input);
            return doc != null && doc.getElementsByTagNameNS("*", "srcROIE").getLength() > 0 ? OK : FAIL;
        }
        if ("invokeTransport".equals(op) || "invokeShippingOrder".equals(op)) {
            Document doc = parseOrNull(input);
            NodeList orders = doc == null ? null : doc.getElementsByTagNameNS("*", "tgtOMAI");
            for (int i = 0; orders != null && i < orders.getLength(); i++) {
                for (Node n = orders.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                    if ("DeliveryNumber".equals(n.getLocalName()) && !n.getTextContent().trim().isEmpty()) {
                        return "1";
                    }
                }
            }
            return "0";
        }
        if ("invokeAutoTrans".equals(op)) {
            Document doc = parseOrNull(input);
            NodeList types = doc == null ? null : doc.getElementsByTagNameNS("*", "TYPE");
            for (int i = 0; types != null && i < types.getLength(); i++) {
                if (!types.item(i).getTextContent().trim().isEmpty()) {
                    return OK;
                }
            }
            return FAIL;
        }
        return null;
    }

    /** Namespace-aware DOM parse with DTDs, and so all external entities, refused. */
    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setXIncludeAware(false);
        f.setExpandEntityReferences(false);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new ErrorHandler() { // throw instead of printing to stderr
            public void warning(SAXParseException e) {}
            public void error(SAXParseException e) throws SAXParseException { throw e; }
            public void fatalError(SAXParseException e) throws SAXParseException { throw e; }
        });
        return b.parse(new ByteArrayInputStream(xml));
    }

    static Document parseOrNull(String xml) {
        try {
            return xml == null ? null : parse(xml.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** The first child element of parent with the given local name (any name when null). */
    static Element firstElement(Element parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    static String fault(String message) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(message)
                + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
