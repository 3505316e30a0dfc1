package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage: the result of a command such as
 * "register" (arguments: the reg id), "set-alias" or "subscribe-topic"; result code 0 means it
 * succeeded. Serializable, so a test can deliver it in an Intent to a PushMessageReceiver.
 */
public class MiPushCommandMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String command;
    private ArrayList<String> commandArguments;
    private long resultCode;

    public MiPushCommandMessage(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.commandArguments = arguments == null ? null : new ArrayList<String>(arguments);
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
