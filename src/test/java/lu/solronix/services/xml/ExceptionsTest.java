/*
 * Checks the service and parameter exceptions and the XMLTags DOCTYPE helpers. ServiceException
 * keeps a mutable message and prints its cause after a "caused by" marker. Nested
 * ParameterExceptions chain their tags with " -> ". Each subclass builds a fixed French text from
 * its parameter name and value.
 */
package lu.solronix.services.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import lu.solronix.services.ServiceException;

import org.junit.Test;

public class ExceptionsTest {

	@Test
	public void serviceExceptionMessageAndCause() {
		ServiceException exception = new ServiceException("traitement", new IllegalStateException("cause premiere"));
		assertEquals("traitement", exception.getMessage());
		// setMessage replaces the message given at construction, so getMessage returns the new
		// one.
		exception.setMessage("message propre");
		assertEquals("message propre", exception.getMessage());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The printed trace must contain the cause's own toString after the "caused by" marker.
		exception.printStackTrace(new PrintStream(out));
		String printed = out.toString();
		assertTrue(printed, printed.indexOf("caused by") > 0
				&& printed.indexOf("java.lang.IllegalStateException: cause premiere") > printed.indexOf("caused by"));
	}

	@Test
	public void parameterExceptionsChainTagsAndGiveTheirTexts() {
		// The outer tag is followed by the inner one, and toString returns that same chained tag.
		ParameterException exception = new ParameterException("outer", new ParameterException("inner"));
		assertEquals("outer -> inner", exception.getTag());
		assertEquals("outer -> inner", exception.toString());
		assertEquals("Le parametre p n'est pas present dans le flux XML parse", new ParameterNameException("p").toString());
		// The wrong value 42 appears in parentheses after the "lu:" prefix.
		assertEquals("Le type du parametre p n'est pas correct (lu:42)", new ParameterTypeException("p", 42).toString());
		assertEquals("Le parametre p ne peut prendre la valeur -1", new ParameterValueException("p", -1).toString());
		// getDocType points at the DTD beside the document, while getDocTypeDocCommerciaux points
		// one folder up into dtd.
		assertEquals("<!DOCTYPE Request SYSTEM \"Request.dtd\">", XMLTags.getDocType(XMLTags.REQUEST));
		assertEquals("<!DOCTYPE Info SYSTEM \"../dtd/Info.dtd\">", XMLTags.getDocTypeDocCommerciaux(XMLTags.INFO));
	}
}
