/*
 * A SimpleCompleteResult that also carries an integer value next to its result code.
 */
package pl.welrovia.vautils.model.results;

public class IntegerResult extends SimpleCompleteResult
{
    private int value;
    
    public IntegerResult(String resultCode, int value)
    {
        super(resultCode);
        this.value = value;
    }


    public int getValue()
    {
        return value;
    }    
}
