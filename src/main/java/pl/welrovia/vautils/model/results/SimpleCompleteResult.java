/*
 * Base result passed to OnSimpleCompleteListener.onComplete, holding a result code string;
 * subclasses add a typed payload.
 */
package pl.welrovia.vautils.model.results;

public class SimpleCompleteResult
{
	public static final String NO_RESULT = "noResult";
	
	protected String resultCode;
	
	public SimpleCompleteResult(String resultCode)
	{
		this.resultCode = resultCode;
	}

	public String getResultCode()
	{
		return resultCode;
	}	
}
