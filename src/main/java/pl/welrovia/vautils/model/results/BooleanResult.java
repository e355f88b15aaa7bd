/*
 * A SimpleCompleteResult that also carries a boolean condition next to its result code.
 */
package pl.welrovia.vautils.model.results;

public class BooleanResult extends SimpleCompleteResult
{
    private boolean condition;
    
    public BooleanResult(String resultCode, boolean condition)
    {
        super(resultCode);
        this.condition = condition;
    }

    public boolean isCondition()
    {
        return condition;
    }
    
    
    
}
