/*
 * Checks ClassHelper's superclass and interface tests, given either a Class or a class name with
 * an optional class loader. With the last flag false, a match gives null and a mismatch or unknown
 * class gives a French message string. With the flag true, the same failures throw instead.
 * Matches are accepted through farther ancestors, sub-interfaces, inherited interfaces and the
 * class itself.
 */
package lu.solronix.services.reflect;

import static org.junit.Assert.*;

import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import lu.solronix.services.xml.ParameterException;

import org.junit.Test;

public class ClassHelperTest {

	@Test
	public void checksSuperclass() throws Exception {
		assertNull(ClassHelper.checkClassExtension(ArrayList.class, AbstractList.class, false));
		// A null class loader is accepted here, and the name still resolves to the JDK class.
		assertNull(ClassHelper.checkClassExtension("java.util.ArrayList", null, AbstractList.class, false));
		// a farther ancestor, or the class itself
		assertNull(ClassHelper.checkClassExtension(ArrayList.class, AbstractCollection.class, false));
		assertNull(ClassHelper.checkClassExtension(ArrayList.class, ArrayList.class, false));
		// A non-null return is the failure text, so the test matches a fragment of it rather than
		// the whole message.
		assertTrue(ClassHelper.checkClassExtension(ArrayList.class, AbstractMap.class, false).contains("n'h\u00e9rite pas"));
		assertTrue(ClassHelper.checkClassExtension("no.such.Clazz", null, AbstractList.class, false).contains("n'existe pas"));
		try {
			// With the flag true the mismatch is thrown, and the thrown message carries the same
			// text that the false flag would return.
			ClassHelper.checkClassExtension(ArrayList.class.getName(), getClass().getClassLoader(), AbstractMap.class, true);
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("n'h\u00e9rite pas"));
		}
	}

	@Test
	public void checksInterface() throws Exception {
		assertNull(ClassHelper.checkInterfaceExtension(ArrayList.class, List.class, false));
		assertNull(ClassHelper.checkInterfaceExtension("java.util.ArrayList", null, List.class, false));
		// through a sub-interface, or through the superclass
		assertNull(ClassHelper.checkInterfaceExtension(ArrayList.class, Collection.class, false));
		// Stack implements List only through its superclass Vector, so the interface search must
		// walk the superclass chain.
		assertNull(ClassHelper.checkInterfaceExtension(Stack.class, List.class, false));
		assertTrue(ClassHelper.checkInterfaceExtension(ArrayList.class, Map.class, false).contains("n'inpl\u00e9mente pas"));
		assertTrue(ClassHelper.checkInterfaceExtension("no.such.Clazz", null, List.class, false).contains("n'existe pas"));
		try {
			// An interface mismatch with the flag true must surface as a ParameterException.
			ClassHelper.checkInterfaceExtension(ArrayList.class, Map.class, true);
			fail();
		} catch (ParameterException expected) {
		}
		try {
			// An unknown class name also throws when the flag is true, with the "does not exist"
			// text as its message.
			ClassHelper.checkInterfaceExtension("no.such.Clazz", null, List.class, true);
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("n'existe pas"));
		}
	}
}
