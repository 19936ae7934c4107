/*
 * Callback with a single method called to cancel an operation.
 */
package com.garratia.components;

public interface CancelableCallBack
{
	void doCancel();
}
