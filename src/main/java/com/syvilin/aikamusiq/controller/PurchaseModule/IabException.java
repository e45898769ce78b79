/*
 * Checked exception carrying an IabResult whose message becomes the exception message; the int and
 * String constructors build that IabResult first.
 */
package com.syvilin.aikamusiq.controller.PurchaseModule;

public
class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r,(Exception)null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IabResult given to, or built by, the constructor.
     */
    public IabResult getResult() { return mResult; }
}
