// Stand-in for the outside utility library's class file reader: reads the class name out of
// compiled class bytes (the class file format of the Java Virtual Machine Specification, ch. 4).
package com.tibco.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class JavaClassfileManipulator {

    private JavaClassfileManipulator() {
    }

    /** The binary name ("pkg.Outer$Inner") of the class the bytes define. */
    public static String getClassNameFromBytecode(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        if (in.readInt() != 0xCAFEBABE) {
            throw new IOException("not a class file");
        }
        in.readUnsignedShort(); // minor version
        in.readUnsignedShort(); // major version
        int count = in.readUnsignedShort();
        String[] utf8 = new String[count];
        int[] classNameIndex = new int[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
            case 1: // Utf8
                utf8[i] = in.readUTF();
                break;
            case 7: // Class
                classNameIndex[i] = in.readUnsignedShort();
                break;
            case 8: case 16: case 19: case 20: // String, MethodType, Module, Package
                in.skipBytes(2);
                break;
            case 15: // MethodHandle
                in.skipBytes(3);
                break;
            case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                in.skipBytes(4);
                break;
            case 5: case 6: // Long, Double take two slots
                in.skipBytes(8);
                i++;
                break;
            default:
                throw new IOException("bad constant pool tag " + tag);
            }
        }
        in.readUnsignedShort(); // access flags
        int thisClass = in.readUnsignedShort();
        String name = utf8[classNameIndex[thisClass]];
        if (name == null) {
            throw new IOException("bad class name entry");
        }
        return name.replace('/', '.');
    }
}
