package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK's InitListener: told the engine's start-up code once a
 * synthesizer or evaluator has been created (0 means it is ready).
 */
public interface InitListener {

    void onInit(int code);
}
