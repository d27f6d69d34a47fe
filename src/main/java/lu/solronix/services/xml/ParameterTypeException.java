package lu.solronix.services.xml;

/**
 * Exceptionlevee lorsque le type de la valeur d'un parametre n'est pas du bon type (non castable)
 *
 *
 */

public class ParameterTypeException extends ParameterException
{
    Object value = null;

    /**
     * The tag is the string passed to the constructor. A null value prints as "null".
     */
    public String toString(){
        return "Le type du parametre " + this.tag + " n'est pas correct (lu:" + value + ")";
    }


    public ParameterTypeException(String s, Object _value)
    {
        super(s);
        value = _value;
    }

}
