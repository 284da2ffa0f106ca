// Stand-in for a UDDI v2 registry server: a small in-memory registry answering SOAP 1.1 over HTTP.
package uddiregistry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps businesses (with their services and bindings), tModels and publisher assertions in
 * memory and answers the inquiry and publish calls of UDDI v2 at any path of
 * http://127.0.0.1:port/. Elements are matched by local name. Find calls match names only (UDDI
 * "%" wildcard, leftmost match unless exactNameMatch, case-insensitive unless caseSensitiveMatch,
 * sorted by name) plus the serviceKey/tModelBag of find_binding; other criteria are ignored.
 * Usage: java uddiregistry.UddiRegistry [port [user=password ...]]; without users any user and
 * password get a token. Errors come back as SOAP Client faults holding a dispositionReport.
 */
public class UddiRegistry implements HttpHandler {
    static final String UDDI = "urn:uddi-org:api_v2";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String OPERATOR = "uddiregistry";
    private static final String[] ERRNOS = {"E_success", "0", "E_fatalError", "10500", "E_unsupported", "10050",
        "E_authTokenRequired", "10120", "E_unknownUser", "10150", "E_invalidKeyPassed", "10210",
        "E_assertionNotFound", "30000"};

    private final DocumentBuilder builder;
    private final Document store;
    private final Map<String, Element> businesses = new LinkedHashMap<>(), services = new HashMap<>(),
            bindings = new HashMap<>(), tModels = new LinkedHashMap<>();
    /** Business and tModel key to the publisher that saved it. */
    private final Map<String, String> owners = new HashMap<>();
    /** Each entry: {publisher, publisherAssertion element}. */
    private final List<Object[]> assertions = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> users;
    private HttpServer server;

    /** An error reported as a fault. */
    static class UddiError extends Exception {
        final String code;

        UddiError(String code, String text) {
            super(text);
            this.code = code;
        }
    }

