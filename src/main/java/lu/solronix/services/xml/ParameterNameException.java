package lu.solronix.services.xml;

public class ParameterNameException extends ParameterException
{

    public ParameterNameException(String s)
    {
        // The message keeps the full sentence, while the tag set by super is replaced just below.
        super("parametre " + s + " non trouve dans le XML");        
        // le tag est le nom du parametre, que toString() cite
        tag = s;
    }
    public String toString(){
	    return "Le parametre " + this.tag + " n'est pas present dans le flux XML parse";
    }
}
