/*
 * Carries a parse error for a parameter along with a tag string that toString returns in place of
 * the usual message form.
 */
package lu.solronix.services.xml;

/**
 * Exception liee aux problemes d'analyse d'un parametre
 *
 * @see ParameterTypeException
 * @see ParameterNameException
 * @see ParameterValueException 
 * 
 */
public class ParameterException extends java.lang.Exception
{
    String tag = null;
    
    public ParameterException(String s)
    {
        super(s);
        this.setTag(s);
    }

    /**
     * Tag ends as t -> e.toString(), because each setTag puts the new text in front.
     */
    public ParameterException(String t, Throwable e)
    {
        super(t, e);
        this.setTag(e.toString());
        this.setTag(t);
    }
    
    public String getTag(){
    	    return this.tag;
    }
    
    public void setTag(String newTag){
    	if (this.tag == null){
    		this.tag = newTag;
    	}
    	else{
    		// Example: tag "b" then setTag("a") gives "a -> b".
    		this.tag = newTag + " -> " + this.tag;
    	}
    }
    
    public String toString(){
    	    return getTag();
    }
}