    public UddiRegistry(Map<String, String> users) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        builder = f.newDocumentBuilder();
        store = builder.newDocument();
        this.users = users;
    }

    /** Listens on the loopback address; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException {
        // Publish calls come over plain HTTP here, the same as inquiry calls, while UDDI v2
        // requires the publishing API to be reached over HTTPS.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> users = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            users.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        int port = new UddiRegistry(users).start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("UDDI registry at http://127.0.0.1:" + port + "/uddi (inquiry and publish)");
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        Document reply = builder.newDocument();
        Element envelope = reply.createElementNS(ENV, "SOAP-ENV:Envelope");
        envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:SOAP-ENV", ENV);
        reply.appendChild(envelope);
        Element body = (Element) envelope.appendChild(reply.createElementNS(ENV, "SOAP-ENV:Body"));
        int status = 200;
        try {
            Element call = child(child(builder.parse(exchange.getRequestBody()).getDocumentElement(), "Body"), null);
            if (call == null) throw new UddiError("E_fatalError", "No call in the SOAP Body");
            body.appendChild(answer(call, reply));
        } catch (Exception e) {
            UddiError error = e instanceof UddiError ? (UddiError) e : new UddiError("E_fatalError", e.toString());
            status = 500;
            Element fault = (Element) body.appendChild(reply.createElementNS(ENV, "SOAP-ENV:Fault"));
            add(fault, "faultcode", "SOAP-ENV:Client");
            add(fault, "faultstring", "Client Error");
            add(fault, "detail", null).appendChild(report(reply, error.code, error.getMessage()));
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(bytes));
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.size());
            OutputStream out = exchange.getResponseBody();
            bytes.writeTo(out);
            out.close();
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }

    private Element answer(Element call, Document d) throws UddiError {
        String op = call.getLocalName();
        if (op.equals("find_business")) return find(d, call, businesses.values(), "businessList");
        if (op.equals("find_service")) {
            String businessKey = call.getAttribute("businessKey");
            List<Element> scope = new ArrayList<>();
            for (Element b : businesses.values()) {
                if (businessKey.length() == 0 || businessKey.equals(b.getAttribute("businessKey"))) scope.addAll(descendants(b, "businessService"));
            }
            return find(d, call, scope, "serviceList");
        }
        if (op.equals("find_tModel")) return find(d, call, tModels.values(), "tModelList");
        if (op.equals("find_binding")) {
            List<Element> found = new ArrayList<>();
            for (Element b : descendants(get(services, call.getAttribute("serviceKey")), "bindingTemplate")) {
                Set<String> used = new HashSet<>();
                for (Element i : descendants(b, "tModelInstanceInfo")) used.add(i.getAttribute("tModelKey"));
                if (used.containsAll(texts(child(call, "tModelBag"), "tModelKey"))) found.add(b);
            }
            return truncate(d, call, found, root(d, "bindingDetail"), false);
        }
        if (op.equals("get_businessDetail")) return details(d, call, "businessKey", businesses, root(d, "businessDetail"));
        if (op.equals("get_businessDetailExt")) {
            Element ext = root(d, "businessDetailExt");
            for (String key : texts(call, "businessKey")) {
                add(ext, "businessEntityExt", null).appendChild(d.importNode(get(businesses, key), true));
            }
            return ext;
        }
        if (op.equals("get_serviceDetail")) return details(d, call, "serviceKey", services, root(d, "serviceDetail"));
        if (op.equals("get_bindingDetail")) return details(d, call, "bindingKey", bindings, root(d, "bindingDetail"));
        if (op.equals("get_tModelDetail")) return details(d, call, "tModelKey", tModels, root(d, "tModelDetail"));
        if (op.equals("get_authToken")) {
            String user = call.getAttribute("userID");
            if (user.length() == 0 || (!users.isEmpty() && !call.getAttribute("cred").equals(users.get(user)))) {
                throw new UddiError("E_unknownUser", "Unknown user or wrong password: " + user);
            }
            String token = "authToken:" + UUID.randomUUID().toString().toUpperCase();
            tokens.put(token, user);
            Element reply = root(d, "authToken");
            add(reply, "authInfo", token);
            return reply;
        }
        return publish(op, call, d, publisher(call));
    }

    private Element publish(String op, Element call, Document d, String user) throws UddiError {
        if (op.equals("discard_authToken")) {
            tokens.remove(text(child(call, "authInfo")));
        } else if (op.equals("save_business")) {
            Element reply = root(d, "businessDetail");
            for (Element b : children(call, "businessEntity")) {
                // Any authenticated publisher may save a business under a key that another
                // publisher saved. The copy and its entry in owners then belong to the new caller.
                // UDDI v2 rejects such a save with E_userMismatch.
                String key = newKey(b, "businessKey", businesses, "");
                Element copy = (Element) store.importNode(b, true);
                copy.setAttribute("businessKey", key);
                copy.setAttribute("operator", OPERATOR);
                copy.setAttribute("authorizedName", user);
                if (businesses.containsKey(key)) unindex(businesses.get(key));
                businesses.put(key, copy);
                owners.put(key, user);
                for (Element s : descendants(copy, "businessService")) index(s, key);
                reply.appendChild(d.importNode(copy, true));
            }
            return reply;
        } else if (op.equals("save_service")) {
            Element reply = root(d, "serviceDetail");
            for (Element s : children(call, "businessService")) {
                Element business = get(businesses, s.getAttribute("businessKey"));
                Element copy = replace(s, "serviceKey", services, business, "businessServices");
                index(copy, business.getAttribute("businessKey"));
                reply.appendChild(d.importNode(copy, true));
            }
            return reply;
        } else if (op.equals("save_binding")) {
            Element reply = root(d, "bindingDetail");
            for (Element b : children(call, "bindingTemplate")) {
                Element copy = replace(b, "bindingKey", bindings, get(services, b.getAttribute("serviceKey")), "bindingTemplates");
                bindings.put(copy.getAttribute("bindingKey"), copy);
                reply.appendChild(d.importNode(copy, true));
            }
            return reply;
        } else if (op.equals("save_tModel")) {
            Element reply = root(d, "tModelDetail");
            for (Element t : children(call, "tModel")) {
                String key = newKey(t, "tModelKey", tModels, "uuid:");
                Element copy = (Element) store.importNode(t, true);
                copy.setAttribute("tModelKey", key);
                copy.setAttribute("operator", OPERATOR);
                copy.setAttribute("authorizedName", user);
                tModels.put(key, copy);
                owners.put(key, user);
                reply.appendChild(d.importNode(copy, true));
            }
            return reply;
        } else if (op.equals("delete_business")) {
            // None of the four delete calls checks that the caller owns the keys, so any publisher
            // may remove another's entities. UDDI v2 answers E_userMismatch for entities that
            // another publisher controls.
            delete(call, "businessKey", businesses);
        } else if (op.equals("delete_service")) {
            delete(call, "serviceKey", services);
        } else if (op.equals("delete_binding")) {
            delete(call, "bindingKey", bindings);
        } else if (op.equals("delete_tModel")) {
            // A deleted tModel is removed outright here, so get_tModelDetail then fails with
            // E_invalidKeyPassed. UDDI v2 only hides a deleted tModel from find_tModel, and
            // get_tModelDetail still returns it marked deleted.
            delete(call, "tModelKey", tModels);
        } else if (op.equals("add_publisherAssertions")) {
            for (Element a : children(call, "publisherAssertion")) assertFor(user, a);
        } else if (op.equals("set_publisherAssertions")) {
            for (Iterator<Object[]> i = assertions.iterator(); i.hasNext();) {
                if (i.next()[0].equals(user)) i.remove();
            }
            for (Element a : children(call, "publisherAssertion")) assertFor(user, a);
            return assertionsOf(d, user);
        } else if (op.equals("delete_publisherAssertions")) {
            List<Object[]> gone = new ArrayList<>();
            for (Element a : children(call, "publisherAssertion")) {
                Object[] found = null;
                for (Object[] held : assertions) {
                    if (held[0].equals(user) && same((Element) held[1], a)) found = held;
                }
                if (found == null) throw new UddiError("E_assertionNotFound", "No such assertion: " + text(a));
                gone.add(found);
            }
            assertions.removeAll(gone);
        } else if (op.equals("get_publisherAssertions")) {
            return assertionsOf(d, user);
        } else if (op.equals("get_assertionStatusReport")) {
            return statusReport(d, user, text(child(call, "completionStatus")));
        } else if (op.equals("get_registeredInfo")) {
            Element reply = root(d, "registeredInfo");
            List<Element> mine = new ArrayList<>();
            for (Element b : businesses.values()) if (user.equals(owners.get(b.getAttribute("businessKey")))) mine.add(b);
            Element infos = add(reply, "businessInfos", null);
            for (Element b : mine) infos.appendChild(info(d, b));
            mine.clear();
            for (Element t : tModels.values()) if (user.equals(owners.get(t.getAttribute("tModelKey")))) mine.add(t);
            infos = add(reply, "tModelInfos", null);
            for (Element t : mine) infos.appendChild(info(d, t));
            return reply;
        } else {
            throw new UddiError("E_unsupported", "Unsupported call: " + op);
        }
        return report(d, "E_success", "");
    }

    // finding

    private Element find(Document d, Element call, Iterable<Element> scope, String listName) {
        Set<String> qualifiers = new HashSet<>(texts(child(call, "findQualifiers"), "findQualifier"));
        List<Pattern> patterns = new ArrayList<>();
        for (String name : texts(call, "name")) {
            StringBuilder re = new StringBuilder();
            for (String part : name.split("%", -1)) re.append(".*").append(Pattern.quote(part));
            re.delete(0, 2).append(qualifiers.contains("exactNameMatch") ? "" : ".*");
            patterns.add(Pattern.compile(re.toString(), qualifiers.contains("caseSensitiveMatch") ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
        }
        List<Element> found = new ArrayList<>();
        for (Element e : scope) {
            boolean match = patterns.isEmpty();
            for (String name : texts(e, "name")) {
                for (Pattern p : patterns) match |= p.matcher(name).matches();
            }
            if (match) found.add(e);
        }
        Collections.sort(found, new Comparator<Element>() {
            public int compare(Element a, Element b) {
                return text(child(a, "name")).compareToIgnoreCase(text(child(b, "name")));
            }
        });
        if (qualifiers.contains("sortByNameDesc")) Collections.reverse(found);
        return truncate(d, call, found, root(d, listName), true);
    }

    /** Adds at most maxRows hits (as infos, or as copies) and marks a cut list truncated. */
    private Element truncate(Document d, Element call, List<Element> found, Element list, boolean infos) {
        String maxRows = call.getAttribute("maxRows");
        int max = maxRows.length() == 0 ? Integer.MAX_VALUE : Integer.parseInt(maxRows);
        list.setAttribute("truncated", found.size() > max ? "true" : "false");
        Element parent = infos ? add(list, list.getLocalName().replace("List", "Infos"), null) : list;
        for (int i = 0; i < found.size() && i < max; i++) {
            parent.appendChild(infos ? info(d, found.get(i)) : d.importNode(found.get(i), true));
        }
        return list;
    }

    /** The businessInfo, serviceInfo or tModelInfo of a stored entity. */
    private Element info(Document d, Element e) {
        String kind = e.getLocalName();
        Element info = d.createElementNS(UDDI, kind.equals("businessEntity") ? "businessInfo"
                : kind.equals("businessService") ? "serviceInfo" : "tModelInfo");
        for (String key : new String[] {"serviceKey", "businessKey", "tModelKey"}) {
            if (e.hasAttribute(key)) info.setAttribute(key, e.getAttribute(key));
        }
        for (Element n : children(e, "name")) info.appendChild(d.importNode(n, true));
        if (kind.equals("businessEntity")) {
            for (Element n : children(e, "description")) info.appendChild(d.importNode(n, true));
            Element infos = add(info, "serviceInfos", null);
            for (Element s : descendants(e, "businessService")) infos.appendChild(info(d, s));
        }
        return info;
    }

    private Element details(Document d, Element call, String keyName, Map<String, Element> index, Element reply) throws UddiError {
        for (String key : texts(call, keyName)) reply.appendChild(d.importNode(get(index, key), true));
        return reply;
    }

    // saving and deleting

    /** The entity's key, a new one when it has none; an unknown key is an error. */
    private String newKey(Element e, String keyName, Map<String, Element> index, String prefix) throws UddiError {
        String key = e.getAttribute(keyName);
        if (key.length() == 0) return prefix + UUID.randomUUID().toString().toUpperCase();
        get(index, key);
        return key;
    }

    /** Stores a copy of a service or binding under its parent's list element, in place of an old one with its key. */
    private Element replace(Element e, String keyName, Map<String, Element> index, Element parent, String listName) throws UddiError {
        String key = newKey(e, keyName, index, "");
        Element copy = (Element) store.importNode(e, true);
        copy.setAttribute(keyName, key);
        Element list = child(parent, listName);
        if (list == null) list = (Element) parent.appendChild(store.createElementNS(UDDI, listName));
        Element old = index.get(key);
        if (old != null) {
            unindex(old);
            old.getParentNode().replaceChild(copy, old);
        } else {
            list.appendChild(copy);
        }
        return copy;
    }

    /** Indexes a stored service and its bindings, giving them their parents' keys and new keys where empty. */
    private void index(Element service, String businessKey) {
        if (service.getAttribute("serviceKey").length() == 0) service.setAttribute("serviceKey", UUID.randomUUID().toString().toUpperCase());
        service.setAttribute("businessKey", businessKey);
        services.put(service.getAttribute("serviceKey"), service);
        for (Element b : descendants(service, "bindingTemplate")) {
            if (b.getAttribute("bindingKey").length() == 0) b.setAttribute("bindingKey", UUID.randomUUID().toString().toUpperCase());
            b.setAttribute("serviceKey", service.getAttribute("serviceKey"));
            bindings.put(b.getAttribute("bindingKey"), b);
        }
    }

    /** Drops the services and bindings held in e from the indexes. */
    private void unindex(Element e) {
        for (Element s : descendants(e, "businessService")) services.remove(s.getAttribute("serviceKey"));
        for (Element b : descendants(e, "bindingTemplate")) bindings.remove(b.getAttribute("bindingKey"));
    }

    /** Deletes all the keys given, or none when one is unknown. */
    private void delete(Element call, String keyName, Map<String, Element> index) throws UddiError {
        List<String> keys = texts(call, keyName);
        for (String key : keys) get(index, key);
        for (String key : keys) {
            Element e = index.remove(key);
            unindex(e);
            if (e.getParentNode() != null) e.getParentNode().removeChild(e);
            owners.remove(key);
        }
    }

    // publisher assertions

    private void assertFor(String user, Element a) throws UddiError {
        get(businesses, text(child(a, "fromKey")));
        get(businesses, text(child(a, "toKey")));
        for (Object[] held : assertions) {
            if (held[0].equals(user) && same((Element) held[1], a)) return;
        }
        assertions.add(new Object[] {user, store.importNode(a, true)});
    }

    private static boolean same(Element a, Element b) {
        Element ra = child(a, "keyedReference"), rb = child(b, "keyedReference");
        if (!text(child(a, "fromKey")).equals(text(child(b, "fromKey"))) || !text(child(a, "toKey")).equals(text(child(b, "toKey")))) return false;
        for (String att : new String[] {"tModelKey", "keyName", "keyValue"}) {
            if (!(ra == null ? "" : ra.getAttribute(att)).equals(rb == null ? "" : rb.getAttribute(att))) return false;
        }
        return true;
    }

    private Element assertionsOf(Document d, String user) {
        Element reply = root(d, "publisherAssertions");
        reply.setAttribute("authorizedName", user);
        for (Object[] held : assertions) {
            if (held[0].equals(user)) reply.appendChild(d.importNode((Element) held[1], true));
        }
        return reply;
    }

    /** The assertions touching the user's businesses: complete once the owners of both ends made them. */
    private Element statusReport(Document d, String user, String wanted) {
        Element reply = root(d, "assertionStatusReport");
        List<Element> seen = new ArrayList<>();
        for (Object[] held : assertions) {
            Element a = (Element) held[1];
            String from = text(child(a, "fromKey")), to = text(child(a, "toKey"));
            boolean ownFrom = user.equals(owners.get(from)), ownTo = user.equals(owners.get(to));
            boolean known = false;
            for (Element s : seen) known |= same(s, a);
            if ((!ownFrom && !ownTo) || known) continue;
            seen.add(a);
            boolean bySource = false, byTarget = false;
            for (Object[] other : assertions) {
                if (!same((Element) other[1], a)) continue;
                bySource |= other[0].equals(owners.get(from));
                byTarget |= other[0].equals(owners.get(to));
            }
            String status = bySource && byTarget ? "status:complete" : bySource ? "status:toKey_incomplete" : "status:fromKey_incomplete";
            if (wanted.length() > 0 && !wanted.equals(status)) continue;
            Element item = add(reply, "assertionStatusItem", null);
            item.setAttribute("completionStatus", status);
            add(item, "fromKey", from);
            add(item, "toKey", to);
            if (child(a, "keyedReference") != null) item.appendChild(d.importNode(child(a, "keyedReference"), true));
            Element owned = add(item, "keysOwned", null);
            if (ownFrom) add(owned, "fromKey", from);
            if (ownTo) add(owned, "toKey", to);
        }
        return reply;
    }

    // helpers

    private String publisher(Element call) throws UddiError {
        String user = tokens.get(text(child(call, "authInfo")));
        if (user == null) throw new UddiError("E_authTokenRequired", "Invalid or missing authInfo");
        return user;
    }

    private static Element get(Map<String, Element> index, String key) throws UddiError {
        Element e = index.get(key);
        if (e == null) throw new UddiError("E_invalidKeyPassed", "Unknown key: " + key);
        return e;
    }

    private static Element root(Document d, String name) {
        Element e = d.createElementNS(UDDI, name);
        e.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", UDDI);
        e.setAttribute("generic", "2.0");
        e.setAttribute("operator", OPERATOR);
        return e;
    }

    private static Element report(Document d, String code, String text) {
        Element report = root(d, "dispositionReport");
        Element result = add(report, "result", null);
        for (int i = 0; i < ERRNOS.length; i += 2) {
            if (ERRNOS[i].equals(code)) result.setAttribute("errno", ERRNOS[i + 1]);
        }
        add(result, "errInfo", text).setAttribute("errCode", code);
        return report;
    }

    /** Appends a UDDI element (a SOAP one under Fault), with text when given. */
    private static Element add(Element parent, String name, String text) {
        Document d = parent.getOwnerDocument();
        Element e = (Element) parent.appendChild(ENV.equals(parent.getNamespaceURI()) ? d.createElementNS(null, name) : d.createElementNS(UDDI, name));
        if (text != null) e.setTextContent(text);
        return e;
    }

    /** The first child element with this local name (any, for null). */
    private static Element child(Element parent, String name) {
        List<Element> all = children(parent, name);
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> all = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) all.add((Element) n);
        }
        return all;
    }

    private static List<Element> descendants(Element parent, String name) {
        List<Element> all = new ArrayList<>();
        NodeList list = parent.getElementsByTagNameNS("*", name);
        for (int i = 0; i < list.getLength(); i++) all.add((Element) list.item(i));
        return all;
    }

    private static List<String> texts(Element parent, String name) {
        List<String> all = new ArrayList<>();
        for (Element e : children(parent, name)) all.add(text(e));
        return all;
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }
}
