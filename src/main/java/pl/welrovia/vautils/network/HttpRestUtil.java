/*
 * Public entry point for REST calls: each send method starts a new HttpRestAsyncSender for its
 * HTTP method and returns at once, with results delivered later to the given listener. GET and
 * DELETE send no body; POST and PUT send the request object's String fields as a form.
 */
package pl.welrovia.vautils.network;

import org.springframework.http.HttpMethod;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;

public class HttpRestUtil 
{
	public HttpRestUtil()
	{
		System.setProperty("http.keepAlive", "false");
	}
	
	public static final String RESULT_CODE = "HttpRestUtilResult";
	
	public static final String COOKIE = "Cookie";
	public static final String SET_COOKIE = "Set-Cookie";
		
	private void sendRequest(String url, OnSimpleCompleteListener handlers, 
		HttpMethod method, Object request, HttpRestUtilInput options)
	{
		HttpRestAsyncSender sender = 
				new HttpRestAsyncSender(url, method, handlers);
		sender.setRequest(request);
		
		// With null options the sender has no response type, so GET, DELETE and POST complete with
		// a null entity; PUT does not need one.
		if(options != null)
		{
			sender.setResponseType(options.getResponseType());
			sender.setUriParams(options.getUriParams());
			sender.setCookie(options.getCookie());
		}
		
		// A new task is created per call, since an AsyncTask instance can be executed only once.
		sender.execute();
	}
	
	public void sendGET(String url, OnSimpleCompleteListener handlers, HttpRestUtilInput options)
	{
		sendRequest(url, handlers, HttpMethod.GET, null, options);
	}
	
	public void sendPOST(String url, OnSimpleCompleteListener handlers, 
			Object request, HttpRestUtilInput options)
	{
		sendRequest(url, handlers, HttpMethod.POST, request, options);
	}
	
	public void sendPUT(String url, OnSimpleCompleteListener handlers, Object request)
	{
		sendRequest(url, handlers, HttpMethod.PUT, request, null);
	}
	
	public void sendPUT(String url, OnSimpleCompleteListener handlers, Object request, HttpRestUtilInput options)
	{
		sendRequest(url, handlers, HttpMethod.PUT, request, options);
	}
	
	public void sendDELETE(String url, OnSimpleCompleteListener handlers, HttpRestUtilInput options)
	{
		sendRequest(url, handlers, HttpMethod.DELETE, null, options);
	}
}
