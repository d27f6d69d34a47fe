/*
 * Checks both kinds of Log that LogFactory hands out. The log4j one is tested by capturing its
 * output and by configuring a named logger from a properties file, and the basic one by printing
 * to System.out from a set threshold. It also checks that LogRecord looks messages up by number in
 * a file loaded through Log4jLog.initMessage.
 */
package lu.solronix.services.log;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LogFactoryTest {

	@Test
	public void log4jLogAtInfoAndPerfOnceLowered() {
		Log log = LogFactory.getLog(LogFactoryTest.class);
		StringWriter out = new StringWriter();
		((Logger) log).addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));

		log.info("bonjour");
		log.debug("cache");
		// Category and name give the "Batch.run" prefix; with setShowTime the time between begin
		// and end is printed as "temps = N ms".
		LogRecord record = new LogRecord("Batch", "run");
		record.setShowTime(true);
		record.begin();
		record.end();
		record.add("fini");
		log.perf(record);
		// At the starting level, debug and perf lines are both dropped.
		assertEquals("INFO bonjour\n", out.toString());

		log.setLevelOf(LogLevel.LEVEL_PERF);
		log.perf(record);
		log.debug("cache");
		// After lowering to PERF the perf line appears but debug still does not, since PERF sits
		// above DEBUG.
		assertTrue(out.toString(), out.toString().matches("INFO bonjour\nPERF Batch\\.run --- temps = \\d+ ms --- fini \n"));
	}

	@Test
	public void namedLogIsConfiguredFromAFile() throws Exception {
		File file = File.createTempFile("log4j", ".properties");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		// the loggers a file names are made by the library's factory
		out.write("log4j.loggerFactory=lu.solronix.services.log.Log4jLogFactory\nlog4j.logger.solronix.batch=ERROR\n".getBytes());
		out.close();
		LogFactory.setLoggerProperties(file.getPath());
		assertEquals(Level.ERROR, ((Logger) LogFactory.getLog("solronix.batch")).getLevel());
	}

	@Test
	public void messagesAreReadFromTheirUrl() throws Exception {
		// The folder name has a space, which toURI encodes as %20, so initMessage must decode the
		// URL to find the file.
		File file = new File(Files.createTempDirectory("avec espace").toFile(), "message.properties");
		file.deleteOnExit();
		file.getParentFile().deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write("42=quarante-deux\n".getBytes());
		out.close();
		Log4jLog.initMessage(file.toURI().toURL());
		LogRecord record = new LogRecord();
		// add(42) looks up key "42" and writes " --- " before the text and a space after it.
		record.add(42);
		assertEquals(" --- quarante-deux ", record.getMessage());
	}

	@Test
	public void basicLogPrintsFromItsThreshold() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Log log = LogFactory.getLog();
			log.setLevelOf(LogLevel.LEVEL_WARN);
			log.info("cache");
			log.warn("attention");
			log.error("erreur");
		} finally {
			System.setOut(console);
		}
		String printed = out.toString();
		assertFalse(printed, printed.contains("cache"));
		assertTrue(printed, printed.contains(" WARN - attention"));
		assertTrue(printed, printed.contains(" ERROR - erreur"));
	}
}
