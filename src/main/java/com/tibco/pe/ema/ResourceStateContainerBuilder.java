/*
 * Parses resource state XML into the shared ResourceStateContainer instance. build turns the
 * string into a DOM, finds the root element whose name ends with Resource_State, and creates one
 * IResourceState from each child element whose name ends with Resource. Each state is passed to
 * addResourceState, so a later build changes stored states and notifies controllers only for
 * resources whose state differs.
 */
package com.tibco.pe.ema;

import com.tibco.pe.ema.utils.DOMUtils;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to construct a resource state container from the xml.
 */
public class ResourceStateContainerBuilder implements
        IResourceStateContainerBuilder {

    private IResourceStateContainer container;

    public IResourceStateContainer build(String resourceStateXml) {

        Document document;

        document = DOMUtils.stringToDOM(resourceStateXml, false);
        container = buildResourceStateContainer(document);

        return container;
    }

    private IResourceStateContainer buildResourceStateContainer(Document document) {
        
        // Fills the singleton, which notifyResourceActivityController and the start-up initializer
        // also reach through Instance().
        container = ResourceStateContainer.Instance();
        Node ndl;
        String ndlName;
        NodeList nodeList = document.getChildNodes();
        // Only direct children of the document are examined, so Resource_State must be the root
        // element.
        for (int i = 0; i < nodeList.getLength(); i++ ) {
            ndl = nodeList.item(i);
            ndlName = ndl.getNodeName();
            if (ndlName.endsWith(ActivityResourceDependencyContainerConstants.RESOURCE_STATE)) {
                Node nd;
                String ndName;
                NodeList ndList = ndl.getChildNodes();
                for (int j = 0; j < ndList.getLength(); j++ ) {
                    nd = ndList.item(j);
                    ndName = nd.getNodeName();
                    if (ndName.endsWith(ActivityResourceDependencyContainerConstants.RESOURCE))
                        container.addResourceState(buildResourceState(nd));
                }
            }
        }
        return container;
    }

    /**
     * Each Resource element must carry name, id and state attributes; a missing one gives a null
     * node, and its getNodeValue call then fails.
     */
    private IResourceState buildResourceState(Node nd) {
       
        IResourceState resourceState = new ResourceState();
        NamedNodeMap namedNodeMap = nd.getAttributes();
        
        Node resourceNameNode = namedNodeMap.getNamedItem(ActivityResourceDependencyContainerConstants.NAME);
        Node resourceIdNode = namedNodeMap.getNamedItem(ActivityResourceDependencyContainerConstants.ID);
        Node resourceStateNode = namedNodeMap.getNamedItem(ActivityResourceDependencyContainerConstants.STATE);
        
        String resourceName = resourceNameNode.getNodeValue();
        String resourceId = resourceIdNode.getNodeValue();
        // The state is stored as written. Only "active" and "inactive" have a meaning in the
        // container's notification logic.
        String state = resourceStateNode.getNodeValue();
        
        resourceState.setName(resourceName);
        resourceState.setResourceId(resourceId);
        resourceState.setState(state);

        return resourceState;

    }

}
