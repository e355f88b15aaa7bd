/*
 * Callback for asynchronous work: onComplete receives a result, onError an error code and
 * exception.
 */
package pl.welrovia.vautils.interfaces;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public interface OnSimpleCompleteListener 
{
	public void onComplete(SimpleCompleteResult result);
	public void onError(String errorCode, Exception exception);
}
