/*
 * Wraps the Spring ResponseEntity of a finished REST call with a result code; HttpRestAsyncSender
 * passes it to onComplete.
 */
package pl.welrovia.vautils.model.results;

import org.springframework.http.ResponseEntity;

public class HttpRestResult<T> extends SimpleCompleteResult
{
	private ResponseEntity<T> responseEntity;
	
	public HttpRestResult(String resultCode, ResponseEntity<T> entity)
	{
		super(resultCode);
		this.responseEntity = entity;
	}

	public ResponseEntity<T> getResponseEntity()
	{
		return responseEntity;
	}
}
