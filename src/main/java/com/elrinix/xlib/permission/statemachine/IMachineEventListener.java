package com.elrinix.xlib.permission.statemachine;

/**
 * Told when a machine starts and when it reaches a final state.
 */
public interface IMachineEventListener {
    void onMachineEvent(StateMachine machine, MachineEvent event);
}
