package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

/**
 * Stand-in for the Huawei push SDK's PushEventReceiver: the PushReceiver apps extend; see
 * PushReceiver for how an Intent becomes onToken / onPushMsg / onEvent.
 */
public abstract class PushEventReceiver extends PushReceiver {
}
