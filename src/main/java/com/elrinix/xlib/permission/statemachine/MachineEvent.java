/*
 * Events StateMachine reports to its listener: START when started and FINISH on entering a type-2
 * state.
 */
package com.elrinix.xlib.permission.statemachine;

public enum MachineEvent {
    START, FINISH
}
