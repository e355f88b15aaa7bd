package com.belnonix.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.belnonix.R;
import com.belnonix.model.api.communication.SimpleResponse;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

/**
 * Base of the commands that talk to the REST server. A subclass stores context and input, calls
 * sendRequest, and gets the reply in onHttpResponse. Results of commands it chains (with itself as
 * listener) arrive in onOtherResponse. Failures end in onError, which closes the slider and tells
 * the user.
 */
public abstract class HttpCommand extends LoadCommand implements OnSimpleCompleteListener {

    private static final String TAG = "HttpCommand";

    protected Context context;
    protected ProgressDialog dialog;
    protected HttpRestUtilInput input;

    protected abstract void sendRequest();

    protected abstract void onHttpResponse(HttpRestResult<?> result);

    /**
     * Results other than the HTTP reply, e.g. of a chained command. Unknown codes are ignored.
     */
    protected void onOtherResponse(SimpleCompleteResult result) {
        Log.d(TAG, getClass().getSimpleName() + " ignores " + result.getResultCode());
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null) {
            onError(SimpleCompleteResult.NO_RESULT, new Exception());
            return;
        }

        if (result instanceof HttpRestResult) {
            onHttpResponse((HttpRestResult<?>) result);
        } else {
            onOtherResponse(result);
        }
    }

    /**
     * Subclasses tell their own listener and then call this. The toast carries the exception's
     * message, which is the server's error text when hasError reported it.
     */
    @Override
    public void onError(String errorCode, Exception exception) {
        dismissSlider(dialog);
        Log.w(TAG, getClass().getSimpleName() + " " + errorCode + ": " + exception);

        if (context != null)
            showErrorMsg(context.getString(R.string.loading_error), exception, context);
    }

    /**
     * True when there is no body or the body is not of the expected type. Does not call onError.
     */
    protected boolean hasInValidEntity(HttpRestResult<?> result, Class<?> type) {
        return result == null
                || result.getResponseEntity() == null
                || result.getResponseEntity().getBody() == null
                || !type.isInstance(result.getResponseEntity().getBody());
    }

    /**
     * True when the server answered "result": false (or nothing). Then it has already called
     * onError with the server's error text as the exception message, so callers only return.
     */
    protected boolean hasError(SimpleResponse response, String errorCode) {
        if (response == null) {
            onError(errorCode, new Exception());
            return true;
        }
        if (response.isResult())
            return false;

        Log.w(TAG, getClass().getSimpleName() + " server error code " + response.getCode());
        onError(errorCode, new Exception(response.getError()));
        return true;
    }
}
