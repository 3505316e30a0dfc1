/*
 * Backend stand-in for running and testing the app here (not the product's server): a module of
 * the app's backend (accounts, chat, contacts...) that registers its routes. See Backend.
 */
package backend;

/**
 * One module of the backend. register adds its routes with backend.get/post/any and keeps its
 * data in Backend.store().
 */
public interface Module {

    void register(Backend backend);
}
