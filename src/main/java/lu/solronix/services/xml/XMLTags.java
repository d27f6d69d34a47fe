/*
 * Holds the XML header, document type names and builders of DOCTYPE lines that name a DTD file
 * after the document type.
 */
package lu.solronix.services.xml;

/**
 * Liste des tags XML utilise dans l'architecture generique
 *
 *
 */
public class XMLTags
{
    public static final String XMLHeader            = "<?xml version='1.0' encoding=\"ISO-8859-1\" ?>";

    //Type de document XML
    public static final String REQUEST            = "Request";
    public static final String ERROR            = "Error";
    public static final String INFO = "Info";

    public static String getDocTypeDocCommerciaux(String docType)
    {
        // Example: "Request" gives <!DOCTYPE Request SYSTEM "../dtd/Request.dtd">, a DTD in a
        // sibling dtd directory.
        return "<!DOCTYPE " + docType + " SYSTEM \"../dtd/" + docType +".dtd\">";
    }
    
    public static String getDocType(String docType)
    {
        // The DTD is looked up next to the document itself.
        return "<!DOCTYPE " + docType + " SYSTEM \"" + docType +".dtd\">";
    }
}
