package com.iflytek.eclass.controllers;

/**
 * Handler of the answers of the JXT controllers. The screens of this app only keep a reference of
 * this type (RecentMessageFragment's jxtResponseHandler), they call nothing on it.
 */
public interface OnControllerResponseHandler {
}
