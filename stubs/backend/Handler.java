/*
 * Backend stand-in for running and testing the app here (not the product's server): the
 * handler of one route. See Backend.
 */
package backend;

/**
 * Answers one call. Whatever it throws is answered as a 500 with a JSON failure.
 */
public interface Handler {

    void handle(Call call) throws Exception;
}
