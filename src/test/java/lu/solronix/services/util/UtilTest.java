/*
 * Exercises three utilities: a tokenizer with multi-character delimiters that keeps empty tokens,
 * URL resolution from URLs, file paths and class-path resources, and a properties reader
 * initialised from a file. Each test writes its files in a JUnit temporary folder, which is
 * removed after the test.
 */
package lu.solronix.services.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lu.solronix.services.log.LogFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tokenizerKeepsEmptyTokens() {
		// The delimiter ";;" splits "a;;;;b;;" into "a", "" between the two delimiters, "b", and a
		// trailing "" after the final delimiter.
		Tokenizer tokenizer = new Tokenizer("a;;;;b;;", ";;");
		assertEquals(4, tokenizer.countTokens());
		List<String> tokens = new ArrayList<String>();
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		assertEquals(Arrays.asList("a", "", "b", ""), tokens);
		// After all four tokens are read, the cursor equals the number of tokens consumed.
		assertEquals(4, tokenizer.cursor());
	}

	@Test
	public void urlBuilderResolvesUrlFileAndResources() throws Exception {
		// A string that is already a URL comes back unchanged.
		assertEquals("http://portal.example.test/x", URLBuilder.urlFile("http://portal.example.test/x").toString());
		File file = tmp.newFile("config.txt");
		// A plain file path is turned into a URL whose path names the same file, which is compared
		// in canonical form.
		assertEquals(file.getCanonicalFile(), new File(URLBuilder.urlFile(file.getPath()).getPath()).getCanonicalFile());
		assertNotNull(URLBuilder.urlFile("log4j.properties", LogFactory.class));
		assertNotNull(URLBuilder.urlFile("lu/solronix/services/log/", "log4j.properties"));
		// A bare resource name with no class or folder to resolve against is not found and gives
		// null, as does an empty string.
		assertNull(URLBuilder.urlFile("log4j.properties"));
		assertNull(URLBuilder.urlFile(""));
	}

	@Test
	public void propertiesAreReadFromTheGivenFile() throws Exception {
		File file = tmp.newFile("config.properties");
		FileOutputStream out = new FileOutputStream(file);
		out.write("service.name=solronix\n".getBytes());
		out.close();
		// init loads the file into shared static state, which getString then reads, and an unknown
		// key gives null.
		PropertiesExtended.init(file.getPath());
		assertEquals("solronix", PropertiesExtended.getString("service.name"));
		assertNull(PropertiesExtended.getString("absent"));
	}
}
