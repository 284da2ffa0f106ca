/*
 * Parses resource association XML into the shared ActivityResourceDependencyContainer instance.
 * build turns the string into a DOM, then walks the Resource_Association element, its Resource
 * children, each Resource's Process children and their Activity children, and adds one dependency
 * per Activity element. Element names are matched with endsWith, so a namespace prefix in front of
 * a name still matches. Repeated builds add to the same singleton container rather than starting a
 * new one.
 */
package com.tibco.pe.ema;

import com.tibco.pe.ema.utils.DOMUtils;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class builds the ActivityResourceContainer from the information
 * contained in the XML string
 */
public class ActivityResourceDependencyContainerBuilder implements
        IActivityResourceDependencyContainerBuilder {

    /**
     * Holds the container from the last build, which is always the
     * ActivityResourceDependencyContainer singleton.
     */
    IActivityResourceDependencyContainer container;

    Logger log = Logger.getLogger(ActivityResourceDependencyContainerBuilder.class.getName());
    
    public ActivityResourceDependencyContainerBuilder() {
    }

    /*
     * Builds and returns a ActivityResourceDependencyContainer object.
     * 
     * @param resourceAssociationXML XML containing resource dependency information
     * @return Returns an implemention of ActivityResourceDependencyContainer
     */
    public IActivityResourceDependencyContainer build(String resourceAssociationXML) {
        
        log.info("\n Resouce association XML from EMA : \n"+resourceAssociationXML);
        Document document;

        // The second argument is passed through to DOMUtils as is.
        document = DOMUtils.stringToDOM(resourceAssociationXML, false);
        container = buildActivityResourceDependencyContainer(document);
        return container;
    }

    private IActivityResourceDependencyContainer buildActivityResourceDependencyContainer(Document document) {
        
        // Uses the singleton so that later lookups by EMAdvisorInterfaceInitializer and
        // ResourceStateContainer, which call Instance() themselves, see what is built here.
        container = ActivityResourceDependencyContainer.Instance();
        // Only the document's direct children are scanned, so the Resource_Association element
        // must be the document root.
        NodeList nodeList = document.getChildNodes();
        String nodeName;
        Node node;

        for (int i = 0; i < nodeList.getLength(); i++) {
            node = nodeList.item(i);
            nodeName = node.getNodeName();
            if (nodeName.endsWith(ActivityResourceDependencyContainerConstants.RESOURCE_ASSOCIATION)) {
                NodeList ndList = node.getChildNodes();
                for (int j = 0; j < ndList.getLength(); j++) {
                    Node nd = ndList.item(j);
                    String ndName = nd.getNodeName();
                    // Children that do not end with "Resource", such as whitespace text nodes, are
                    // skipped.
                    if (ndName.endsWith(ActivityResourceDependencyContainerConstants.RESOURCE))
                        buildActivityResourceDependency(nd);
                }
            }
        }

        return container;
    }

    private void buildActivityResourceDependency(Node nd) {
        
        NodeList nodeList = nd.getChildNodes();

        NamedNodeMap namedNodeMap = nd.getAttributes();
        // Each Resource element needs an id attribute; getNamedItem returns null when it is
        // absent, and getNodeValue would then fail.
        Node resourceIdNode = namedNodeMap.getNamedItem(ActivityResourceDependencyContainerConstants.ID);

        String resourceId = resourceIdNode.getNodeValue();
        Node node;

        for (int i = 0; i < nodeList.getLength(); i++) {
            node = nodeList.item(i);
            String nodeName = node.getNodeName();
            if (nodeName.endsWith(ActivityResourceDependencyContainerConstants.PROCESS)) {
                namedNodeMap = node.getAttributes();
                Node processIdNode = namedNodeMap.getNamedItem(ActivityResourceDependencyContainerConstants.ID);
                // The process id attribute is used for both the process name and the process id of
                // every dependency under this Process.
                String processId = processIdNode.getNodeValue();
                NodeList ndList = node.getChildNodes();
                for (int j = 0; j < ndList.getLength(); j++) {
                    // A new dependency object is made for every child node, but it is stored only
                    // when the child is an Activity, so objects made for text nodes are dropped.
                    IActivityResourceDependency activityResourceDependency = new ActivityResourceDependency();
                    activityResourceDependency.setProcessName(processId);
                    activityResourceDependency.setProcessId(processId);
                    activityResourceDependency.setResourceId(resourceId);

                    Node cnd = ndList.item(j);
                    String cndName = cnd.getNodeName();
                    if (cndName.endsWith(ActivityResourceDependencyContainerConstants.ACTIVITY)) {
                        namedNodeMap = cnd.getAttributes();
                        Node activityNameNode = namedNodeMap.getNamedItem(ActivityResourceDependencyContainerConstants.NAME);
                        Node activityIdNode = namedNodeMap.getNamedItem(ActivityResourceDependencyContainerConstants.ID);
                        String activityName = activityNameNode.getNodeValue();
                        // Activity elements need both name and id attributes, for the same reason
                        // as the resource id.
                        String activityId = activityIdNode.getNodeValue();

                        activityResourceDependency.setActivityName(activityName);
                        activityResourceDependency.setActivityId(activityId);

                        // Example: Resource id="R1", Process id="P" and Activity id="A" store the
                        // dependency under "R1" by resource, "P" by process and "P/A" by process
                        // and activity.
                        container.addResourceDependency(activityResourceDependency);
                    }
                }
            }
        }
    }
}
