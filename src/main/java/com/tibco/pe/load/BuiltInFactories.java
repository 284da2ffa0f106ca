/*
 * Registers object factories on an ObjectProvider for a fixed set of resource type keys, so the
 * provider can later build objects for those keys. The single static method works through the keys
 * in sequence, first asking the provider whether a factory already exists for the key and its
 * class, and registering a new one only when none is returned. Three keys map to ProcessModel and
 * use ProcessModelObjectFactory, "xml" uses DefaultXiNodeObjectFactory, and the rest map to XiNode
 * and use SharedResourceObjectFactory. No state is kept here; all registrations live in the
 * provider passed in.
 */
package com.tibco.pe.load;

import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.util.DefaultXiNodeObjectFactory;
import com.tibco.xml.datamodel.XiNode;

public class BuiltInFactories {

    /**
     * Holds one guarded block per key, 23 in all. Each block has its own try, so a
     * NotAllowedException on one key is printed and the method carries on with the next key rather
     * than stopping. With a provider that already holds factories for every key, the method makes
     * only getFactory calls and registers nothing.
     */
    public static final void register(ObjectProvider objectProvider)
    {
        try {
            // The lookup passes the Class object while the registration passes that class's name
            // as a string; both come from ProcessModel here, and any new block should keep the
            // same class in both places so the check and the registration refer to the same
            // pairing.
            if (objectProvider.getFactory(ProcessModel.class, "process") == null) {
                // A fresh factory object is created for each key, so no factory instance is shared
                // between registrations.
                objectProvider.registerFactory("process", ProcessModel.class.getName(), new ProcessModelObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            // Failures are only printed to standard error; the caller gets no exception or return
            // value telling it that a key was left without a factory.
            e.printStackTrace();
        }
        //formflow
        try {
            // Uses the same model class and factory type as "process", so both keys yield
            // ProcessModel objects built the same way.
            if (objectProvider.getFactory(ProcessModel.class, "formflow") == null) {
                objectProvider.registerFactory("formflow", ProcessModel.class.getName(), new ProcessModelObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            // First of the XiNode keys; the lookup uses XiNode.class and the registration uses
            // XiNode.class.getName().
            if (objectProvider.getFactory(XiNode.class, "sharedjdbc") == null) {
                objectProvider.registerFactory("sharedjdbc", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            if (objectProvider.getFactory(XiNode.class, "serviceagent") == null) {
                objectProvider.registerFactory("serviceagent", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            if (objectProvider.getFactory(XiNode.class, "sharedjtatmconfig") == null) {
                objectProvider.registerFactory("sharedjtatmconfig", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            if (objectProvider.getFactory(XiNode.class, "sharedxatmconfig") == null) {
                objectProvider.registerFactory("sharedxatmconfig", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            if (objectProvider.getFactory(XiNode.class, "sharedjndiconfig") == null) {
                objectProvider.registerFactory("sharedjndiconfig", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            // Third and last key bound to ProcessModel.
            if (objectProvider.getFactory(ProcessModel.class, "orchestration") == null) {
                objectProvider.registerFactory("orchestration", ProcessModel.class.getName(), new ProcessModelObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            // Key strings are passed exactly as written, mixed case included, so "sharedFTP",
            // "contextResource" and "sharedLock" must be spelled the same way wherever they are
            // looked up.
            if (objectProvider.getFactory(XiNode.class, "sharedFTP") == null) {
                objectProvider.registerFactory("sharedFTP", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            if (objectProvider.getFactory(XiNode.class, "aliaslib") == null) {
                objectProvider.registerFactory("aliaslib", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        //javaschema
        try {
            if (objectProvider.getFactory(XiNode.class, "javaschema") == null) {
                objectProvider.registerFactory("javaschema", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            if (objectProvider.getFactory(XiNode.class, "sharedvariable") == null) {
                objectProvider.registerFactory("sharedvariable", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            if (objectProvider.getFactory(XiNode.class, "jobsharedvariable") == null) {
                objectProvider.registerFactory("jobsharedvariable", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            if (objectProvider.getFactory(XiNode.class, "sharedjmscon") == null) {
                objectProvider.registerFactory("sharedjmscon", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            if (objectProvider.getFactory(XiNode.class, "sharedparse") == null) {
                objectProvider.registerFactory("sharedparse", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            if (objectProvider.getFactory(XiNode.class, "contextResource") == null) {
                objectProvider.registerFactory("contextResource", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            if (objectProvider.getFactory(XiNode.class, "sharedtcp") == null) {
                objectProvider.registerFactory("sharedtcp", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        //sharednotify
        try {
            if (objectProvider.getFactory(XiNode.class, "sharednotify") == null) {
                objectProvider.registerFactory("sharednotify", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        //adapter
        try {
            if (objectProvider.getFactory(XiNode.class, "adapter") == null) {
                objectProvider.registerFactory("adapter", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        //sharedLock
        try {
            if (objectProvider.getFactory(XiNode.class, "sharedLock") == null) {
                objectProvider.registerFactory("sharedLock", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        //javaxpath
        try {
            if (objectProvider.getFactory(XiNode.class, "javaxpath") == null) {
                objectProvider.registerFactory("javaxpath", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            // The only key registered with DefaultXiNodeObjectFactory; the other XiNode keys all
            // use SharedResourceObjectFactory.
            if (objectProvider.getFactory(XiNode.class, "xml") == null) {
                objectProvider.registerFactory("xml", XiNode.class.getName(), new DefaultXiNodeObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }

        try {
            // Final key in the sequence.
            if (objectProvider.getFactory(XiNode.class, "sharedjdbcconnect") == null) {
                objectProvider.registerFactory("sharedjdbcconnect", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            }
        } catch (NotAllowedException e) {
            e.printStackTrace();
        }
    }

}
