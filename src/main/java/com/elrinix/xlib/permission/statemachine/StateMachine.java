/*
 * Runs MachineState objects one at a time on the main thread. Subclasses register states with
 * addState, start() enters the type-0 state, and transitionTo swaps the current state and calls
 * its onEnter. Messages posted by sendDelayed pass through a main-looper Handler to the current
 * state's handleEvent. Entering a type-2 state clears running and reports FINISH before that
 * state's onEnter. An init state must be added before start, and messages must not arrive before
 * start, because the handler reads currentState without a null check.
 */
package com.elrinix.xlib.permission.statemachine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StateMachine {
    /**
     * Shared by all machines, and each machine takes the next value the first time getId is
     * called, so the first id handed out is 2796.
     */
    private static int idSeed = 2795;
    private final Handler handler;
    private MachineState currentState;
    private MachineState initState;
    private List<MachineState> states = new ArrayList<>();
    private int id = -1;
    public boolean running = false;

    public IMachineEventListener listener;

    private final class MachineHandler extends Handler {
        MachineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            if (!StateMachine.this.currentState.handleEvent(message.what, message.obj)) {
                // events the current state does not handle are dropped
                int what = message.what;
                Object obj = message.obj;
            }
        }
    }

    public StateMachine() {
        Looper mainLooper = Looper.getMainLooper();
        this.handler = new MachineHandler(mainLooper);
    }

    protected final void addState(MachineState state) {
        // If several states have type 0, the last one added becomes the initial state.
        if (state.type == 0) {
            this.initState = state;
        }

        states.add(state);
    }

    public final int getId() {
        if (id == -1) {
            idSeed++;
            id = idSeed;
        }
        return id;
    }

    protected final void transitionTo(MachineState state) {
        this.currentState = state;
        if (this.currentState.type == 2) {
            running = false;
            if (listener != null) {
                listener.onMachineEvent(this, MachineEvent.FINISH);
            }
        }
        this.currentState.onEnter();
    }

    public final void start() {
        if (initState == null) {
            Log.e("StateMachine", "You must add an init state in the machine first !");
            return;
        }
        // currentState is set before the START callback so the listener already sees the init
        // state; transitionTo then sets it again and runs onEnter.
        currentState = initState;
        running = true;
        if (listener != null) {
            listener.onMachineEvent(this, MachineEvent.START);
        }
        transitionTo(initState);
    }

    /**
     * The message is handled after the delay by whichever state is current at that time, not the
     * state that was current when it was sent.
     */
    public final void sendDelayed(int msgId, Object obj, long delayMillis) {
        this.handler.sendMessageDelayed(Message.obtain(this.handler, msgId, obj), delayMillis);
    }
}
