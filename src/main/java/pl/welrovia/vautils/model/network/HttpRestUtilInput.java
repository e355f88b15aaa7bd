/*
 * Holds optional request settings read by HttpRestUtil: the class the response body is converted
 * to, values for URI template placeholders, and a cookie header value.
 */
package pl.welrovia.vautils.model.network;

public class HttpRestUtilInput 
{
	private Class responseType;
	private String[] uriParams;
	private String cookie;
	
	public HttpRestUtilInput(Class responseType, String cookie)
	{
		this(responseType, null, cookie);
	}
	
	public HttpRestUtilInput(Class responseType, String[] uriParams, String cookie)
	{
		this.responseType = responseType;
		this.uriParams = uriParams;
		this.cookie = cookie;
	}
	public Class getResponseType() {
		return responseType;
	}
	public String[] getUriParams() {
		return uriParams;
	}
	public String getCookie() {
		return cookie;
	}	
}
