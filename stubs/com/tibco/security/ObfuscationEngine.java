// Stand-in for the outside security library's password obfuscation. Its decoding is not
// reproduced: decrypt always fails, and callers then use the value as given.
package com.tibco.security;

import java.security.GeneralSecurityException;

public final class ObfuscationEngine {

    private ObfuscationEngine() {
    }

    public static char[] decrypt(String value) throws GeneralSecurityException {
        throw new GeneralSecurityException("no decoder for obfuscated values; the value is used as given");
    }
}
