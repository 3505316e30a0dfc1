/*
 * Callback that receives an InputAction plus any extra arguments the sender passes.
 */
package cn.com.belterix.clover.common;

public interface InputAcitonListener {
    void onInputListener(InputAction action, Object... extra);
}
