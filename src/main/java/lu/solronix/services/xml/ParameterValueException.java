package lu.solronix.services.xml;

/**
 * Exception levee lorsque la valeur d'un parametre est anormale
 *
 * @see ParameterException
 */

public class ParameterValueException extends ParameterException
{
    Object value = null;


    public ParameterValueException(String s, Object _value)
    {
        super(s);
        value = _value;
    }

    /**
     * The tag is the string passed to the constructor. A null value prints as "null".
     */
    public String toString(){
        return "Le parametre " + this.tag + " ne peut prendre la valeur " + value;
    }
}
