/*
 * A single-method interface for signalling that some piece of work has finished.
 */
package app.ui;

public interface Callback {

    void onCompleted();
}
