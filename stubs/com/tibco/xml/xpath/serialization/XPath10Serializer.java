// SKELETON
package com.tibco.xml.xpath.serialization;
public class XPath10Serializer {}
