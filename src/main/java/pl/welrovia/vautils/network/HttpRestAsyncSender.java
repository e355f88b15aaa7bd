/*
 * Runs one HTTP request off the main thread with Spring's RestTemplate and reports back through an
 * OnSimpleCompleteListener. The constructor and setters must be called before execute, since
 * doInBackground reads the fields once. doInBackground builds the headers, a template with form
 * and Gson converters, and turns a non-null request object into form fields, then picks a send
 * path. The exception field carries any failure to onPostExecute, which runs on the main thread
 * and calls onError or onComplete.
 */
package pl.welrovia.vautils.network;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.HttpRestResult;

class HttpRestAsyncSender extends AsyncTask<Void, Void, ResponseEntity<?>>
{
	private RestTemplate template;
	private String url;
	private Object request;
	private HttpEntity<Object> requestEntity;
	private Class responseType;
	private String[] uriParams;
	private OnSimpleCompleteListener handlers;
	private HttpMethod method;
	private String cookie;
	
	public static final String HTTP_REST_ERROR = "httpRestError";
	private Exception exception;
	
	private static final int CONNECTION_TIMEOUT = 90 * 1000;
	private static final int READ_TIMEOUT = 180 * 1000;
	
	public HttpRestAsyncSender(String url, HttpMethod method, OnSimpleCompleteListener handlers)
	{
		this.url = url;
		this.method = method;
		this.handlers = handlers;
	}
	
	@Override
	protected ResponseEntity<?> doInBackground(Void... voids)
	{
		// With no method nothing is sent; onPostExecute then reports onComplete with a null
		// entity.
		if(method == null)
		{
			return null;
		}
		// This property is process-wide, so it turns off keep-alive for every connection, not just
		// this request.
		System.setProperty("http.keepAlive", "false");
		
		// Order matters: headers and template must exist before sending, and setupRequest may
		// record an exception that stops the send below.
		setupRequestEntity();
		setupTemplate();
		setupRequest();
		
		// A failure while converting the request object ends here; onPostExecute passes it to
		// onError.
		if(exception != null)
		{
			return null;
		}
		
		return sendRequest();
	}
		
	/**
	 * With no request object the method is sent as a bodiless exchange, whatever it is; with a
	 * body only POST and PUT are sent, and any other method gives a null response. Template
	 * exceptions are stored rather than thrown.
	 */
	private ResponseEntity<?> sendRequest() {
		ResponseEntity<?> response = null;
		try
		{
			if(request == null)
			{
				response = sendCRUD();
			}
			else if(method.equals(HttpMethod.POST))
			{
				response = sendPOST();
			}
			else if(method.equals(HttpMethod.PUT))
			{
				response = sendPUT();
			}
		}
		catch(Exception e)
		{
			this.exception = e;
			e.printStackTrace();
		}
		
		return response;
	}

	/**
	 * Replaces request with a multi-value map, which FormHttpMessageConverter writes as a
	 * url-encoded body; on a reflection failure the exception is recorded and request stays
	 * unchanged.
	 */
	private void setupRequest()
	{
		if(request == null)
		{
			return;
		}
		
		  try
		  {
			  // the request object is sent as form fields built from its String fields
			  request = getObjectNameValuePairs(request);
		  }
		  catch (Exception e)
		  {
			  e.printStackTrace();
			  exception = e;
		  }
	}

	private void setupRequestEntity()
	{	
		
		// Every request asks for JSON and declares a form-encoded body; the cookie header is added
		// only for a non-empty value.
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		if (cookie != null && !cookie.isEmpty())
		{
			requestHeaders.set(HttpRestUtil.COOKIE, cookie);
		}
		
		// The entity has headers but no body; sendCRUD uses it as is, while sendPOST and sendPUT
		// copy its headers around the form body.
		requestEntity = new HttpEntity<Object>(requestHeaders);
	}

