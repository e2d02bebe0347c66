package com.quanorix.ems.update.download;

import com.quanorix.ems.update.exception.ActionException;

/**
 * The Class Action.
 * 
 * <p>
 * Fulfills a kind of action and is storing a result code
 */
public abstract class Action {

    /** The result code of an action that has not been run yet */
    protected int resultCode = -99;

    /**
     * Run.
     * 
     * @param params
     *            the params
     * @return anything
     * @throws ActionException
     *             the action execution exception
     */
    public abstract Object execute(Object params) throws ActionException;

    /** Releases or reverts what the action has done. */
    public abstract void release();

    /**
     * Gets the result code.
     * 
     * @return the result code
     */
    public int getResultCode() {

        return resultCode;
    }
}
// end of Action class
