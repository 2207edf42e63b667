/*
 * Callback that receives reply text in output; the other hooks do nothing unless overridden.
 */
package com.app.classes;

public abstract class VResponse {
    public abstract void output(String response);

    public void preExecute() {
    }


    public void postExecute() {
    }

    public void setError() {
    }
}