	private void setupTemplate() 
	{
		template =  new RestTemplate();
		// The form converter writes the url-encoded map body; the Gson converter reads JSON
		// responses into responseType.
		template.getMessageConverters().add(new FormHttpMessageConverter());
		template.getMessageConverters().add(new GsonHttpMessageConverter());
		  
		HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
		Log.d("HTTP", "HttpClient is used");
		// Both values are milliseconds: 180000 ms (3 minutes) to read and 90000 ms (90 seconds) to
		// connect.
		requestFactory.setReadTimeout(READ_TIMEOUT);
		requestFactory.setConnectTimeout(CONNECTION_TIMEOUT);
		  
		template.setRequestFactory(requestFactory);
	}
	
	private ResponseEntity<?> sendCRUD()
	{
		// Without a URL or response type no request is made and the result entity is null.
		if(url == null || responseType == null)
		{
			return null;
		}
		// Non-empty uriParams fill the URL's placeholders in order, e.g. .../users/{id} with
		// {"42"} requests .../users/42.
		if(uriParams != null && uriParams.length > 0)
		{
			return template.exchange(url, method, requestEntity, responseType, uriParams);
		}
		else
		{
			return template.exchange(url, method, requestEntity, responseType);
		}	  
	}
	
	private ResponseEntity<?> sendPOST() throws Exception
	{
		if(url == null || responseType == null || request == null)
		{
			return null;			
		}
		
		// Reassigns the field so the form map becomes the body while the headers from
		// setupRequestEntity are kept.
		requestEntity = new HttpEntity<Object>(request, requestEntity.getHeaders());
		if(uriParams != null && uriParams.length > 0)
		{
			return template.exchange(url, method, requestEntity, responseType, uriParams);
		}		
		return template.exchange(url, method, requestEntity, responseType);	
	}
	
	/**
	 * RestTemplate.put returns no response, so a successful PUT reports onComplete with a null
	 * entity and needs no response type.
	 */
	private ResponseEntity<?> sendPUT()
	{
		if(url == null || request == null)
		{
			return null;
		}
		
		// The entity keeps the Accept, Content-Type and Cookie headers, as in sendPOST.
		HttpEntity<Object> entity = new HttpEntity<Object>(request, requestEntity.getHeaders());
		if(uriParams != null && uriParams.length > 0)
		{
			template.put(url, entity, uriParams);
		}
		else
		{
			template.put(url, entity);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(ResponseEntity<?> responseEntity)
	{
		super.onPostExecute(responseEntity);
		
		// Without a listener the result and any error are dropped.
		if(handlers == null)
		{
			return;
		}
		
		if(exception != null)
		{
			handlers.onError(HTTP_REST_ERROR, exception);
			return;
		}
		
		// The result code is always HttpRestUtil.RESULT_CODE; the entity may be null when nothing
		// was sent or after a PUT.
		HttpRestResult result = new HttpRestResult(HttpRestUtil.RESULT_CODE, responseEntity);
		
		handlers.onComplete(result);
	}

	
	public void setRequest(Object request)
	{
		this.request = request;
	}
	public void setResponseType(Class responseType)
	{
		this.responseType = responseType;
	}
	public void setUriParams(String[] uriParams)
	{
		this.uriParams = uriParams;
	}
	public void setCookie(String cookie)
	{
		this.cookie = cookie;
	}
	
	/**
	 * Collects String fields from the object's class and its direct superclass only; fields
	 * declared higher up are not read.
	 */
	private MultiValueMap<String, String> getObjectNameValuePairs(Object object)
		throws IllegalArgumentException, IllegalAccessException 
	{
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		insertMultiMappingFromClass(params, object.getClass(), object);
		insertMultiMappingFromClass(params, object.getClass().getSuperclass(), object);		
		return params;
	}
	
	private void insertMultiMappingFromClass(MultiValueMap<String, String> params, Class clazz,
			Object object) throws IllegalArgumentException, IllegalAccessException
	{
		for(Field f : clazz.getDeclaredFields())
		{
			// Private fields become readable; non-String values, including null, are ignored,
			// static String fields are included, and a name shared with the superclass adds a
			// second value under that key.
			f.setAccessible(true);
			String key = f.getName();
			Object value = f.get(object);
			
			if(value instanceof String)
			{
				params.add(key, (String)value);
			}
		}
	}
}
