/*
 * Checks FileAccess on real files in a temporary folder. It covers writes with append or
 * keep-existing, copy, rename and delete, byte zipping, multi-entry unzipping that refuses an
 * entry leaving the destination, regex filtering, and building paths and date-stamped names.
 * ZipFileAccessTest reuses the zip helper to build archives.
 */
package lu.solronix.services.file;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAccessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A zip archive of the given entry names and contents, in pairs. */
	static byte[] zip(String... namesAndContents) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Reads names and contents in pairs, so the count must be even; a name ending in '/' with
		// empty content makes a directory entry.
		for (int i = 0; i < namesAndContents.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndContents[i]));
			zip.write(namesAndContents[i + 1].getBytes());
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static String read(File file) throws IOException {
		return new String(FileAccess.readFile(file.getPath()));
	}

	@Test
	public void writesAppendsCopiesRenamesAndDeletes() throws Exception {
		File note = new File(tmp.getRoot(), "note.txt");
		// The third argument appends; the fourth, when true, leaves an existing file alone and
		// writes to a numbered name instead.
		FileAccess.writeFile(note, "abc".getBytes(), false, false);
		FileAccess.writeFile(note, "def".getBytes(), true, false);
		assertEquals("abcdef", read(note));
		assertFalse(FileAccess.isFileLocked(note));
		// appending a missing file leaves the destination as it is
		assertEquals(note, FileAccess.copyFile(new File(tmp.getRoot(), "absent.txt"), note, true, false));
		assertEquals("abcdef", read(note));

		// note.txt exists, so the bytes go to note_1.txt, with "_1" inserted before the extension.
		File kept = FileAccess.writeFile(note, "new".getBytes(), false, true);
		assertEquals("note_1.txt", kept.getName());
		assertEquals("abcdef", read(note));

		File copy = FileAccess.copyFile(note, new File(tmp.getRoot(), "copy.txt"), false, false);
		// With the last argument true and kept already there, the name gets another "_1":
		// note_1.txt becomes note_1_1.txt, and the source is moved away.
		File renamed = FileAccess.renameFile(copy, kept, true);
		assertEquals("note_1_1.txt", renamed.getName());
		assertFalse(copy.exists());
		assertEquals("abcdef", read(renamed));

		FileAccess.deleteFile(renamed, true);
		assertFalse(renamed.exists());

		// A bare relative name is created in the working directory, outside the temporary folder,
		// so the test deletes it itself.
		File bare = FileAccess.createFile(new File("FileAccessTest.tmp"), false);
		assertTrue(bare.delete());
	}

	@Test
	public void zipsAndUnzipsBytes() throws Exception {
		String dir = tmp.getRoot().getPath() + File.separator;
		byte[] data = "des octets, des octets, des octets".getBytes();
		assertArrayEquals(data, FileAccess.unzipFile(FileAccess.zipFile(data, dir), dir));
		// zipFile and unzipFile leave no file behind in the folder they are given.
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void unzipsEachEntryAndRefusesOneLeavingTheDestination() throws Exception {
		String dest = tmp.newFolder("out").getPath();
		// Three entries, but the directory entry "sub/" yields no file, leaving two paths in entry
		// order with sub/b.txt second.
		ArrayList files = FileAccess.unzipMultiFile(zip("a.txt", "un", "sub/", "", "sub/b.txt", "deux"), dest);
		assertEquals(2, files.size());
		assertEquals("deux", read(new File((String) files.get(1))));
		try {
			FileAccess.unzipMultiFile(zip("../evil.txt", "x"), dest);
			fail();
		} catch (IOException expected) {
			// "../evil.txt" would resolve to the temporary root, one level above out; nothing may
			// be written there.
			assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		}
	}

	@Test
	public void filtersByIncludedLessExcludedNames() throws Exception {
		for (String name : new String[] { "a.txt", "b.txt", "c.log", "d.xml" }) {
			tmp.newFile(name);
		}
		// a.txt and c.log match an include and no exclude; b.txt hits the exclude and d.xml
		// matches no include.
		ArrayList files = FileAccess.filterFilesToRead(tmp.getRoot(), new String[] { ".*\\.txt", ".*\\.log" },
				new String[] { "b.*" }, false, 0);
		assertEquals(2, files.size());
		assertTrue(files.contains(new File(tmp.getRoot(), "a.txt")));
		assertTrue(files.contains(new File(tmp.getRoot(), "c.log")));
	}

	@Test
	public void buildsPathAndStampedNames() {
		// The doubled separator in "dir//" collapses to one.
		assertEquals("dir" + File.separator + "f.txt", FileAccess.buildFilePathname("dir//", "f.txt"));
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertEquals("report_" + year + ".txt", FileAccess.buildStampedFilename("report.txt", "_yyyy"));
		// With no extension the stamp goes in front: "yyyy" turns report into <year>report.
		assertEquals(year + "report", FileAccess.buildStampedFilename("report", "yyyy"));
		// a bare name stands in the working directory
		assertEquals(new File("report_" + year + ".txt").getAbsoluteFile(), FileAccess.buildStampedFilename(new File("report.txt"), "_yyyy"));
		// The dot in the folder name v1.2 must not be taken for an extension; only the last path
		// element is searched.
		String dir = "v1.2" + File.separator;
		assertEquals(dir + "report_1", FileAccess.insertIntoFilename(dir + "report", "_1"));
		assertEquals(dir + "report_1.txt", FileAccess.insertIntoFilename(dir + "report.txt", "_1"));
	}
}
