/*
 * Drives one permission request through states that react to integer events posted with
 * sendDelayed. The init state takes the PermRequest from event 1 and branches to granted, a guide
 * dialog, a tips toast or a check of the stored denial state. From there the flow goes to the
 * system request, to a denial alert, or to a settings prompt and the app details screen. Event 5
 * re-checks the stored state in the waiting states, and events 0 and 4 carry the system's answer
 * to the requesting state. The request field is shared by all states and is set only by event 1.
 */
package com.elrinix.xlib.permission.state;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elrinix.xlib.permission.PermRequest;
import com.elrinix.xlib.permission.common.PermissionState;
import com.elrinix.xlib.permission.dialog.IPermDialogListener;
import com.elrinix.xlib.permission.dialog.PermDialogDelegate;
import com.elrinix.xlib.permission.statemachine.MachineState;
import com.elrinix.xlib.permission.statemachine.StateMachine;
import com.elrinix.xlib.permission.version.SdkVersion;

import java.lang.reflect.Method;

public final class PermStateMachine extends StateMachine {
    /**
     * Application context passed in by PermissionManager and used for preference reads; dialogs,
     * toasts and the system request use the Activity in request.context instead.
     */
    private Context context;
    private PermRequest request;

    /**
     * Event 1 with a PermRequest picks the first step in this order: stored grant, guide dialog,
     * non-empty tips text, otherwise the denial check. Event 1 without a PermRequest is consumed
     * with no transition, and any other event is reported unhandled.
     */
    private MachineState initState = new MachineState(0) {
        @Override
        public String describe() {
            return "Init";
        }

        @Override
        public boolean handleEvent(int eventFlag, Object obj) {
            boolean retStatus = true;
            switch (eventFlag) {
                case 1: // new permission request
                    if (obj instanceof PermRequest) {
                        request = (PermRequest) obj;

                        if (PermissionChecker.isGranted(context, request.permType)) {
                            transitionTo(grantedState);
                        } else if (request.useGuideDialog) {
                            transitionTo(guideState);
                        } else if (!TextUtils.isEmpty(request.tipsText)) {
                            transitionTo(tipsState);
                        } else {
                            transitionTo(checkDeniedState);
                        }
                    }
                    break;
                default:
                    retStatus = false;
                    break;
            }
            return retStatus;
        }
    };

    /**
     * Shows the tips text as a short toast. Event 5 can cut this short, but only when the stored
     * state already says granted.
     */
    private MachineState tipsState = new MachineState() {
        private Toast toast;

        @Override
        public String describe() {
            return "Show Tips Dialog";
        }

        @Override
        public void onEnter() {
            super.onEnter();
            toast = Toast.makeText(request.context, request.tipsText, Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
            // Event 13 arrives 2500 ms later and moves on to the denial check, so the tips are
            // visible before any system prompt.
            sendDelayed(13, null, 2500L);

        }

        @Override
        public boolean handleEvent(int eventFlag, Object obj) {
            switch (eventFlag) {
                case 5: // re-check the permission
                    if (request != null && PermissionChecker.isGranted(context, request.permType)) {
                        if (toast != null) {
                            toast.cancel();
                            toast = null;
                        }
                        transitionTo(grantedState);
                    }
                    break;
                case 13: // tips shown long enough
                    transitionTo(checkDeniedState);
                    break;
                default:
                    break;
            }
            return super.handleEvent(eventFlag, obj);
        }
    };

    /**
     * Shows the guide dialog built by the PermDialogDelegate callback. The main button, exit
     * button and back key all send event 2, so every path continues to the denial check.
     */
    private MachineState guideState = new MachineState() {

        private Dialog dialog;

        @Override
        public String describe() {
            return "Show Guide Dialog";
        }

        @Override
        public void onEnter() {
            super.onEnter();

            IPermDialogListener listener = new IPermDialogListener() {
                @Override
                public void onEventDispatch(DialogEvent event) {
                    switch (event) {
                        case MAIN_BTN_CLICK:
                            sendDelayed(2, null, 0L);
                            break;
                        case EXIT_BTN_CLICK:
                        case BACK_KEY_PRESS:
                            sendDelayed(2, null, 0L);
                            break;
                        default:
                            break;
                    }
                }
            };

            // With no callback registered, or a null dialog returned, event 11 is posted at once
            // and the flow skips straight to the denial check.
            dialog = PermDialogDelegate.callBack == null
                    ? null
                    : PermDialogDelegate.callBack.createGuideDialog(request.permType, request.context, listener);
            if (dialog == null) {
                sendDelayed(11, null, 0L);
            } else {
                dialog.show();
            }
        }

        @Override
        public boolean handleEvent(int eventFlag, Object obj) {
            boolean retStatus = true;
            switch (eventFlag) {
                case 2:
                case 11: // no dialog could be shown
                    transitionTo(checkDeniedState);
                    break;
                case 5:
                    if (request != null && PermissionChecker.isGranted(context, request.permType)) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        transitionTo(grantedState);
                    }
                    break;
                default:
                    retStatus = false;
                    break;
            }
            return retStatus;
        }
    };

