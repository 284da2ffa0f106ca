/*
 * Checks that the schema constants of Engine are loaded and consistent: the correlation type
 * exists, the process context element matches its type, and its first particle is the process id.
 * It then checks that the error report built by TaskImpl.formatException writes exactly the
 * required elements of ERROR_TYPE, in their declared order.
 */
package com.tibco.pe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmParticle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/** Engine reads its schema from EngineTypes.xsd; the error report the engine writes follows it. */
public class EngineTypesTest {
    @Test
    public void engineSchemaDeclaresWhatTheEngineWrites() {
        assertNotNull(Engine.CORRELATION_TYPE);
        assertEquals(Engine.PROCESS_CONTEXT_ELEMENT, Engine.PROCESS_CONTEXT_TYPE.getExpandedName());
        // Only the first particle of the content model is taken, and it must be the process id
        // element.
        SmParticle first = (SmParticle) Engine.PROCESS_CONTEXT_TYPE.getType().getContentModel().getParticles().next();
        assertEquals(Engine.PROCESS_ID_ELEMENT, first.getTerm().getExpandedName());

        // The first child of what formatException returns is the report element itself.
        XiNode report = XiChild.getFirstChild(TaskImpl.formatException("failed", new IllegalStateException("x"), "P/Start"));
        assertEquals(Engine.ERROR_TYPE.getExpandedName(), report.getName());
        List written = new ArrayList(), declared = new ArrayList();
        for (XiNode c = report.getFirstChild(); c != null; c = c.getNextSibling()) {
            written.add(c.getName());
        }
        // Only particles with minOccurs above 0 are collected, so optional elements may be left
        // out of the report. Comparing the lists also checks their order.
        for (Iterator it = Engine.ERROR_TYPE.getType().getContentModel().getParticles(); it.hasNext();) {
            SmParticle p = (SmParticle) it.next();
            if (p.getMinOccurs() > 0) {
                declared.add(p.getTerm().getExpandedName());
            }
        }
        assertEquals(declared, written);
    }
}
