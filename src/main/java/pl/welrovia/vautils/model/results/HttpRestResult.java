package pl.welrovia.vautils.model.results;

import org.springframework.http.ResponseEntity;

/**
 * Carries the Spring response. The entity is null for PUT and for requests that were not sent.
 */
public class HttpRestResult extends SimpleCompleteResult
{
	private ResponseEntity<?> responseEntity;
	
	public HttpRestResult(String resultCode, ResponseEntity<?> entity)
	{
		super(resultCode);
		this.responseEntity = entity;
	}

	public ResponseEntity<?> getResponseEntity()
	{
		return responseEntity;
	}
}