    /**
     * Entry only posts event 3, so the branch runs as its own step. DENY_FOREVER leads to the
     * settings prompt, DENY_THIS_TIME to the system request, and any other state, including GRANT,
     * to granted.
     */
    private MachineState checkDeniedState = new MachineState() {

        @Override
        public String describe() {
            return "Check Perm Denied State";
        }

        @Override
        public void onEnter() {
            super.onEnter();
            sendDelayed(3, null, 0L);
        }

        @Override
        public boolean handleEvent(int eventFlag, Object obj) {
            boolean retStatus = true;

            switch (eventFlag) {
                case 3:
                    PermissionState state = PermissionStates.getState(context, request.permType);
                    if (state == PermissionState.GRANT) {
                        // 检查下因异常流程进入了此处
                        Log.e("PermReqStateMachine", "Grant user shouldn't be here !!");
                    }
                    if (state == PermissionState.DENY_FOREVER) {
                        transitionTo(settingState);
                    } else if (state == PermissionState.DENY_THIS_TIME) {
                        transitionTo(requestingState);
                    } else {
                        transitionTo(grantedState);
                    }
                    break;
                default:
                    retStatus = false;
            }
            return retStatus;
        }
    };

    /**
     * Records the mark_ flag before asking, which lets PermissionStates.saveState tell a
     * never-asked permission apart from one the user has permanently refused.
     */
    private MachineState requestingState = new MachineState() {

        @Override
        public String describe() {
            return "Requesting Permission";
        }

        @SuppressLint("NewApi")
        @Override
        public void onEnter() {
            super.onEnter();

            // Mark that this permission has been requested
            PrefsHelper.putFlag(context, "mark_" +
                    request.permType.permission, true);
            Activity activity = (Activity) request.context;

            // Below Android 6.0 nothing is requested here, since getState reports GRANT for every
            // type on those versions.
            if (SdkVersion.isAtLeastMarshmallow()) {
                try {
                    Class<?> mActivity = Activity.class;
                    Method method = mActivity.getDeclaredMethod("requestPermissions", String[].class, int.class);
                    method.setAccessible(true);
                    // The machine's getId() is passed as the request code. Any failure of the
                    // reflective call is only logged, and the machine keeps waiting in this state
                    // for event 0, 4 or 12.
                    method.invoke(activity, new String[]{request.permType.permission}, getId());
                } catch (Exception e) {
                    Log.e("PermReqStateMachine", "Requesting Permission" + e.getMessage());
                }
            }
        }

        @Override
        public boolean handleEvent(int eventFlag, Object obj) {
            boolean retStatus = true;
            switch (eventFlag) {
                // The fresh system state is saved before the transition, so later getState and
                // isGranted calls see the answer.
                case 0: // permission granted
                    PermissionStates.saveState(request.permType, (Activity) request.context);
                    transitionTo(grantedState);
                    break;
                // After a denial, the newly saved state decides. A permanent denial goes to the
                // settings prompt; otherwise the alert is shown only if the request asked for it
                // and the neverAskFlag flag, true when never written, is still set.
                case 4: // permission denied
                    PermissionStates.saveState(request.permType, (Activity) request.context);
                    if (PermissionStates.getState(context, request.permType) == PermissionState.DENY_FOREVER) {
                        transitionTo(settingState);
                        break;
                    }
                    boolean neverAskFlag = PrefsHelper.getFlag(context, "4C0045E0B7F1928AB0EAC879476DE458", true);

                    if (request.showAlertOnDeny && neverAskFlag) {
                        transitionTo(alertState);
                    } else {
                        transitionTo(deniedState);
                    }
                    break;
                // Ends the request as denied without saving a new state.
                case 12:
                    transitionTo(deniedState);
                    break;
                default:
                    retStatus = false;
                    break;
            }
            return retStatus;
        }
    };

