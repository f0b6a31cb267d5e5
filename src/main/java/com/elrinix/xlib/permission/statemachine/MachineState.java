/*
 * Base class for StateMachine states. The type code sets the state's role: 0 is initial, 2 is
 * final and the default is 1. onEnter runs on each transition, and handleEvent returns whether a
 * queued event was consumed.
 */
package com.elrinix.xlib.permission.statemachine;

public abstract class MachineState {
    final int type;

    public MachineState() {
        this(1);
    }

    public MachineState(int type) {
        this.type = type;
    }

    public void onEnter() {
    }

    public boolean handleEvent(int event, Object obj) {
        return false;
    }

    @Override
    public String toString() {
        return describe();
    }

    public abstract String describe();
}
