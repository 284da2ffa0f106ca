/*
 * Holds any object through a raw weak reference, adding no behaviour.
 */
package com.tibco.util.intern;

import java.lang.ref.WeakReference;

final class FinalWeakReference extends WeakReference {
	public FinalWeakReference(Object val) {
		super(val);
	}
}
