package com.eltato.ghostDetectorCommunicator.billing;

import java.util.LinkedList;
import java.util.List;

/**
 * A component that changes with the pro version status. Each instance is registered when
 * constructed, and Billing tells every registered one the status.
 */
public abstract class ProVersionDependentComponent {

    private static List<ProVersionDependentComponent> components = new LinkedList<>();

    protected ProVersionDependentComponent() {
        components.add(this);
    }

    static void updateAll(boolean pro) {
        for (ProVersionDependentComponent component : components)
            component.onProVersionStatusUpdate(pro, false);
    }

    protected abstract void onProVersionStatusUpdate(boolean pro, boolean forTesting);
}