    private MachineState alertState = new MachineState() {

        private Dialog dialog;

        @Override
        public String describe() {
            return "Show Alert Dialog";
        }

        @Override
        public void onEnter() {
            super.onEnter();
            // Cleared on entry, so a second denial within the same request goes straight to denied
            // instead of looping between alert and request.
            request.showAlertOnDeny = false;

            IPermDialogListener listener = new IPermDialogListener() {
                @Override
                public void onEventDispatch(DialogEvent event) {
                    switch (event) {
                        case MAIN_BTN_CLICK:
                            sendDelayed(8, null, 0L);
                            break;
                        case EXIT_BTN_CLICK:
                            sendDelayed(9, null, 0L);
                            break;
                        case NEVER_ASK_BTN_CLICK:
                            sendDelayed(10, null, 0L);
                        default:
                    }
                }
            };

            dialog = null;
            if (dialog == null) {
                sendDelayed(11, null, 0L);
            } else {
                dialog.show();
            }
        }

        @Override
        public boolean handleEvent(int eventFlag, Object obj) {
            boolean retStatus = true;
            switch (eventFlag) {
                // Event 8 asks the system again. Event 10 first stores false for the neverAskFlag
                // flag and then falls through to denied, so later requests skip this alert.
                case 8:
                    transitionTo(requestingState);
                    break;
                case 10: // never ask again
                    PrefsHelper.putFlag(context, "4C0045E0B7F1928AB0EAC879476DE458", false);
                case 9:
                case 11:
                    transitionTo(deniedState);
                    break;
                // Event 5 leaves only on a stored grant; otherwise the state keeps waiting for a
                // button event.
                case 5:
                    if (request != null && PermissionChecker.isGranted(context, request.permType)) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        transitionTo(grantedState);
                    }
                    break;
                default:
                    retStatus = false;
                    break;
            }
            return retStatus;
        }
    };

    /**
     * Prompt shown for a permanently denied permission. Event 7 moves on to open the app details
     * screen, and event 9 or 11 ends the request as denied.
     */
    private MachineState settingState = new MachineState() {

        private Dialog dialog;

        @Override
        public String describe() {
            return "Show Setting Dialog";
        }

        @Override
        public void onEnter() {
            super.onEnter();

            IPermDialogListener listener = new IPermDialogListener() {
                @Override
                public void onEventDispatch(DialogEvent event) {
                    switch (event) {
                        case MAIN_BTN_CLICK:
                            sendDelayed(7, null, 0L);
                            break;
                        case EXIT_BTN_CLICK:
                            sendDelayed(9, null, 0L);
                            break;
                        default:
                            break;
                    }
                }
            };

            dialog = null;
            if (dialog == null) {
                sendDelayed(11, null, 0L);
            } else {
                dialog.show();
            }
        }

        @Override
        public boolean handleEvent(int eventFlag, Object obj) {
            boolean retStatus = true;
            switch (eventFlag) {
                case 7: // open the app settings page
                    transitionTo(waitSettingState);
                    break;
                case 9:
                case 11:
                    transitionTo(deniedState);
                    break;
                case 5:
                    if (request != null && PermissionChecker.isGranted(context, request.permType)) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        transitionTo(grantedState);
                    }
                    break;
                default:
                    retStatus = false;
                    break;
            }
            return retStatus;
        }
    };

    /**
     * Opens this app's page in system settings, in a new task, and then waits. A failure to start
     * the screen is only printed, and the machine still waits for event 5.
     */
    private MachineState waitSettingState = new MachineState() {

        @Override
        public void onEnter() {
            super.onEnter();

            Context context = request.context;
            String pkgName = request.context.getPackageName();

            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", pkgName, null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public String describe() {
            return "Wait setting back";
        }

        @Override
        public boolean handleEvent(int eventFlag, Object obj) {
            boolean retStatus = true;
            switch (eventFlag) {
                // Unlike the dialog states, event 5 always leaves here: to granted on a stored
                // grant, to denied otherwise.
                case 5:
                    if (PermissionChecker.isGranted(context, request.permType)) {
                        transitionTo(grantedState);
                    } else {
                        transitionTo(deniedState);
                    }
                    break;
                default:
                    retStatus = false;
                    break;
            }
            return retStatus;
        }
    };

    /**
     * The terminal states are built with MachineState(2). Entering one runs the matching request
     * callback, which in PermissionManager reports the result and starts the next queued request.
     */
    private MachineState deniedState = new MachineState(2) {
        @Override
        public String describe() {
            return "Denied";
        }

        @Override
        public void onEnter() {
            super.onEnter();
            if (request.deniedCallback != null) {
                request.deniedCallback.run();
            }

        }
    };

    private MachineState grantedState = new MachineState(2) {
        @Override
        public String describe() {
            return "Granted";
        }

        @Override
        public void onEnter() {
            super.onEnter();
            if (request.grantedCallback != null) {
                request.grantedCallback.run();
            }
        }
    };

    private MachineState canceledState = new MachineState(2) {
        @Override
        public String describe() {
            return "Canceled";
        }

        @Override
        public void onEnter() {
            super.onEnter();
            if (request.canceledCallback != null) {
                request.canceledCallback.run();
            }

        }
    };

    /**
     * Registers each of the eleven states declared above with the base machine.
     */
    public PermStateMachine(Context context) {
        super();
        this.context = context;

        this.addState(initState);
        this.addState(requestingState);
        this.addState(checkDeniedState);
        this.addState(alertState);
        this.addState(guideState);
        this.addState(settingState);
        this.addState(tipsState);
        this.addState(waitSettingState);
        this.addState(grantedState);
        this.addState(canceledState);
        this.addState(deniedState);
    }
}
