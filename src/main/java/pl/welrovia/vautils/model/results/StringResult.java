/*
 * A SimpleCompleteResult that also carries a text value next to its result code.
 */
package pl.welrovia.vautils.model.results;

public class StringResult extends SimpleCompleteResult
{
    private String textResult;
    
    public StringResult(String resultCode, String textResult)
    {
        super(resultCode);
        this.textResult = textResult;
    }


    public String getTextResult()
    {
        return textResult;
    }
}
