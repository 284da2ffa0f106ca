package com.tibco.score.configuration;

import com.tibco.xml.tns.parse.TnsDocument;

/**
 * Interface to an Score document.
 */
public interface ScoreModel
    extends TnsDocument,ScoreNamespace {
}
