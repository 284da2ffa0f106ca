// Stand-in for the outside adapter kit's application: it runs the subclass's start and stop hooks
// and owns the registry its trace sinks join.
package com.tibco.sdk;

public abstract class MApp {

    private final MAppProperties properties;
    private final MComponentRegistry registry = new MComponentRegistry();
    private boolean running;

    protected MApp(MAppProperties properties, int appType) {
        this.properties = properties;
    }

    protected abstract void onInitialization() throws MException;

    protected abstract void onTermination() throws MException;

    public MComponentRegistry getComponentRegistry() {
        return registry;
    }

    /** Runs the start hook; with wait set, returns only once stop() has been called. */
    public synchronized void start(boolean wait) throws MException {
        onInitialization();
        running = true;
        while (wait && running) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Flushes the registered sinks, then runs the stop hook. */
    public synchronized void stop() throws MException {
        running = false;
        this.notifyAll();
        registry.flushAll();
        onTermination();
    }

    @Override
    public String toString() {
        return String.valueOf(properties);
    }
}
