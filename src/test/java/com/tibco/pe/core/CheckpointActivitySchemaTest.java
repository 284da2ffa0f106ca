package com.tibco.pe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmParticle;
import com.tibco.xml.schema.flavor.XSDL;

import java.util.Iterator;

import org.junit.Test;

/** The input schema CheckpointActivity builds with the Mutable* calls can be walked afterwards. */
public class CheckpointActivitySchemaTest {
    @Test
    public void inputHoldsOneOptionalStringElement() {
        SmElement input = new CheckpointActivity().getInputClass();
        assertEquals("input", input.getName());
        // The global element is in the schema's namespace, its local element in none.
        assertFalse(input.getNamespace().isEmpty());

        Iterator particles = input.getType().getContentModel().getParticles();
        SmParticle key = (SmParticle) particles.next();
        assertFalse(particles.hasNext());
        assertEquals(ExpandedName.makeName("duplicateKey"), key.getTerm().getExpandedName());
        assertEquals(XSDL.STRING, ((SmElement) key.getTerm()).getType());
        assertEquals(0, key.getMinOccurs());
        assertEquals(1, key.getMaxOccurs());
    }
}
