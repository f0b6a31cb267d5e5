package com.uc.base.wa.component;

import android.app.Service;

/**
 * Base of a service that runs WA uploads in a process of its own.
 */
public abstract class WaStatService extends Service {
}
